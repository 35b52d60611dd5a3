package quareza.common;

import java.io.DataInputStream;
import java.io.IOException;

import unnamed.MathUtil;
import unnamed.Matrix4;
import unnamed.MatrixApplier;
import unnamed.RandomUtil;
import unnamed.Vec3;
import unnamed.Vec32;

/**
 * Provides loaded course metadata and environmental parameters.
 *
 *
 * Rendering/control writes:
 * - slope
 * - holePars (loaded)
 * - windSpeed (random)
 * - windDirection
 */
public final class CourseData {
	private int courseId;
	private int[] holePars;
	private Vec3 windDirection;
	private Vec3 slope = null;
	private int windSpeed;
	private final float[] slopeAngles = new float[] { 264, 156, 288, 192, 28, 164, 17, 336, 341, 121, 111, 277, 73,
			64, 68, 125, 226, 347 };

	public CourseData(int courseId) {
		holePars = new int[18];

		this.courseId = courseId;
		try {
			loadMeta();
		} catch (IOException e) {
		}

		windSpeed = RandomUtil.nextRandom() % 6;
		windSpeed = windSpeed < 0 ? -windSpeed : windSpeed;
		// The start is 2..7, because Java's % keeps the sign and so needs the abs. randomizeWind
		// then adds -2..2 and clamps, giving a final range of 1..9.
		windSpeed += 2;

		randomizeWind();

	}

	private void loadMeta() throws IOException {
		String src = "/courses/" + courseId + "/meta.bin";
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(src));
		// The leading UTF string is read only to skip it; 18 signed bytes of par follow.
		dis.readUTF();
		for (int i = 0; i < 18; i++) {
			holePars[i] = dis.readByte();
		}
		dis.close();
	}

	public final int getCourseId() {
		return courseId;
	}

	public final int getHolePar(int hole) {
		return holePars[hole - 1];
	}

	/**
	 * Result name for a hole: hole in one at 1 stroke, otherwise by strokes - par from -3 to +4;
	 * any other offset gives text 20.
	 */
	public final String scoreName(int hole, int strokes) {
		int offset = strokes - getHolePar(hole);
		return strokes == 1 ? TextCache.getText(35)
				: offset == -3 ? TextCache.getText(24)
				: offset == -2 ? TextCache.getText(25)
				: offset == -1 ? TextCache.getText(21)
				: offset == 0 ? TextCache.getText(37)
				: offset == 1 ? TextCache.getText(22)
				: offset == 2 ? TextCache.getText(23)
				: offset == 3 ? TextCache.getText(42)
				: offset == 4 ? TextCache.getText(38)
				: TextCache.getText(20);
	}

	public final int getWindSpeed() {
		return windSpeed;
	}

	public final Vec3 getWindDirection() {
		return windDirection;
	}

	public final Vec3 getGreenSlope(int hole) {

		Matrix4 mx = new Matrix4();
		// The hole's table entry rotates the -Z unit vector around Y. The result is scaled to
		// length 0.2 and kept in slope.
		mx.rotateEuler(0f, slopeAngles[hole - 1], 0f);
		mx.translateXyz(0f, 0f, -1f);

		slope = MatrixApplier.apply(mx);
		slope.normalize();
		slope.scale(.2f);

		return slope;
	}

	public final void randomizeWind() {
		// The components are random values from -99 to 99, normalized into a direction.
		windDirection = new Vec3(RandomUtil.nextRandom() % 100, 0f, RandomUtil.nextRandom() % 100);
		windDirection.normalize();

		windSpeed += RandomUtil.nextRandom() % 3;
		windSpeed = MathUtil.clamp(windSpeed, 1, 12);
	}

	public final void setWind(int windSpeed, Vec32 windDirection) {
		this.windSpeed = windSpeed;
		this.windDirection = new Vec3(windDirection);
	}
}
