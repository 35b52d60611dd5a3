/*
 * Runs Swing outside the emulator on hole 1's real terrain and compares where the ball stops under
 * controlled inputs. The shots are played with and without wind, with and without a tree in line,
 * rolling from two lateral starts, and as a short putt toward the flag. Each shot gets a fresh
 * Wind and Swing, while the LieMap loaded once before all tests is shared.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ball-flight rules of Swing on the shipped hole 1: wind, trees, lie friction and the cup. */
public class SwingRulesTest {

    private static final UnitVector NONE = new UnitVector(0, 0, 0);
    private static final UnitVector AHEAD = new UnitVector(0, 0, -1);

    /**
     * Builds a layout with the flag at z = -100 and at most one tree under tree0, and passes the
     * far point (0, 0, 1000) to filterTrees before handing the Wind to Swing.
     */
    private static Swing swing(Vector3 tree) {
        Hashtable layout = new Hashtable();
        layout.put("flag", new Vector3(0, 0, -100));
        Vector trees = new Vector();
        if (tree != null) {
            trees.addElement(tree);
        }
        layout.put("tree0", trees);
        Wind wind = new Wind(layout);
        wind.filterTrees(new Vector3(0, 0, 1000));
        return new Swing(wind, lies);
    }

    private static LieMap lies;

    /**
     * LieMap reads its file the MIDP way, which works only inside the emulator, so the test gives
     * it hole 1's lies itself.
     */
    @BeforeClass
    public static void loadHoleOne() throws Exception {
        // sun.misc.Unsafe.allocateInstance creates the LieMap without running any constructor; its
        // terrain and size fields are then set by reflection.
        java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object allocator = unsafe.get(null);
        lies = (LieMap) allocator.getClass().getMethod("allocateInstance", Class.class).invoke(allocator, LieMap.class);
        byte[] terrain = new byte[256 * 256];
        new java.io.DataInputStream(SwingRulesTest.class.getResourceAsStream("/courses/1/holes/1/terrain.bin")).readFully(terrain);
        MidletRunner.set(lies, "terrain", terrain);
        MidletRunner.set(lies, "size", new Integer(256));
    }

    /** Steps the ball in 40 ms frames until it stops, and hands back where it stopped. */
    private static UnitVector play(Swing swing) {
        for (int frame = 0; frame < 10000; frame++) {
            swing.lastUpdateTime = System.currentTimeMillis() - 40;
            if (!swing.step()) {
                break;
            }
        }
        return swing.getPosition();
    }

    private static UnitVector shot(Swing swing, float x, float power, float loft, int wind, boolean rolling) {
        // The ball starts at (x, 0, 100) heading toward -z, with the wind blowing along +x at the
        // given strength.
        swing.launch(new UnitVector(x, 0, 100), AHEAD, power, 100, loft, wind, new UnitVector(1, 0, 0), NONE, rolling);
        return play(swing);
    }

    @Test
    public void windCarriesTheBallDownwind() {
        float calm = shot(swing(null), 0, 1, 20, 0, false).x;
        float windy = shot(swing(null), 0, 1, 20, 10, false).x;
        // A strength-10 wind toward +x must leave the ball more than 5 units further along x than
        // the calm shot.
        assertTrue(windy > calm + 5);
    }

    @Test
    public void aTreeInTheWayStopsTheBallShort() {
        // Distance is measured from the start at z = 100; the tree at z = 70 stands 30 units out,
        // so a blocked ball must stop under 40 units while an open one passes 60.
        float open = 100 - shot(swing(null), 0, 0.8f, -20, 0, false).z;
        float blocked = 100 - shot(swing(new Vector3(0, 0, 70)), 0, 0.8f, -20, 0, false).z;
        assertTrue(open > 60);
        assertTrue(blocked < 40);
    }

    @Test
    public void roughHoldsARollMoreThanTheFairway() {
        float fairway = 100 - shot(swing(null), 0, 0.3f, 0, 0, true).z;
        // Starting at x = 50 instead of 0 puts the ball on another lie of hole 1, where the same
        // roll must stop more than 2 units shorter.
        float rough = 100 - shot(swing(null), 50, 0.3f, 0, 0, true).z;
        assertTrue(rough < fairway - 2);
    }

    @Test
    public void aPuttRunningOverTheCupDropsIn() {
        Swing swing = swing(null);
        // The putt starts 10 units short of the flag at z = -100, and isStuck must be true once
        // the ball has stopped.
        swing.launch(new UnitVector(0, 0, -90), AHEAD, 0.1f, 100, 0, 0, NONE, NONE, true);
        play(swing);
        assertTrue(swing.isStuck());
    }
}
