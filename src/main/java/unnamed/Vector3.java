package unnamed;

/**
 * 3D Vector class. All fields are public for convenience.
 */
public class Vector3 {

    public float x;
    public float y;
    public float z;

    /**
     * Constructs a zero length vector.
     */
    public Vector3() {
        x = y = z = 0;
    }

    /**
     * Constructs a vector based on the given floats.
     */
    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    /**
     * Constructs a vector from the given float array.
     */
    public Vector3(float[] p) {
        x = p[0];
        y = p[1];
        z = p[2];
    }

    /**
     * Constructs a copy of the given vector.
     */
    public Vector3(Vector3 p) {
        // Copies component values, so the new vector is independent of p.
        this.copyFrom(p);
    }

    /**
     * Sets these values.
     */
    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the given vector into this vector.
     */
    public final void copyFrom(Vector3 p) {
        this.x = p.x;
        this.y = p.y;
        this.z = p.z;
    }

    /**
     * Subtracts the given vector from this one.
     */
    public final void subtract(Vector3 p) {
        this.x -= p.x;
        this.y -= p.y;
        this.z -= p.z;
    }

    /**
     * Sets the current vector to be the difference between a and b.
     */
    public final void setDifference(Vector3 a, Vector3 b) {
        // Computes a minus b, so with a = (3,0,0) and b = (1,0,0) the result is (2,0,0).
        this.x = a.x - b.x;
        this.y = a.y - b.y;
        this.z = a.z - b.z;
    }

    /**
     * Adds the given vector to this one.
     */
    public final void add(Vector3 p) {
        this.x += p.x;
        this.y += p.y;
        this.z += p.z;
    }

    /**
     * Sets this vector to the linear interpolation from a to b by d.
     */
    public final void lerp(Vector3 a, Vector3 b, float d) {
        // d = 0 gives a and d = 1 gives b; values outside that range extrapolate.
        this.x = a.x + d * (b.x - a.x);
        this.y = a.y + d * (b.y - a.y);
        this.z = a.z + d * (b.z - a.z);
    }

    /**
     * Multiplies the components of this vector by a scalar.
     */
    public final void scale(float p) {
        this.x *= p;
        this.y *= p;
        this.z *= p;
    }

    /** Sets this vector to the negation of a. */
    public final void negate(Vector3 a) {
        // Writes -a into this, so a may be this vector itself.
        this.x = -a.x;
        this.y = -a.y;
        this.z = -a.z;
    }

    public String toString() {
        return new StringBuffer().append("(").append(x).append(" ").append(y).append(" ").append(z).append(")").toString();
    }
}
