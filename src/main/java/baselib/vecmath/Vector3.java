package baselib.vecmath;

public class Vector3 extends Tuple3 {
	/**
	 * Default constructor
	 */
	public Vector3() {
	}
	
	/**
	 * 
	 * @param a point array
	 */
	public  Vector3(float[] a) {
		super(a);
	}
	
	/**
	 * 
	 * @param x x fieldmember
	 * @param y y fieldmember
	 * @param z z fieldmember
	 */
	public Vector3(float x, float y, float z) {
		super(x, y, z);
	}
	
	/**
	 * Creates vector from tuple
	 * @param t
	 */
	public Vector3(Tuple3 t) {
		super(t);
	}
	
	/*
	 * Creates a copy of the given vector
	 * @param v
	 */
	public Vector3(Vector3 v) {
		super(v);
	}
	
	/**
	 * Sets this vector to the cross product of the two input vectors 
	 * @param src1 cross source 1
	 * @param src2 cross source 2
	 */
	public final void cross(Tuple3 src1, Tuple3 src2) {
    // Neither source may be this vector, because x is overwritten before the y and z lines read
    // it.
    x = src1.y * src2.z - src2.y * src1.z;
    y = src1.z * src2.x - src2.z * src1.x;
    z = src1.x * src2.y - src2.x * src1.y;
	}
	
	/**
	 * Computes dot product
	 * @param v2 vector to multiply with
	 * @return dot product
	 */
	public final float dot(Tuple3 v2) {
		return x*v2.x + y*v2.y + z*v2.z;
	}
	
	/**
	 * Computes vector length
	 * @return length of vector
	 */
	public final float length() {
		return (float)Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Normalizes the vector to its unit length
	 */
	public final void normalize() {
		// A zero-length vector is left as (0, 0, 0) rather than divided by zero.
		float l = length();
		if (l == 0)
			return;
		l = 1.0f / l;
		x *= l;
		y *= l;
		z *= l;
	}
}
