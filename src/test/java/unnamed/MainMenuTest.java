/*
 * Starts the game, waits for the title canvas, presses 5 to leave it, and checks the main menu's
 * title and entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** The title screen gives way to the main menu, with no Resume while no game is saved. */
public class MainMenuTest {

    @Test
    public void titleLeadsToMainMenuWithoutResume() throws Exception {
        MidletRunner.start();
        MidletRunner.waitFor("the title canvas", new MidletRunner.Condition() {
            public boolean holds() {
                return MidletRunner.current() instanceof javax.microedition.lcdui.game.GameCanvas;
            }
        });
        MidletRunner.press("5");
        List menu = (List) MidletRunner.waitForScreen(List.class);
        assertEquals(Messages.get(26), menu.getTitle());
        // Only Play, High scores and Help: the in-memory record store holds no saved game for
        // Resume, and no app properties are given for More games.
        assertEquals(3, menu.size());
        assertEquals(Messages.get(6), menu.getString(0));
        assertEquals(Messages.get(10), menu.getString(1));
        assertEquals(Messages.get(9), menu.getString(2));
    }
}
