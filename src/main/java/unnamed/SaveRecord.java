/*
 * Holds one player's saved round: a name, a total, and per-hole time and score arrays of 18
 * entries each. reset clears the record for a new name, and copyFrom copies another record's
 * values into this record's own arrays. readFrom and writeTo move the record through data streams
 * in one matching field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveRecord
{

    public String name;

    public int    total;

    /**
     * Every loop here walks exactly 18 entries, indexes 0 to 17, whatever length this array or the
     * scores array has.
     */
    public int[]  times  = new int[18];

    public int[]  scores = new int[18];

    final void reset(String playerName)
    {
        this.name = playerName;
        this.total = 0;
        for (int index = 0; index < 18; index++)
        {
            this.times[index] = 0;
            this.scores[index] = 0;
        }
    }

    final void copyFrom(SaveRecord other)
    {
        this.name = other.name;
        this.total = other.total;
        for (int index = 0; index < 18; index++)
        {
            this.times[index] = other.times[index];
            this.scores[index] = other.scores[index];
        }
    }

    final void readFrom(DataInputStream in) throws java.io.IOException
    {
        // Reads fields in the same order writeTo writes them: name, total, then 18 time and score
        // pairs.
        this.name = in.readUTF();
        this.total = in.readInt();
        for (int index = 0; index < 18; index++)
        {
            this.times[index] = in.readInt();
            this.scores[index] = in.readInt();
        }
    }

    final void writeTo(DataOutputStream out) throws java.io.IOException
    {
        // writeUTF throws NullPointerException on a null name, so reset, copyFrom or readFrom must
        // have set name before this runs.
        out.writeUTF(this.name);
        out.writeInt(this.total);
        for (int index = 0; index < 18; index++)
        {
            out.writeInt(this.times[index]);
            out.writeInt(this.scores[index]);
        }
    }
}
