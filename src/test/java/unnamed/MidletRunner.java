package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Runs the MIDlet headless in MicroEmulator, as the README starts it, and presses its keys. */
final class MidletRunner {

    static final long TIMEOUT = 20000;
    static final long HOLD = 200;
    /** MicroEmulator hands a key's release on 50 ms late; a press of the same key before that is a repeat. */
    static final long RELEASE = 100;

    /** Starts the game; each test class runs in a JVM of its own. */
    static void start(String... options) {
        System.setProperty("java.awt.headless", "true");
        final String[] args = new String[options.length + 5];
        args[0] = "--rms";
        args[1] = "memory";
        args[2] = "--resizableDevice";
        args[3] = "240";
        args[4] = "320";
        System.arraycopy(options, 0, args, 5, options.length);
        final String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "quareza.common.GolfTourMidlet";
        Thread thread = new Thread() {
            public void run() {
                Headless.main(all);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** Waits until the MIDlet has ended and the host's launcher runs. */
    static void waitForEnd() throws Exception {
        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() {
                return !midlet().getClass().getName().equals("quareza.common.GolfTourMidlet");
            }
        });
    }

    static MIDlet midlet() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.midlet;
    }

    /** A field of an object of the running game, which MicroEmulator loads apart from the test's classes. */
    static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        while (!hasField(type, name)) {
            type = type.getSuperclass();
        }
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private static boolean hasField(Class type, String name) {
        try {
            type.getDeclaredField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    /** The running game's GolfCanvas. */
    static Object canvas() throws Exception {
        return field(midlet().getClass(), "canvas");
    }

    /** The running round (GolfScreen), or null. */
    static Object scene() throws Exception {
        return field(canvas(), "scene");
    }

    /** A setting the menu handed the round. */
    static Object param(String name) throws Exception {
        return ((java.util.Hashtable) field(canvas(), "params")).get(name);
    }

    /** Waits until the round is in the given state. */
    static void waitForState(final int state) throws Exception {
        waitFor("round state " + state, new Condition() {
            public boolean holds() throws Exception {
                Object scene = scene();
                return scene != null && ((Integer) field(scene, "stateId")).intValue() == state;
            }
        });
    }

    /** Presses a key in the round once it has let go of the last one (one press, one action). */
    static void pressInRound(String name) throws Exception {
        waitFor("the round to take a key", new Condition() {
            public boolean holds() throws Exception {
                return Boolean.FALSE.equals(field(scene(), "actionDone"));
            }
        });
        press(name);
    }

    static int state() throws Exception {
        return ((Integer) field(scene(), "stateId")).intValue();
    }

    /** The player whose turn it is (a CourseData of the running game). */
    static Object player() throws Exception {
        return field(scene(), "currentPlayer");
    }

    static int strokes(int hole) throws Exception {
        return ((int[]) field(player(), "strokes"))[hole - 1];
    }

    /** Waits until the round is in one of the states and hands that state back. */
    static int waitForStates(final int[] states) throws Exception {
        final int[] now = new int[1];
        waitFor("round states " + java.util.Arrays.toString(states), new Condition() {
            public boolean holds() throws Exception {
                now[0] = scene() == null ? -1 : state();
                for (int i = 0; i < states.length; i++) {
                    if (states[i] == now[0]) {
                        return true;
                    }
                }
                return false;
            }
        });
        return now[0];
    }

    /** Starts the power meter and strikes when it reaches the power, as a player watching it does. */
    static void shoot(final float power) throws Exception {
        pressInRound("SELECT");
        final Object meter = field(scene(), "ball");
        waitFor("the meter at " + power, new Condition() {
            public boolean holds() throws Exception {
                return ((Float) field(meter, "meterPosition")).floatValue() >= power;
            }
        });
        press("SELECT");
    }

    private static float call(String method) throws Exception {
        java.lang.reflect.Method m = scene().getClass().getDeclaredMethod(method, new Class[0]);
        m.setAccessible(true);
        return ((Float) m.invoke(scene(), new Object[0])).floatValue();
    }

    /**
     * Plays the current player's turns until the hole is over for the round (scoreboard,
     * leaderboard or the next player's card), judging power from the distance and the club's
     * reach that the HUD shows, as a player does; hazards and prompts are answered with FIRE.
     */
    static int playHole() throws Exception {
        int state = state();
        for (int shot = 0; shot < 40; shot++) {
            if (state == 1) {
                float power = call("getBallDistance") / call("getClubDistance") * 1.15f;
                shoot(Math.max(0.1f, Math.min(0.95f, power)));
                state = waitForStates(new int[] { 7, 11, 12, 20, 21 });
            }
            if (state == 7) {
                return waitForStates(new int[] { 8, 15, 20 });
            }
            pressInRound("SELECT");
            state = waitForStates(new int[] { 1, 8, 11, 12, 15, 20, 21 });
            if (state == 8 || state == 15) {
                return state;
            }
        }
        throw new AssertionError("the hole did not end");
    }

    /** The text the round last formatted for a message id (Tables keeps it), or null. */
    static String shown(int id) throws Exception {
        Class tables = midlet().getClass().getClassLoader().loadClass("unnamed.Tables");
        return (String) ((java.util.Hashtable) field(tables, "keyedStringCache")).get(new Integer(id));
    }

    /** Starts the game and leaves the title with a key. */
    static void startToMenu(String... options) throws Exception {
        start(options);
        waitForScreen(javax.microedition.lcdui.game.GameCanvas.class);
        press("5");
    }

    /** Starts the game and an 18-hole round on course 1 for that many players, up to aiming. */
    static void startAiming(int players) throws Exception {
        startToMenu();
        startRound(0, 0, players - 1);
        pressInRound("SELECT");
        waitForState(20);
        pressInRound("SELECT");
        waitForState(1);
    }

    /** From the main menu: Play, a course, a mode and a player count, then OK on the names form. */
    static void startRound(int course, int mode, int players) throws Exception {
        choose(0);
        choose(course);
        choose(mode);
        choose(players);
        waitForScreen(javax.microedition.lcdui.Form.class);
        press("SOFT2");
        waitForState(10);
    }

    static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds, failing after the time-out. */
    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits for a screen of the given type and hands it back. */
    static Displayable waitForScreen(final Class type) throws Exception {
        waitFor(type.getName(), new Condition() {
            public boolean holds() {
                return type.isInstance(current());
            }
        });
        return current();
    }

    /** Picks entry i of the List on screen with the select key. */
    static void choose(final int i) throws Exception {
        final javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) waitForScreen(javax.microedition.lcdui.List.class);
        for (int at = list.getSelectedIndex(); at != i; at += at < i ? 1 : -1) {
            press(at < i ? "DOWN" : "UP");
        }
        waitFor("entry " + i, new Condition() {
            public boolean holds() {
                return list.getSelectedIndex() == i;
            }
        });
        press("SELECT");
        waitFor("the next screen", new Condition() {
            public boolean holds() {
                return current() != list;
            }
        });
    }

    /** A short tap on the touch screen. */
    static void tap(int x, int y) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.pointerPressed(x, y);
        Thread.sleep(HOLD);
        display.pointerReleased(x, y);
    }

    /** Holds a key down for the given time. */
    static void hold(String name, long millis) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton button = find(DeviceFactory.getDevice().getButtons(), name);
        input.buttonPressed(button, '\0');
        Thread.sleep(millis);
        input.buttonReleased(button, '\0');
        Thread.sleep(RELEASE);
    }

    /** Presses and releases a key by MicroEmulator's button name (SOFT1, UP, SELECT, 5, ...). */
    static void press(String name) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton button = find(DeviceFactory.getDevice().getButtons(), name);
        if (button == null) {
            button = find(DeviceFactory.getDevice().getSoftButtons(), name);
        }
        if (name.startsWith("SOFT") && !(current() instanceof javax.microedition.lcdui.Canvas)) {
            // A screen's commands reach its soft keys a moment after it is shown.
            final org.microemu.device.impl.SoftButton soft = (org.microemu.device.impl.SoftButton) button;
            waitFor("the screen's command on " + name, new Condition() {
                public boolean holds() {
                    Vector commands = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI();
                    for (int i = 0; i < commands.size(); i++) {
                        if (((org.microemu.device.ui.CommandUI) commands.elementAt(i)).getCommand() == soft.getCommand()) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        input.buttonPressed(button, '\0');
        // Held as long as a finger would: the round reads keys once a frame.
        Thread.sleep(HOLD);
        input.buttonReleased(button, '\0');
        Thread.sleep(RELEASE);
    }

    private static J2SEButton find(Vector buttons, String name) {
        for (int i = 0; i < buttons.size(); i++) {
            Object button = buttons.elementAt(i);
            if (button instanceof J2SEButton && name.equals(((J2SEButton) button).getName())) {
                return (J2SEButton) button;
            }
        }
        return null;
    }
}
