/*
 * Plays nine holes and sums Player 1's strokes as each hole finishes, then checks how the round
 * ends. It expects state 15, results flagged as computed and findScore giving 0 for that total. No
 * GAMESTATE record store may be left. The menu must be headed by message 6, and the high-score
 * list must show the total at rank 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** After the front nine the leaderboard shows, the result is kept and the saved round is gone. */
public class RoundEndTest {

    @Test
    public void frontNineEndsOnTheLeaderboardAndTheHighScores() throws Exception {
        MidletRunner.startToMenu();
        MidletRunner.startRound(0, 1, 0);
        int total = 0;
        for (int hole = 1; hole <= 9; hole++) {
            MidletRunner.waitForState(10);
            MidletRunner.pressInRound("SELECT");
            MidletRunner.waitForState(20);
            MidletRunner.pressInRound("SELECT");
            MidletRunner.waitForState(1);
            // Each of the nine holes must end with playHole returning 8; the strokes read right
            // after it feed the total that is checked twice below.
            assertEquals(8, MidletRunner.playHole());
            total += MidletRunner.strokes(hole);
            MidletRunner.pressInRound("SELECT");
        }
        MidletRunner.waitForState(15);
        Object course = MidletRunner.field(MidletRunner.scene(), "course");
        // Reaching state 15 is not enough on its own, so the resultsComputed flag is polled before
        // findScore is called.
        MidletRunner.waitFor("the results", new MidletRunner.Condition() {
            public boolean holds() throws Exception {
                return Boolean.TRUE.equals(MidletRunner.field(course, "resultsComputed"));
            }
        });
        java.lang.reflect.Method medal = course.getClass().getMethod("findScore", new Class[] { String.class, int.class });
        // A result of 0 for this name and total agrees with the first row of the high-score list
        // checked at the end.
        assertEquals(new Integer(0), medal.invoke(course, new Object[] { "Player 1", new Integer(total) }));
        String[] stores = RecordStore.listRecordStores();
        // MIDP's listRecordStores returns null when no store exists, so a null result also counts
        // as the saved round being gone.
        assertFalse(stores != null && Arrays.asList(stores).contains("GAMESTATE"));

        MidletRunner.pressInRound("SELECT");
        List menu = (List) MidletRunner.waitForScreen(List.class);
        assertEquals(Messages.get(6), menu.getString(0));
        MidletRunner.choose(1);
        MidletRunner.choose(0);
        MidletRunner.choose(1);
        List scores = (List) MidletRunner.waitForScreen(List.class);
        // Row 0 is built from message 65 with rank "1", the name and the summed total, so the kept
        // score must equal the nine holes' strokes.
        assertEquals(Messages.format(65, new String[] { "1", "Player 1", "" + total }), scores.getString(0));
    }
}
