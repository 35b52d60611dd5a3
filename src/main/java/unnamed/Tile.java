/*
 * Holds one map cell's frame index, Sprite transform and mirror flags. toString writes the frame,
 * then m and f for the flags, space-padded to five characters, e.g. "12m  ".
 */
package unnamed;

public final class Tile
{

    int     frame;

    int     transform;

    boolean flipX;
    boolean flipY;

    public final String toString()
    {
        final StringBuffer buffer = new StringBuffer().append("").append(this.frame).append(this.flipX ? "m" : "");
        String text = "";
        text = this.flipY ? "f" : "";
        text = buffer.append(text).toString();
        while (text.length() < 5)
        {
            text = new StringBuffer().append(text).append(" ").toString();
        }
        return text;
    }

}
