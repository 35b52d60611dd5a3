/*
 * Starts the game with a JAD of app properties, checks More games is the fourth menu entry,
 * selects it, and waits for the address in standard output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** With the app properties set, More games asks the platform to open its address. */
public class MoreGamesTest {

    @Test
    public void moreGamesOpensTheAddress() throws Exception {
        String jad = new File(getClass().getResource("/moregames.jad").toURI()).getAbsolutePath();
        MidletRunner.startToMenu("--propertiesjad", jad);
        List menu = (List) MidletRunner.waitForScreen(List.class);
        assertEquals(4, menu.size());
        assertEquals(Messages.get(4), menu.getString(3));

        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // An auto-flushing capture stream lets the polling condition see the text as soon as it is
        // written; the finally block restores the real stream even when the wait times out.
        System.setOut(new PrintStream(log, true));
        try {
            // Three DOWN presses move from Play, index 0, to More games, index 3.
            for (int i = 0; i < 3; i++) {
                MidletRunner.press("DOWN");
            }
            MidletRunner.press("SELECT");
            MidletRunner.waitFor("the platform request", new MidletRunner.Condition() {
                public boolean holds() {
                    return log.toString().contains("http://localhost/games");
                }
            });
        } finally {
            System.setOut(out);
        }
        // Opening the address leaves the same menu on screen.
        assertEquals(menu, MidletRunner.current());
    }
}
