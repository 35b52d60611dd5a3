/*
 * Declares start and stop plus a process step that maps an input Vector to an output Vector.
 */
package unnamed;

import java.util.Vector;

/**
 * Application flow interface providing start/stop/process lifecycle.
 */
public interface AppFlow {
	void start();
	void stop();
	Vector process(Vector input);
}
