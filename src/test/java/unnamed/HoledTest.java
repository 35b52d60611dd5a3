package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A ball that drops in the cup ends the hole and keeps the score against par. */
public class HoledTest {

    @Test
    public void holingOutKeepsTheScore() throws Exception {
        MidletRunner.startAiming(1);
        assertEquals(8, MidletRunner.playHole());
        int[] scores = (int[]) MidletRunner.field(MidletRunner.player(), "scores");
        assertEquals(MidletRunner.strokes(1) - 4, scores[0]);
        assertTrue(((boolean[]) MidletRunner.field(MidletRunner.player(), "played"))[0]);
    }
}
