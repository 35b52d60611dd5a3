package unnamed;

/**
 * Integer point class for screen (2D) coords.
 */
public final class Point {

    /**
     * Mutable public fields; callers that keep a reference see every later set.
     */
    public int x, y;

    /** Creates a zeroed point. */
    public Point() {
        x = y = 0;
    }

    /** Creates a point with the given values. */
    public Point(int x, int y) {
        this.set(x, y);
    }

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final String toString() {
        return new StringBuffer().append("(").append(x).append(" ").append(y).append(")").toString();
    }

}
