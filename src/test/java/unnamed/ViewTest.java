package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** MicroEmulator gives GAME_A and GAME_B to keys 1 and 3: GAME_A toggles the shot plan, GAME_B the bird's-eye view; FIRE there returns to the player view. */
public class ViewTest {

    private static int view() throws Exception {
        return ((Integer) MidletRunner.field(MidletRunner.field(MidletRunner.scene(), "shotState"), "mode")).intValue();
    }

    @Test
    public void viewsToggleAndFireReturns() throws Exception {
        MidletRunner.startAiming(1);
        assertEquals(2, view());
        MidletRunner.pressInRound("1");
        assertEquals(8, view());
        MidletRunner.pressInRound("SELECT");
        assertEquals(2, view());
        assertEquals(1, MidletRunner.state());
        MidletRunner.pressInRound("3");
        assertEquals(1, view());
        MidletRunner.pressInRound("3");
        assertEquals(2, view());
    }
}
