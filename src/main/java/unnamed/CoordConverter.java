/*
 * Converts between points on a 256-unit grid and ground-plane world positions from -400 to 400 on
 * x and z, with y fixed at 0.
 */
package unnamed;

public final class CoordConverter {
    private static float gridSize = 256F;

    private CoordConverter()
    {
    }

    public static Vector3 toWorld(Point point)
    {
        // Grid 128 maps to 128/256*800-400 = 0, the world centre.
        return new Vector3((float)point.x / gridSize * 800F - 400F, 0.0F, (float)point.y / gridSize * 800F - 400F);
    }

    public static Point toGrid(Vector3 vector)
    {
        return new Point((int)((vector.x + 400F) / 800F * gridSize), (int)((vector.z + 400F) / 800F * gridSize));
    }
}
