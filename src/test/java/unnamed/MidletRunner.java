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

    static MIDlet midlet() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.midlet;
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

    /** Presses and releases a key by MicroEmulator's button name (SOFT1, UP, SELECT, 5, ...). */
    static void press(String name) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton button = find(DeviceFactory.getDevice().getButtons(), name);
        if (button == null) {
            button = find(DeviceFactory.getDevice().getSoftButtons(), name);
        }
        input.buttonPressed(button, '\0');
        input.buttonReleased(button, '\0');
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
