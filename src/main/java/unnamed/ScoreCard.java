/*
 * Holds one player's name, round total and two 18-entry per-hole tables. It can clear itself,
 * copy another card, and round-trip through data streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stores and serializes a player's scorecard data.
 */
public final class ScoreCard {
	/** Player name. */
	public String name;

	/** Total strokes of the round; 0 marks an empty slot. */
	public int total;

	/** Score against par per hole. */
	public int[] values = new int[18];

	/** Strokes per hole. */
	public int[] counts = new int[18];

	/**
	 * Reset the scorecard for a new game.
	 *
	 * @param playerName the player's name
	 */
	final void reset(String playerName) {
		name = playerName;
		total = 0;
		// Both tables are cleared over a fixed 18 entries, matching their allocated length.
		for (int i = 0; i < 18; ++i) {
			values[i] = 0;
			counts[i] = 0;
		}
	}

	/** Copy data from another scorecard. */
	final void copyFrom(ScoreCard other) {
		// Copies array contents element by element, so later changes to other do not show up in
		// this card.
		name = other.name;
		total = other.total;
		for (int i = 0; i < 18; ++i) {
			values[i] = other.values[i];
			counts[i] = other.counts[i];
		}
	}

	/**
	 * Field order must match write exactly: name, then total, then 18 interleaved value/count
	 * pairs.
	 */
	final void read(DataInputStream in) throws IOException {
		name = in.readUTF();
		total = in.readInt();
		for (int i = 0; i < 18; ++i) {
			values[i] = in.readInt();
			counts[i] = in.readInt();
		}
	}

	final void write(DataOutputStream out) throws IOException {
		// writeUTF needs a non-null name, which reset or read supplies.
		out.writeUTF(name);
		out.writeInt(total);
		for (int i = 0; i < 18; ++i) {
			out.writeInt(values[i]);
			out.writeInt(counts[i]);
		}
	}
}
