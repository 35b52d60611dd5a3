package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Water and out of bounds cost a penalty stroke and put the ball back where it was played. */
public class HazardTest {

    private static void penaltyAfter(String side, float power, int state, int strokes) throws Exception {
        MidletRunner.hold(side, 2500);
        MidletRunner.shoot(power);
        assertEquals(state, MidletRunner.waitForStates(new int[] { 6, 11, 12 }));
        // The message holds a moment before FIRE takes the penalty: the player presses until it does.
        MidletRunner.waitFor("the penalty", new MidletRunner.Condition() {
            public boolean holds() throws Exception {
                if (MidletRunner.state() == 1) {
                    return true;
                }
                MidletRunner.pressInRound("SELECT");
                return false;
            }
        });
        assertEquals(strokes, MidletRunner.strokes(1));
        Object ball = MidletRunner.field(MidletRunner.player(), "aimPosition");
        assertEquals(0f, ((Float) MidletRunner.field(ball, "x")).floatValue(), 0.01f);
        assertEquals(100f, ((Float) MidletRunner.field(ball, "z")).floatValue(), 0.01f);
    }

    @Test
    public void waterAndOutOfBoundsCostAStroke() throws Exception {
        MidletRunner.startAiming(1);
        penaltyAfter("LEFT", 0.55f, 11, 2);
        penaltyAfter("RIGHT", 0.95f, 12, 4);
    }
}
