/*
 * Starts one-player aiming, where the chosen club is 3I, and presses UP, then DOWN, checking each
 * time the name of the club at the clubs list's selectedIndex.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The club is picked by distance; UP steps to longer clubs, the driver on the tee, and wraps. */
public class ClubChoiceTest {

    private static String club() throws Exception {
        Object clubs = MidletRunner.field(MidletRunner.scene(), "clubs");
        int index = ((Integer) MidletRunner.field(clubs, "selectedIndex")).intValue();
        return (String) MidletRunner.field(((Vector) MidletRunner.field(clubs, "clubs")).elementAt(index), "name");
    }

    @Test
    public void upStepsThroughTheClubsAndWraps() throws Exception {
        MidletRunner.startAiming(1);
        assertEquals("3I", club());
        // The expected names after each UP, in order; PUTT follows DR, so stepping past the
        // longest club wraps round to the putter, and DOWN from PUTT gives DR again.
        String[] longer = { "2I", "5W", "3W", "DR", "PUTT" };
        for (int i = 0; i < longer.length; i++) {
            MidletRunner.pressInRound("UP");
            assertEquals(longer[i], club());
        }
        MidletRunner.pressInRound("DOWN");
        assertEquals("DR", club());
    }
}
