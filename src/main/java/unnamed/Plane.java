package unnamed;

/**
 * A basic plane with position and a normalized direction.
 */
public final class Plane {

    private Vector3 position;
    private UnitVector normal;

    /** Creates an empty plane. */
    public Plane() {
        // The normal stays zero, so isInFront always returns true for a default plane.
        position = new Vector3();
        normal = new UnitVector();
        position.set(0, 0, 0);
        normal.set(0, 0, 0);
    }

    /** Creates a plane with the given position and normal. */
    public Plane(Vector3 position, Vector3 normal) {
        // Both arguments are copied field by field, so later changes to them do not move the
        // plane.
        Vector3 aPos = position;
        Vector3 aNormal = normal;
        Plane aPlane = this;
        aPlane.position = new Vector3();
        aPlane.normal = new UnitVector();
        aPlane.position.x = aPos.x;
        aPlane.position.y = aPos.y;
        aPlane.position.z = aPos.z;
        aPlane.normal.x = aNormal.x;
        aPlane.normal.y = aNormal.y;
        aPlane.normal.z = aNormal.z;
        // Normalizes the copy, so callers may pass an unnormalized normal; a zero normal stays
        // zero.
        aPlane.normal.normalize();
    }

    /** Returns true if the point is on the normal's side of the plane. */
    public final boolean isInFront(Vector3 p) {
        Vector3 aPoint = p;
        Plane aPlane = this;
        // Signed distance of the point along the normal; points exactly on the plane count as in
        // front.
        float dist = (aPoint.x - aPlane.position.x) * aPlane.normal.x +
                     (aPoint.y - aPlane.position.y) * aPlane.normal.y +
                     (aPoint.z - aPlane.position.z) * aPlane.normal.z;
        return dist >= 0;
    }

    public final String toString() {
        return new StringBuffer().append("Pos=").append(position).append(" Normal=").append(normal).toString();
    }

}
