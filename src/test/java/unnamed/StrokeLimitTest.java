/*
 * Hits hard shots to the right on hole 1 until play stops returning to state 1. It requires the
 * hole to end in state 21 with 10 strokes, after which SELECT leads to state 8.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Past par + 4 strokes the hole ends for the player. */
public class StrokeLimitTest {

    @Test
    public void tooManyStrokesEndTheHole() throws Exception {
        MidletRunner.startAiming(1);
        int state = 1;
        while (state == 1) {
            MidletRunner.hold("RIGHT", 2500);
            MidletRunner.shoot(0.95f);
            MidletRunner.waitForState(12);
            MidletRunner.pressInRound("SELECT");
            // State 12 may repeat, so SELECT is pressed until the state is 1, meaning another
            // shot, or 21.
            state = MidletRunner.waitForStates(new int[] { 1, 12, 21 });
            while (state == 12) {
                MidletRunner.pressInRound("SELECT");
                state = MidletRunner.waitForStates(new int[] { 1, 12, 21 });
            }
        }
        assertEquals(21, state);
        assertEquals(10, MidletRunner.strokes(1));
        MidletRunner.pressInRound("SELECT");
        MidletRunner.waitForState(8);
    }
}
