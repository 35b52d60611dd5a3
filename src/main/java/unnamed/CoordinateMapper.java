/*
 * Converts grid cells to points on the y = 0 plane and back by linear scaling, so column 128 maps
 * to x = 128 / 256 * 800 - 400 = 0, and x = 0 maps back to (0 + 400) / 800 * 256 = 128.
 */
package unnamed;

/**
 * Maps between world coordinates (800 units across, centred on the origin) and the 256x256 terrain grid.
 */
public final class CoordinateMapper {

    private static float gridSize = 256.0F;

    private CoordinateMapper() {
    }

    public static Vec3 toWorld(GridPoint point) {

        return toWorldScaled(point, 256.0F);
    }

    private static Vec3 toWorldScaled(GridPoint point, float gridSize) {
        final float worldSize = 800;
        return new Vec3(point.col / gridSize * worldSize - worldSize / 2.0F, 0.0F, point.row / gridSize * worldSize - worldSize / 2.0F);
    }

    public static GridPoint toGrid(Vec3 point) {
        final float worldSize = 800;
        // The int cast truncates toward zero, so x = -401 gives -0.32 and lands in column 0, not
        // -1.
        return new GridPoint((int) ((point.x + worldSize / 2.0F) / 800.0F * gridSize), (int) ((point.z + worldSize / 2.0F) / 800.0F * gridSize));
    }
}
