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
        long[][] cases = { new long[0], { 5 }, { 3, 1, 2 }, new long[200] };
        for (int i = 0; i < 200; i++) {
            cases[3][i] = (random.nextInt(40) + 1000L) << 16 | i % 4;
        }
        for (int c = 0; c < cases.length; c++) {
            long[] expected = (long[]) cases[c].clone();
            Arrays.sort(expected);
            Sorter.sort(cases[c]);
            assertArrayEquals(expected, cases[c]);
        }
    }
}
