package quareza.common;

/**
 * The meaning and range of the rating are left to implementations.
 */
public interface ShotRater {

	/**
	 * Rates a shot from its inclination, strength and heading.
	 */
	public int evaluate(float inclination, float strength, float heading);
}
