/*
 * A mutable pair of int coordinates; set, copy, add and subtract change this object in place, so
 * callers can reuse one instance, and toString gives "(x y)".
 */
package unnamed;

public class Point2
{
    public int x;
    public int y;

    public Point2() {
        this.y = 0;
        this.x = 0;
    }

    public Point2(final int x, final int y) {
        this.set(x, y);
    }

    public Point2(final Point2 a) {
        this.copy(a);
    }

    public final void set(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public final void copy(final Point2 a) {
        this.x = a.x;
        this.y = a.y;
    }

    public final void subtract(final Point2 a) {
        this.x -= a.x;
        this.y -= a.y;
    }

    public final void add(final Point2 a) {
        this.x += a.x;
        this.y += a.y;
    }

    public String toString() {
        return "(" + this.x + " " + this.y + ")";
    }
}
