/*
 * Drives the emulated MIDlet through a saved round and then a second new game. On the name form,
 * SOFT2 must raise an alert with message 2 before anything starts. SOFT1 on that alert must bring
 * back the very same Form object. A second SOFT2 on the alert must reach state 10 with the resumed
 * parameter false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** With a round saved by the right soft key, a new game asks first; Cancel goes back, OK starts. */
public class OverwriteAlertTest {

    @Test
    public void newGameOverASavedRoundAsksFirst() throws Exception {
        MidletRunner.startToMenu();
        MidletRunner.startRound(0, 0, 0);
        MidletRunner.press("SOFT2");
        List menu = (List) MidletRunner.waitForScreen(List.class);
        // The menu must be headed by message 14 here, the entry that SaveResumeTest also checks
        // for when a round can be resumed.
        assertEquals(Messages.get(14), menu.getString(0));

        MidletRunner.choose(1);
        MidletRunner.choose(0);
        MidletRunner.choose(0);
        MidletRunner.choose(0);
        Form names = (Form) MidletRunner.waitForScreen(Form.class);
        MidletRunner.press("SOFT2");
        Alert alert = (Alert) MidletRunner.waitForScreen(Alert.class);
        assertEquals(Messages.get(2), alert.getString());
        MidletRunner.press("SOFT1");
        assertEquals(names, MidletRunner.waitForScreen(Form.class));
        MidletRunner.press("SOFT2");
        MidletRunner.waitForScreen(Alert.class);
        MidletRunner.press("SOFT2");
        MidletRunner.waitForState(10);
        assertEquals("false", MidletRunner.param("resumed"));
    }
}
