/*
 * Stores a count with two flags and packs the flags into mode: male adds 2 and female adds 1, so
 * both flags give 3 and neither gives 0.
 */
package unnamed;

public class Tally
{
    public int count;
    public int mode;
    public boolean male;
    public boolean female;

    public void set(final int c, final boolean m, final boolean f) {
        this.count = c;
        if (!m && !f) {
            this.mode = 0;
        }
        else if (m && !f) {
            this.mode = 2;
        }
        else if (!m && f) {
            this.mode = 1;
        }
        else if (m && f) {
            this.mode = 3;
        }
        this.male = m;
        this.female = f;
    }

    public String toString() {
        String str = "" + this.count + (this.male ? "m" : "") + (this.female ? "f" : "");
        // Pads with spaces to at least five characters; for example, count 12 with only the male
        // flag gives "12m  ".
        while (str.length() < 5) {
            str = str + " ";
        }
        return str;
    }
}
