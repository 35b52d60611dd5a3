/*
 * Loads a 256 by 256 byte grid for one course hole and answers the grid value under a world
 * position.
 */
package unnamed;

import java.io.IOException;

public final class LieMap {
    private byte[] terrain;
    private int size = 256;
    
    public LieMap(int course, int hole) {
        String basePath = "/courses/" + course + "/holes/" + hole + "/";
        String terrainPath = basePath + "terrain.bin";
        
        try {
            // On an IOException the trace is printed and terrain stays null.
            terrain = Renderer.readResource(terrainPath, size * size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final int getTerrainAt(Vector3 worldPos) {
        Point norm = CoordConverter.toGrid(worldPos);
        int x = norm.x;
        int y = norm.y;
        // Row-major lookup at y * 256 + x; positions outside the grid give 7.
        boolean inBounds = x >= 0 && x < this.size && y >= 0 && y < this.size;

        if (inBounds) {
            return terrain[y * size + x];
        }
        return 7;
    }
}
