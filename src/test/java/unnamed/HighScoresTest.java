/*
 * Walks a fresh game from the main menu into the high-score screens and checks that an empty list
 * still shows five ranked rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Board, mode, top-5 list and a player's form; empty slots show dashes. */
public class HighScoresTest {

    @Test
    public void emptyBoardShowsDashes() throws Exception {
        MidletRunner.startToMenu();
        MidletRunner.choose(1);
        List boards = (List) MidletRunner.waitForScreen(List.class);
        assertEquals(Messages.get(66), boards.getTitle());
        assertEquals(2, boards.size());
        // The first choice picks board index 1, the second mode index 1, whose list is titled with
        // text 20.
        MidletRunner.choose(1);
        MidletRunner.choose(1);
        List scores = (List) MidletRunner.waitForScreen(List.class);
        assertEquals(Messages.get(20), scores.getTitle());
        assertEquals(5, scores.size());
        // Row index 2 is rank 3: text 65 gives it its number and puts --- for both name and score.
        assertEquals(Messages.format(65, new String[] { "3", "---", "---" }), scores.getString(2));
        // Picking an empty row still opens a form, titled with dashes.
        MidletRunner.choose(2);
        Form holes = (Form) MidletRunner.waitForScreen(Form.class);
        assertEquals("---", holes.getTitle());
    }
}
