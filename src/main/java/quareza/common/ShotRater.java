package quareza.common;

/**
 * The meaning and range of the rating are left to implementations.
 */
public interface ShotRater {

	/**
	 * Rates the point at x, y and z.
	 */
	public int evaluate(float x, float y, float z);
}
