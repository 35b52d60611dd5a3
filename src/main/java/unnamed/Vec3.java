/*
 * Adds cross product, length and in-place normalization to Vec32's x, y and z components. cross
 * writes each component before reading the later ones, so this vector must not also be passed as a
 * or b. normalize leaves a zero-length vector unchanged instead of dividing by zero.
 */
package unnamed;

public final class Vec3 extends Vec32
{

    public Vec3()
    {
    }

    public Vec3(float x, float y, float z)
    {
        super(x, y, z);
    }

    public Vec3(Vec32 v)
    {
        super(v);
    }

    public Vec3(Vec3 v)
    {
        super(v);
    }

    public final void cross(Vec3 a, Vec3 b)
    {
        // For example, the cross product of (1,0,0) and (0,1,0) gives (0,0,1).
        this.x = a.y * b.z - b.y * a.z;
        this.y = a.z * b.x - b.z * a.x;
        this.z = a.x * b.y - b.x * a.y;
    }

    public final float length()
    {
        return (float) Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }

    public final void normalize()
    {
        final float len = length();
        if (len == 0.0F)
        {
            return;
        }
        final float inv = 1.0F / len;
        this.x *= inv;
        this.y *= inv;
        this.z *= inv;
    }

}
