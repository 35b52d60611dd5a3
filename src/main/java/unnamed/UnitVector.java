package unnamed;

/**
 * A Vector3 with cross product, dot product, length and normalization.
 */
public final class UnitVector extends Vector3 {

    /** Constructs a zero length vector. */
    public UnitVector() {
    }

    /** Constructs a vector with the given array. Normalize it yourself. */
    public UnitVector(float[] p) {
        // None of these constructors normalize, so a UnitVector is not guaranteed to have length
        // 1.
        super(p);
    }

    /** Constructs a vector with the given params. Normalize it yourself. */
    public UnitVector(float x, float y, float z) {
        super(x, y, z);
    }

    /** Constructs a vector with the given vector. Normalize it yourself. */
    public UnitVector(Vector3 p) {
        super(p);
    }

    /** Constructs a vector the same as p. */
    public UnitVector(UnitVector p) {
        super(p);
    }

    public final void setCross(UnitVector u, UnitVector v) {
        // Right-handed cross product u x v; with u = (0,1,0) and v = (0,0,1) this gives (1,0,0).
        this.x = (u.y * v.z) - (v.y * u.z);
        this.y = (u.z * v.x) - (v.z * u.x);
        this.z = (u.x * v.y) - (v.x * u.y);
    }

    /**
     * Equals the cosine of the angle only when both vectors have length 1.
     */
    public final float dot(Vector3 v) {
        return (x * v.x) + (y * v.y) + (z * v.z);
    }

    public final float length() {
        return (float)Math.sqrt(x*x + y*y + z*z);
    }

    public final void normalize() {
        float l = length();
        // A zero vector is left as zero so the division cannot produce NaN.
        if (l == 0) {
            return;
        }
        l = 1.0f / l;
        this.x *= l;
        this.y *= l;
        this.z *= l;
    }
}
