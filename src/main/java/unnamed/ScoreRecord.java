/*
 * Holds one player's name, a total and 18 per-hole stroke and diff values, and clears, copies or
 * serializes them. read and write share one field order (name as UTF, total, then stroke and diff
 * interleaved per hole), so a record written by write reads back with read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Score record for a player.
 */
public class ScoreRecord {

	public String name;
	public int total;
	public int[] strokes = new int[18];
	public int[] diffs = new int[18];

	// ------------------------------------------------------

	public void reset(String name) {

		this.name = name;
		total = 0;
		for (int i = 0; i < 18; i++) {
			strokes[i] = 0;
			diffs[i] = 0;
		}
	}

	/**
	 * Copies element by element into this record's own arrays, so the two records never share
	 * arrays.
	 */
	public void copyFrom(ScoreRecord r) {
		this.name = r.name;
		this.total = r.total;
		for (int i = 0; i < 18; i++) {
			strokes[i] = r.strokes[i];
			diffs[i] = r.diffs[i];
		}
	}

	// ------------------------------------------------------

	public void read(DataInputStream dis) throws IOException {
		name = dis.readUTF();
		total = dis.readInt();
		for (int i = 0; i < 18; i++) {
			strokes[i] = dis.readInt();
			diffs[i] = dis.readInt();
		}
	}

	public void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(name);
		dos.writeInt(total);
		for (int i = 0; i < 18; i++) {
			dos.writeInt(strokes[i]);
			dos.writeInt(diffs[i]);
		}
	}
}
