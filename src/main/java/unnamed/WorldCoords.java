/*
 * Converts between 0..256 map points and world XZ coordinates spanning -400..400 at y 0; e.g.
 * (128,64) corresponds to (0,0,-200).
 */
package unnamed;

public final class WorldCoords {
   private static float scale = 256.0F;

   private WorldCoords() {
   }

   public static Vector3 toWorld(Point point) {
      return new Vector3((float)point.x / 256.0F * 800.0F - 400.0F, 0.0F, (float)point.y / 256.0F * 800.0F - 400.0F);
   }

   public static Point toScreen(Vector3 point) {
      return new Point((int)((point.x + 400.0F) / 800.0F * scale), (int)((point.z + 400.0F) / 800.0F * scale));
   }
}
