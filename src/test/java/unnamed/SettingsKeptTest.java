package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Names go to the SETTINGS store when a round starts and come back at the next start. */
public class SettingsKeptTest {

    @Test
    public void namesComeBackAfterARestart() throws Exception {
        MidletRunner.startToMenu();
        MidletRunner.choose(0);
        MidletRunner.choose(0);
        MidletRunner.choose(0);
        MidletRunner.choose(1);
        Form names = (Form) MidletRunner.waitForScreen(Form.class);
        ((TextField) names.get(1)).setString("Zed");
        MidletRunner.press("SOFT2");
        MidletRunner.waitForState(10);
        MidletRunner.press("SOFT2");
        MidletRunner.waitForScreen(List.class);

        // A second start: the MIDlet builds its menu anew, which reads SETTINGS.
        Object midlet = MidletRunner.midlet();
        java.lang.reflect.Field flow = midlet.getClass().getDeclaredField("flow");
        flow.setAccessible(true);
        flow.set(midlet, null);
        midlet.getClass().getMethod("startApp").invoke(midlet);
        MidletRunner.waitForScreen(javax.microedition.lcdui.game.GameCanvas.class);
        MidletRunner.press("5");
        MidletRunner.choose(1);
        MidletRunner.choose(0);
        MidletRunner.choose(0);
        MidletRunner.choose(1);
        names = (Form) MidletRunner.waitForScreen(Form.class);
        assertEquals("Zed", ((TextField) names.get(1)).getString());
    }
}
