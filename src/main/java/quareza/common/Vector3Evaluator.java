/*
 * Maps a point's three float coordinates to an int value.
 */
package quareza.common;

public interface Vector3Evaluator {
    public int evaluate(float x, float y, float z);
}
