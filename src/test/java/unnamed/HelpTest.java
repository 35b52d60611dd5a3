/*
 * Opens Help from the main menu, checks the form's title and its key guide, then goes back with
 * the left soft key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Help shows the key guide with its digits; Back returns to the main menu. */
public class HelpTest {

    @Test
    public void helpShowsTheKeysAndGoesBack() throws Exception {
        MidletRunner.startToMenu();
        MidletRunner.choose(2);
        Form help = (Form) MidletRunner.waitForScreen(Form.class);
        assertEquals(Messages.get(8), help.getTitle());
        // The eight digits fill placeholders {0} to {7} of text 75 in order, so 5 appears twice,
        // for starting the swing and setting its power.
        assertEquals(Messages.format(75, new String[] { "4", "6", "5", "5", "2", "8", "7", "9" }),
                ((StringItem) help.get(0)).getText());
        MidletRunner.press("SOFT1");
        assertEquals(Messages.get(26), MidletRunner.waitForScreen(List.class).getTitle());
    }
}
