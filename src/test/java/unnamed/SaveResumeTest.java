package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The pause icon, closing the MIDlet and the host's pause save the round; Resume continues it; a damaged save ends at the menu. */
public class SaveResumeTest {

    private static float windX() throws Exception {
        Object view = MidletRunner.field(MidletRunner.scene(), "courseInfo");
        return ((Float) MidletRunner.field(MidletRunner.field(view, "windDirection"), "x")).floatValue();
    }

    private static List menuWithResume() throws Exception {
        List menu = (List) MidletRunner.waitForScreen(List.class);
        assertEquals(Messages.get(14), menu.getString(0));
        return menu;
    }

    /** From the menu, Resume gives the same course, hole, players, strokes and wind. */
    private static void resumesTheRound(float wind, int strength) throws Exception {
        menuWithResume();
        MidletRunner.choose(0);
        MidletRunner.waitForState(20);
        Object course = MidletRunner.field(MidletRunner.scene(), "course");
        assertEquals(1, ((Integer) MidletRunner.field(course, "courseNum")).intValue());
        assertEquals(1, ((Integer) MidletRunner.field(course, "currentHole")).intValue());
        java.util.Vector players = (java.util.Vector) MidletRunner.field(course, "players");
        assertEquals(2, players.size());
        assertEquals("Player 1", MidletRunner.field(players.elementAt(0), "name"));
        assertEquals(1, ((int[]) MidletRunner.field(players.elementAt(0), "strokes"))[0]);
        assertEquals(wind, windX(), 0.002f);
        assertEquals(strength, ((Integer) MidletRunner.field(MidletRunner.field(MidletRunner.scene(), "courseInfo"), "windStrength")).intValue());
    }

    @Test
    public void roundIsSavedAndResumed() throws Exception {
        MidletRunner.startAiming(2);
        MidletRunner.shoot(0.5f);
        MidletRunner.waitForState(20);
        float wind = windX();
        int strength = ((Integer) MidletRunner.field(MidletRunner.field(MidletRunner.scene(), "courseInfo"), "windStrength")).intValue();

        // The pause icon in the bottom right corner.
        MidletRunner.tap(220, 305);
        resumesTheRound(wind, strength);

        // The host closes the MIDlet (destroyApp, then it hides the canvas once more); then a new start.
        org.microemu.MIDletBridge.getMIDletAccess().destroyApp(true);
        MidletRunner.waitForEnd();
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        MidletRunner.waitForScreen(javax.microedition.lcdui.game.GameCanvas.class);
        MidletRunner.press("5");
        resumesTheRound(wind, strength);

        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        menuWithResume();

        RecordStore store = RecordStore.openRecordStore("GAMESTATE", false);
        store.setRecord(1, new byte[] { 1, 2, 3 }, 0, 3);
        store.closeRecordStore();
        MidletRunner.choose(3);
        MidletRunner.press("SOFT1");
        menuWithResume();
        MidletRunner.choose(0);
        assertEquals(Messages.get(6), ((List) MidletRunner.waitForScreen(List.class)).getString(0));
        MidletRunner.startRound(0, 0, 0);
    }
}
