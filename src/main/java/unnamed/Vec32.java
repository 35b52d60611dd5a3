/*
 * Mutable three-component float vector whose operations change this object in place and return
 * nothing, so a caller copies first with the copy constructor when it needs to keep the original.
 */
package unnamed;

public class Vec32
{
    public float x = 0.0F;
    public float y = 0.0F;
    public float z = 0.0F;

    public Vec32()
    {
    }

    public Vec32(float x, float y, float z)
    {
        this.setXYZ(x, y, z);
    }

    public Vec32(Vec32 other)
    {
        this.copyFrom(other);
    }

    public final void setXYZ(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void copyFrom(Vec32 other)
    {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public final void subtract(Vec32 other)
    {
        this.x -= other.x;
        this.y -= other.y;
        this.z -= other.z;
    }

    /**
     * Each component reads only its own pair, so first or second may be this object itself.
     */
    public final void setDifference(Vec32 first, Vec32 second)
    {
        this.x = first.x - second.x;
        this.y = first.y - second.y;
        this.z = first.z - second.z;
    }

    public final void add(Vec32 other)
    {
        this.x += other.x;
        this.y += other.y;
        this.z += other.z;
    }

    public final void scale(float factor)
    {
        this.x *= factor;
        this.y *= factor;
        this.z *= factor;
    }

    /**
     * Stores the negation of other, leaving other unchanged unless it is this object.
     */
    public final void setNegated(Vec32 other)
    {
        this.x = -other.x;
        this.y = -other.y;
        this.z = -other.z;
    }

    public String toString()
    {
        return "(" + this.x + " " + this.y + " " + this.z + ")";
    }
}
