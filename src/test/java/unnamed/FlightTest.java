/*
 * Plays shots in a two-player round and, after each ball comes to rest, records whose card the
 * round shows next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ball flies and rests, the distance shows, and the player furthest from the hole plays next. */
public class FlightTest {

    private static String restAndNextPlayer(float power) throws Exception {
        MidletRunner.shoot(power);
        MidletRunner.waitForState(6);
        // Tables caches each text by id, so a non-null entry for 27 or 45 shows that one of the
        // distance texts was drawn.
        MidletRunner.waitFor("the distance to the hole", new MidletRunner.Condition() {
            public boolean holds() throws Exception {
                return MidletRunner.shown(27) != null || MidletRunner.shown(45) != null;
            }
        });
        MidletRunner.waitForState(20);
        // The name is read while the next player's card (state 20) is up, before SELECT moves on
        // to aiming (state 1).
        String next = (String) MidletRunner.field(MidletRunner.player(), "name");
        MidletRunner.pressInRound("SELECT");
        MidletRunner.waitForState(1);
        return next;
    }

    @Test
    public void furthestFromTheHolePlaysNext() throws Exception {
        MidletRunner.startAiming(2);
        assertEquals("Player 1", MidletRunner.field(MidletRunner.player(), "name"));
        assertEquals("Player 2", restAndNextPlayer(0.95f));
        // Player 2's weak 0.3 shot leaves them still further from the hole than Player 1's strong
        // one, so Player 2 plays again.
        assertEquals("Player 2", restAndNextPlayer(0.3f));
    }
}
