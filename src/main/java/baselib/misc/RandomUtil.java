/*
 * Holds one time-seeded Random for shared integer draws; trace discards its message.
 */
package baselib.misc;

import java.util.Random;

public class RandomUtil
{
	private static Random random = new Random(System.currentTimeMillis());

	private RandomUtil()
	{

	}

	public static final int nextInt()
	{
		return random.nextInt();
	}


	public static void trace(String msg)
	{
	}

}
