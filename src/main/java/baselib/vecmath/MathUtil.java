/*
 * Supplies clamping, rounding, absolute-value and table-based arccosine helpers; angleAboutY signs
 * the arccosine of two directions' dot product by their side of a vertical plane.
 */
package baselib.vecmath;

import quareza.common.Strings;

public class MathUtil {
	private static final float acosTable[] = Strings.angleTable;

	public static float lookupAcos(float a) {
		// Maps -1..1 onto 0..length: with 200 entries, 0.5 gives 150 and 1 gives 200, which the
		// clamp pulls to 199.
		int index = (int) (a * (acosTable.length>>1) + (acosTable.length>>1));
		// Keep the index inside the table for inputs at or beyond the range ends
		index = clamp(index, 0, acosTable.length - 1);
		return acosTable[index];
	}

	public static float clamp(float value, float a, float b) {
		if (value < a)
			return a;
		if (value > b)
			return b;
		return value;
	}

	public static int clamp(int value, int a, int b) {
		if (value < a)
			return a;
		if (value > b)
			return b;
		return value;
	}

	public static int round(float a) {
		int result = (int) a;
		// Only fractions strictly above 0.5 round up: 2.5 gives 2, and -2.7 gives -2 because its
		// fraction is negative.
		if ((a - result) > 0.5f) {
			result++;
		}
		return result;
	}

	public static float angleAboutY(Vector3 aDirection, Vector3 bDirection) {
		// Both inputs are normalized in place, changing the caller's vectors.
		aDirection.normalize();
		bDirection.normalize();
		float a = lookupAcos(aDirection.dot(bDirection));
		Vector3 v = new Vector3(0, 1, 0);
		Vector3 planeA = new Vector3();
		planeA.cross(v, bDirection);
		Plane plane = new Plane(bDirection, planeA);
		if (plane.isFront(aDirection)) {
			a = -a;
		}
		return -a;
	}

	public static int abs(int a) {
		return a < 0 ? -a : a;
	}
	
	public static float abs(float a) {
		return a < 0 ? -a : a;
	}
}
