/*
 * Wraps one static java.util.Random, seeded from the clock when the class loads, so all callers
 * draw from the same sequence. trace does nothing.
 */
package unnamed;

import java.util.Random;

/**
 * Shared random number source.
 */
public final class Debug {
	private static Random random = new Random(System.currentTimeMillis());

	private Debug() {}

	/** Generate a random integer using the shared RNG. */
	public static final int nextRandom() {
		// Covers the full int range, negative values included, so callers using % get signed
		// remainders.
		return random.nextInt();
	}

	public static void trace() {
	}
}
