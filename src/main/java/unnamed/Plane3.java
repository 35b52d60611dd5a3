/*
 * Three-component float vector that adds a cross product, dot product, length and in-place
 * normalisation to what it inherits from Vec32.
 */
package unnamed;

public final class Plane3 extends Vec32 {

    public Plane3() {
    }

    /**
     * The array needs at least three elements; only the first three are read.
     */
    public Plane3(float components[]) {
        super(components[0], components[1], components[2]);
    }

    public Plane3(float x, float y, float z) {
        super(x, y, z);
    }


    public Plane3(Vec3 vector) {
        super(vector);
    }

    public Plane3(Plane3 vector) {
        super(vector);
    }


    /**
     * Assumes neither argument is this object, since x and y are overwritten before the later
     * lines read them again.
     */
    public final void setCross(Plane3 vector1, Plane3 vector2) {
        x = vector1.y * vector2.z - vector2.y * vector1.z;
        y = vector1.z * vector2.x - vector2.z * vector1.x;
        z = vector1.x * vector2.y - vector2.x * vector1.y;
    }

    public final float dot(Vec3 vector) {
        return x * vector.x + y * vector.y + z * vector.z;
    }

    public final float length() {
        float length = x * x + y * y + z * z;
        length = (float) Math.sqrt(length);
        return length;
    }

    public final void normalize() {
        float length = length();

        // A zero vector is left unchanged instead of dividing by zero.
        if (length == 0.0f) return;

        // Multiplying by the reciprocal scales (3, 4, 0), length 5, to (0.6, 0.8, 0).
        length = 1.0f / length;

        x *= length;
        y *= length;
        z *= length;
    }
}
