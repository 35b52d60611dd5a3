/*
 * Plays hole 1 of a two-player round until the scoreboard is up, then reads both players' strokes
 * by reflection on the running scene. The scoreboard must start on page 0 and page right and back
 * with the keys. SELECT must then open hole 2 with the leader as the current player and a
 * different wind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The scoreboard pages through the players; FIRE loads the next hole, led by the best score. */
public class ScoreboardTest {

    /**
     * Returns the wind direction's x and z, so the two holes' winds can be compared.
     */
    private static float[] wind() throws Exception {
        Object view = MidletRunner.field(MidletRunner.scene(), "courseInfo");
        Object direction = MidletRunner.field(view, "windDirection");
        return new float[] { ((Float) MidletRunner.field(direction, "x")).floatValue(),
                ((Float) MidletRunner.field(direction, "z")).floatValue() };
    }

    private static int selected() throws Exception {
        return ((Integer) MidletRunner.field(MidletRunner.field(MidletRunner.scene(), "scoreboard"), "selected")).intValue();
    }

    @Test
    public void scoreboardPagesThenTheNextHoleStarts() throws Exception {
        MidletRunner.startAiming(2);
        float[] firstWind = wind();
        // Presses SELECT and waits for state 1 before each further call to playHole, until it
        // returns 8; only then are both players' hole 1 strokes read.
        while (MidletRunner.playHole() != 8) {
            MidletRunner.pressInRound("SELECT");
            MidletRunner.waitForState(1);
        }
        Object course = MidletRunner.field(MidletRunner.scene(), "course");
        java.util.Vector players = (java.util.Vector) MidletRunner.field(course, "players");
        int first = ((int[]) MidletRunner.field(players.elementAt(0), "strokes"))[0];
        int second = ((int[]) MidletRunner.field(players.elementAt(1), "strokes"))[0];
        // A tie keeps Player 1 as leader, because only a strictly lower count for Player 2 changes
        // it; for example, 5 and 5 gives Player 1, and 6 and 4 gives Player 2.
        String leader = second < first ? "Player 2" : "Player 1";

        assertEquals(0, selected());
        final Object board = MidletRunner.field(MidletRunner.scene(), "scoreboard");
        // RIGHT and LEFT are sent only once canMove reads false, the point the wait names as the
        // scoreboard taking a key.
        MidletRunner.waitFor("the scoreboard to take a key", new MidletRunner.Condition() {
            public boolean holds() throws Exception {
                return Boolean.FALSE.equals(MidletRunner.field(board, "canMove"));
            }
        });
        // With two players, RIGHT must move selected from 0 to 1 and LEFT must bring it back to 0.
        MidletRunner.pressInRound("RIGHT");
        assertEquals(1, selected());
        MidletRunner.pressInRound("LEFT");
        assertEquals(0, selected());

        MidletRunner.pressInRound("SELECT");
        MidletRunner.waitForState(10);
        assertEquals(2, ((Integer) MidletRunner.field(course, "currentHole")).intValue());
        assertEquals(leader, MidletRunner.field(MidletRunner.player(), "name"));
        float[] secondWind = wind();
        // The wind counts as changed if either x or z differs; the assert fails only when both
        // match exactly.
        assertFalse(firstWind[0] == secondWind[0] && firstWind[1] == secondWind[1]);
    }
}
