package unnamed;

/**
 * Applies a matrix to the origin: the translation column (elements 3, 7 and 11) of a row-major
 * Matrix4, the point the matrix moves (0, 0, 0) to.
 */
public final class MatrixApplier
{
    public static Vec3 apply(Matrix4 m)
    {
        return new Vec3(m.elements[3], m.elements[7], m.elements[11]);
    }
}
