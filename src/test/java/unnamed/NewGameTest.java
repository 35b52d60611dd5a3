package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Play, course, mode, players and names hand the round its settings; an empty name is numbered;
 * the round waits on its intro.
 */
public class NewGameTest {

    @Test
    public void menusHandTheRoundItsSettings() throws Exception {
        // Return leaves the title on its press; its release reaches the menu, not the canvas.
        MidletRunner.start();
        MidletRunner.waitForScreen(javax.microedition.lcdui.game.GameCanvas.class);
        MidletRunner.press("SELECT");
        MidletRunner.choose(0);
        List courses = (List) MidletRunner.waitForScreen(List.class);
        assertEquals(2, courses.size());
        MidletRunner.press("SOFT1");
        MidletRunner.choose(0);
        MidletRunner.choose(1);
        MidletRunner.choose(0);
        MidletRunner.choose(1);
        Form names = (Form) MidletRunner.waitForScreen(Form.class);
        assertEquals(Messages.get(70), names.getTitle());
        assertEquals(2, names.size());
        ((TextField) names.get(0)).setString("Ann");
        ((TextField) names.get(1)).setString("");
        MidletRunner.press("SOFT2");
        final Object canvas = MidletRunner.canvas();
        MidletRunner.waitFor("the round's settings", new MidletRunner.Condition() {
            public boolean holds() throws Exception {
                return MidletRunner.field(canvas, "params") != null;
            }
        });
        Hashtable params = (Hashtable) MidletRunner.field(canvas, "params");
        assertEquals("2", params.get("coursenum"));
        assertEquals("18", params.get("gamemode"));
        assertEquals("2", params.get("numplayers"));
        assertEquals("Ann", params.get("playername1"));
        assertEquals(Messages.format(69, new String[] { "2" }), params.get("playername2"));
        assertEquals("false", params.get("resumed"));
        // The release of OK's soft key is not the round's exit key.
        MidletRunner.waitForState(10);
        Thread.sleep(1000);
        assertEquals(10, MidletRunner.state());
        assertEquals(1, RecordStore.listRecordStores().length);
    }
}
