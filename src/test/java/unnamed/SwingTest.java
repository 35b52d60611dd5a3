/*
 * While aiming, a first SELECT must reach state 17 with no stroke yet counted. A second SELECT,
 * sent once the meter passes halfway, must reach state 3 with one stroke for player 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** FIRE starts the meter, the second FIRE strikes; the stroke is counted. */
public class SwingTest {

    @Test
    public void twoPressesStrikeAndCountAStroke() throws Exception {
        MidletRunner.startAiming(1);
        MidletRunner.pressInRound("SELECT");
        MidletRunner.waitForState(17);
        assertEquals(0, MidletRunner.strokes(1));
        final Object meter = MidletRunner.field(MidletRunner.scene(), "ball");
        // The meter object is the scene's ball field; the strike waits until its meterPosition
        // exceeds 0.5.
        MidletRunner.waitFor("the meter to rise", new MidletRunner.Condition() {
            public boolean holds() throws Exception {
                return ((Float) MidletRunner.field(meter, "meterPosition")).floatValue() > 0.5f;
            }
        });
        MidletRunner.press("SELECT");
        MidletRunner.waitForState(3);
        assertEquals(1, MidletRunner.strokes(1));
    }
}
