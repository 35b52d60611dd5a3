/*
 * One java.util.Random, seeded from the clock when the class loads, is shared by all callers; log
 * has an empty body.
 */
package unnamed;

import java.util.Random;

public class RandomSource
{
    private static Random random;

    private RandomSource() {
    }

    public static final int nextInt() {
        return RandomSource.random.nextInt();
    }

    public static void log(String m) {
    }

    static {
        RandomSource.random = new Random(System.currentTimeMillis());
    }
}
