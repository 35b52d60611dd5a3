package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Eight seconds without input while aiming start the touch-zone hint; a key stops it. */
public class IdleHintTest {

    @Test
    public void idleAimingBlinksUntilAKey() throws Exception {
        MidletRunner.startAiming(1);
        final Object hud = MidletRunner.field(MidletRunner.scene(), "hud");
        MidletRunner.waitFor("the idle hint", new MidletRunner.Condition() {
            public boolean holds() throws Exception {
                return Boolean.TRUE.equals(MidletRunner.field(hud, "paused"));
            }
        });
        MidletRunner.press("0");
        assertFalse(((Boolean) MidletRunner.field(hud, "paused")).booleanValue());
    }
}
