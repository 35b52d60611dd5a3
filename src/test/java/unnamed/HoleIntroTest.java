package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Hole intro, then the player's card, then aiming: one FIRE, one step. */
public class HoleIntroTest {

    /** Waits until the round has drawn text id with the value: Tables keeps what it formatted. */
    private static void shown(final int id, final String value) throws Exception {
        MidletRunner.waitFor("text " + id, new MidletRunner.Condition() {
            public boolean holds() throws Exception {
                return Messages.format(id, new String[] { value }).equals(MidletRunner.shown(id));
            }
        });
    }

    @Test
    public void introThenPlayerThenAiming() throws Exception {
        MidletRunner.startToMenu();
        MidletRunner.startRound(0, 0, 1);
        shown(39, "1");
        MidletRunner.pressInRound("SELECT");
        MidletRunner.waitForState(20);
        Thread.sleep(300);
        assertEquals(20, ((Integer) MidletRunner.field(MidletRunner.scene(), "stateId")).intValue());
        shown(40, "1");
        shown(41, "4");
        MidletRunner.pressInRound("SELECT");
        MidletRunner.waitForState(1);
    }
}
