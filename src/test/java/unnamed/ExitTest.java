/*
 * Opens the main menu, presses the left soft key, and waits until the running MIDlet is no longer
 * the game's.
 */
package unnamed;

import org.junit.Test;

/** The Exit command ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        MidletRunner.startToMenu();
        MidletRunner.waitForScreen(javax.microedition.lcdui.List.class);
        MidletRunner.press("SOFT1");
        MidletRunner.waitForEnd();
    }
}
