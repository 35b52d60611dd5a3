/*
 * Checks Sorter.sort against Arrays.sort as the reference. It first sorts edge-case and
 * duplicate-heavy arrays in place. It then runs two threads that sort arrays of different sizes at
 * the same time, 300 times each, so that any state shared between calls would show as a mismatch.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** The leaderboard orders players by packed score keys through Sorter. */
public class SorterTest {

    @Test
    public void sortsLongAndShortArraysAscendingWithTies() {
        Random random = new Random(7);
        // The cases are an empty array, a single element, a short unsorted array and 200 values
        // with many duplicates.
        long[][] cases = { new long[0], { 5 }, { 3, 1, 2 }, new long[200] };
        for (int i = 0; i < 200; i++) {
            // Each key holds a score from 1000 to 1039 above the low 16 bits and i % 4 in them;
            // for example, score 1005 with i = 6 gives 1005 << 16 | 2 = 65,863,682.
            cases[3][i] = (random.nextInt(40) + 1000L) << 16 | i % 4;
        }
        for (int c = 0; c < cases.length; c++) {
            long[] expected = (long[]) cases[c].clone();
            Arrays.sort(expected);
            Sorter.sort(cases[c]);
            assertArrayEquals(expected, cases[c]);
        }
    }

    @Test
    public void twoThreadsSortingAtOnceEachGetTheirArraySorted() throws Exception {
        // An exception thrown inside a worker thread does not fail the test, so the thread stores
        // it here and it is rethrown after both threads join.
        final Throwable[] failure = new Throwable[1];
        Thread[] threads = new Thread[2];
        for (int t = 0; t < threads.length; t++) {
            // One thread sorts 20000-element arrays and the other 300-element arrays; each Random
            // is seeded with its length, so every run repeats the same values.
            final int length = t == 0 ? 20000 : 300;
            threads[t] = new Thread() {
                public void run() {
                    Random random = new Random(length);
                    try {
                        for (int round = 0; round < 300; round++) {
                            long[] values = new long[length];
                            for (int i = 0; i < length; i++) {
                                values[i] = random.nextLong();
                            }
                            long[] expected = (long[]) values.clone();
                            Arrays.sort(expected);
                            Sorter.sort(values);
                            assertArrayEquals(expected, values);
                        }
                    } catch (Throwable e) {
                        failure[0] = e;
                    }
                }
            };
            threads[t].start();
        }
        for (int t = 0; t < threads.length; t++) {
            threads[t].join();
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }
}
