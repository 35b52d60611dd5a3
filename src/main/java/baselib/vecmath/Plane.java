package baselib.vecmath;

public class Plane {
	public Tuple3 origin = new Tuple3();
	public Vector3 normal = new Vector3();

	public Plane() {
		origin.set(0,0,0);
		normal.set(0,0,0);
	}

	public Plane(Tuple3 pos, Tuple3 normal) {
		set(pos, normal);
	}

	/**
	 * Copies the coordinates, so later changes to pos or norm don't move the plane. The normal is
	 * stored at unit length unless it is zero.
	 */
	public void set(Tuple3 pos, Tuple3 norm) {
		origin.x = pos.x;
		origin.y = pos.y;
		origin.z = pos.z;
		normal.x = norm.x;
		normal.y = norm.y;
		normal.z = norm.z;
		normal.normalize();
	}

	public boolean isFront(Tuple3 vec) {
		// Points lying on the plane count as in front.
		return distance(vec) >= 0 ? true : false;
	}
	
	/**
	 * Computes signed distance of a point from the plane
	 * @param v2 point to measure
	 * @return signed distance
	 */
	public final float distance(Tuple3 v2) {
		// Dot product of the normal with the offset from origin. It is a true length only when the
		// normal is unit.
		return normal.x*(v2.x-origin.x) + normal.y*(v2.y-origin.y) + normal.z*(v2.z-origin.z);
	}

	public String toString() {
		return new StringBuffer().append("Pos=").append(origin).append(" Normal=").append(normal).toString();
	}
}
