/*
 * Holds a mutable integer x, y pair; set backs the two-argument constructor and toString prints it
 * as "(x y)".
 */
package baselib.vecmath;

/**
 * Basic point class
 */
public class Point {
	public int x;
	public int y;
	
	/**
	 * Default constructor
	 */
	public Point() {
		x = y = 0;
	}
	
	public  Point(int x, int y) {
		set(x, y);
	}
	
	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return new StringBuffer().append("(").append(x).append(" ").append(y).append(")").toString();
	}
}
