/*
 * Loads a 256 by 256 grid of height bytes from the hole's terrain.bin and answers height queries
 * by mapping a world position to its grid cell. If reading fails the exception is only printed and
 * heights stays null.
 */
package unnamed;

import java.io.IOException;

import quareza.common.Course;

public final class Terrain {

    private int size = 256;

    private byte[] heights;

    public Terrain(int level, int hole) {
        String path = Course.holePath(level, hole);
        path = path + "terrain.bin";

        try {
            heights = GameEngine.readResourceBytes(path, size * size);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final int heightAt(Vec3 position) {
        GridPoint grid = CoordinateMapper.toGrid(position);
        return heightAt(grid);
    }

    public final int heightAt(float x, float y, float z) {
        Vec3 position = new Vec3(x, y, z);
        return heightAt(position);
    }

    private int heightAt(GridPoint grid) {
        return cellHeight(grid.col, grid.row);
    }

    private int cellHeight(int col, int row) {
        boolean inBounds = col >= 0 && col < size && row >= 0 && row < size;

        if (inBounds) {
            // Row-major lookup; Java bytes are signed, so stored heights read as -128 to 127.
            return heights[row * size + col];
        }

        // Positions outside the grid report a height of 7.
        return 7;
    }


}
