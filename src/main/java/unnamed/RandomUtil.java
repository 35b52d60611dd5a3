/*
 * Shares one time-seeded Random across the program; nextRandom may return any int, negatives
 * included.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil
{

    private static Random random = new Random(System.currentTimeMillis());

    private RandomUtil()
    {
    }

    public static final int nextRandom()
    {
        return RandomUtil.random.nextInt();
    }
}
