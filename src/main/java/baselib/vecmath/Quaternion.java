/*
 * Stores four public float components, w first, with no operations; the default constructor sets
 * all of them to zero.
 */
package baselib.vecmath;

public class Quaternion {
	public float w;
	public float x;
	public float y;
	public float z;
	
	/**
	 * Default constructor
	 */
	public Quaternion() {
		w= x = y = z = 0;
	}
	
	public  Quaternion(float w, float x, float y, float z) {
		this.w = w;
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
