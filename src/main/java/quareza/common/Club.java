/*
 * Holds one club's name, carry and roll distances, type code and icon, all set once in the
 * constructor with no setters; getAdjustedDistance is the only method that computes anything.
 */
package quareza.common;

import javax.microedition.lcdui.Image;

/**
 * Represents a club with distance data.
 *
 *
 * Rendering/control writes:
 * - None.
 */
public final class Club {
	private String name;
	private float carry;
	private float roll;
	private int type;

	private Image icon;

	public Club(String name, float carry, float roll, int type, Image icon) {
		this.name = name;
		this.carry = carry;
		this.roll = roll;
		this.type = type;
		this.icon = icon;
	}

	public final String getName() {
		return name;
	}

	public final float getCarry() {
		return carry;
	}

	/**
	 * For type 5 the result steps with distance, taken from the first upper bound the distance
	 * falls below: 4 gives 10, 12 gives 25, and 30 or more gives 50. Every other type ignores the
	 * distance and returns its carry.
	 */
	public final float getAdjustedDistance(float distance) {
		// Only the putter (type 5) scales with the distance
		if (type != 5) {
			return carry;
		}

		if (distance < 3f) {
			return 5f;
		}

		if (distance < 5f) {
			return 10f;
		}

		if (distance < 10f) {
			return 15f;
		}

		if (distance < 20f) {
			return 25f;
		}

		if (distance < 25f) {
			return 30f;
		}

		if (distance < 30f) {
			return 40f;
		}

		return 50f;
	}

	public final float getRoll() {
		return roll;
	}

	public final int getType() {
		return type;
	}

	public final Image getIcon() {
		return icon;
	}
}
