package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J18: a holed ball plays the cup and keeps the score against par. */
public class HoledTest {

    @Test
    public void holingOutKeepsTheScore() throws Exception {
        MidletRunner.startAiming(1);
        int state = 1;
        for (int shot = 0; shot < 12 && state != 7; shot++) {
            MidletRunner.shoot(0.8f);
            state = MidletRunner.waitForStates(new int[] { 7, 11, 12, 20 });
            while (state != 7 && state != 1) {
                MidletRunner.pressInRound("SELECT");
                state = MidletRunner.waitForStates(new int[] { 1, 20 });
            }
        }
        assertEquals(7, state);
        int strokes = MidletRunner.strokes(1);
        MidletRunner.waitForState(8);
        int[] scores = (int[]) MidletRunner.field(MidletRunner.player(), "scores");
        assertEquals(strokes - 4, scores[0]);
    }
}
