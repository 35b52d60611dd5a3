/*
 * Drives a one-player round to aiming, holds LEFT and RIGHT for set times, and reads the scene's
 * aim yaw by reflection after each hold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** LEFT and RIGHT turn the aim, which stops at 60 degrees either way. */
public class AimTest {

    private static float yaw() throws Exception {
        return ((Float) MidletRunner.field(MidletRunner.field(MidletRunner.scene(), "aim"), "yaw")).floatValue();
    }

    @Test
    public void aimTurnsAndIsClamped() throws Exception {
        MidletRunner.startAiming(1);
        // The 2500 ms hold must end pinned at the left stop, so yaw is compared to exactly 60 with
        // no tolerance.
        MidletRunner.hold("LEFT", 2500);
        assertEquals(60f, yaw(), 0f);
        MidletRunner.hold("RIGHT", 300);
        assertTrue(yaw() < 60f);
        MidletRunner.hold("RIGHT", 4000);
        assertEquals(-60f, yaw(), 0f);
    }
}
