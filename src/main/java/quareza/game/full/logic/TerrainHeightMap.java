package quareza.game.full.logic;

import baselib.device.GameScreen;
import baselib.vecmath.Point;
import baselib.vecmath.Tuple3;

import quareza.common.Course;
import quareza.common.ShotRater;
import quareza.game.full.scene.WorldCoords;

import java.io.IOException;

/**
 * surfaces holds 256 × 256 bytes, one per map cell, row by row.
 */
public class TerrainHeightMap implements ShotRater {
   private byte[] surfaces;
   private int size = 256;

   public TerrainHeightMap(int course, int hole) {
      String base = Course.holePath(course, hole);
      String fileName = base + "terrain.bin";

      try {
         // If the read fails, surfaces stays null and any in-range lookup throws
         // NullPointerException.
         this.surfaces = GameScreen.readBytes(fileName, this.size * this.size);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public int getSurfaceAt(Tuple3 pos) {
      Point mapCoord = WorldCoords.worldToMap(pos);
      return this.getSurfaceAtPoint(mapCoord);
   }

   public int evaluate(float x, float y, float z) {
      return this.getSurfaceAt(new Tuple3(x, y, z));
   }

   public int getSurfaceAtPoint(Point pos) {
      return this.getSurfaceAtCell(pos.x, pos.y);
   }

   public int getSurfaceAtCell(int cellX, int cellY) {
      // Cells outside the map report 7.
      boolean inRange = cellX >= 0 && cellX < this.size && cellY >= 0 && cellY < this.size;
      // Java bytes are signed, so stored values above 127 come back negative.
      return inRange ? this.surfaces[cellY * this.size + cellX] : 7;
   }
}
