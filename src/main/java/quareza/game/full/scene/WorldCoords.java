/*
 * Converts linearly between map coordinates on a 256-unit grid and world x/z in -400 to 400: map
 * (64, 192) becomes world (-200, 0, 200); worldToMap always uses 256 and truncates its results to
 * int.
 */
package quareza.game.full.scene;

import baselib.vecmath.Point;
import baselib.vecmath.Tuple3;

/** Provides a way to convert from :
 * - Map coordinates : 0-256 positive integer value
 * - World coordinates : -400 -> 400
 */


public class WorldCoords
{
    private static float mapSize = 256;

    private WorldCoords() { }

    public static Tuple3 mapToWorld(Point p)
    {
        return mapToWorldScaled(p, 256);
    }

    public static Tuple3 mapToWorldScaled(Point p, float mapSize)
    {
        return new Tuple3( (p.x/mapSize) * 800 - 400, 0, (p.y/mapSize) * 800 - 400);
    }

    public static Point worldToMap(Tuple3 p)
    {
        return new Point((int)((p.x + 400)/800 * mapSize), (int)((p.z + 400)/800 * mapSize));
    }
}
