package unnamed;

import java.util.Vector;

/**
 * A stage that is started and stopped and maps an input Vector to an output Vector.
 */
public interface Processor
{
	void start2();
	void stop();
	Vector process(Vector input);
}
