package quareza.common;

import baselib.misc.RandomUtil;
import baselib.vecmath.MathUtil;
import baselib.vecmath.Tuple3;
import baselib.vecmath.Vector3;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.m3g.Transform;

/**
 * Game hole and course properties
 */
public class Course {
	private int courseId;
	private String courseName;
	private int[] pars = new int[18];
	private Vector3 windVector;
	private Vector3 holeMatrix = null;
	private int windSpeed;
	/**
	 * One entry per hole for holes 1..18, read with hole - 1.
	 */
	private final float[] holeLengths = {264.0f, 156.0f, 288.0f, 192.0f, 28.0f, 
			164.0f, 17.0f, 336.0f, 341.0f, 121.0f, 111.0f, 277.0f, 73.0f, 64, 
			68, 125, 226, 347};
	
	/**
	 * Sets up a new course
	 * @param aCourseId course number
	 */
	public Course(int aCourseId) {
		courseId = aCourseId;
		// An IOException while reading leaves the name null and any unread pars at 0.
		try {
			loadMeta();
		} catch (IOException e) {
			// do nothing
		}
		
		// nextInt() % 6 lies in -5..5. Taking the absolute value and adding 2 gives speeds 2..7.
		// After randomizeWind's -2..2 shift and clamp, the result is 1..9.
		windSpeed = RandomUtil.nextInt() % 6;
		windSpeed = windSpeed >= 0 ? windSpeed : -windSpeed;
		windSpeed += 2;
		randomizeWind();
	}
	
	private void loadMeta() throws IOException {
		String path = new StringBuffer().append("/courses/").append(courseId).append("/meta.bin").toString();
		DataInputStream s = new DataInputStream(this.getClass().getResourceAsStream(path));
		courseName = s.readUTF();
		for (int i = 0; i < pars.length; i++) {
			// The name is followed by 18 signed bytes, one par per hole in order.
			pars[i] = s.readByte();
		}
		
		s.close();
		s = null;
	}
	
	/**
	 * Course number
	 * @return course id number
	 */
	public int getCourseId() {
		return courseId;
	}
	
	/**
	 * Returns par for hole number
	 * @param hole number
	 * @return par for hole
	 */
	public int getPar(int hole) {
		// Holes are numbered from 1, so hole must be in 1..18.
		return pars[hole-1];
	}
	
	/**
	 * Wind speed on current hole
	 * @return wind speed
	 */
	public int getWindSpeed() {
		return windSpeed;
	}
	
	/**
	 * Wind vector on current hole
	 * @return wind vector
	 */
	public Vector3 getWindVector() {
		return windVector;
	}
	
	/**
	 * Returns path for holeId
	 * @param holeId 
	 * @return
	 */
	public static String holePath(int courseId, int holeId) {
		return new StringBuffer().append("/courses/").append(courseId).append("/holes/").append(holeId).append("/").toString();
	}

	/**
	 * Returns score description for use in ingame messages
	 * @param score Current score
	 * @return Score description word
	 */
	public String scoreName(int hole, int score) {
		int sdiff = score - getPar(hole);
		// A score of 1 is tested first so a hole in one on a par 3 isn't reported as an eagle
		// (sdiff -2).
		if (score == 1) {
			// Hole in one
			return Strings.getString(37);
		} else if (sdiff == -3) {
			// Albatross
			return Strings.getString(28);
		} else if (sdiff == -2) {
			// Eagle
			return Strings.getString(29);
		} else if (sdiff == -1) {
			// Birdie
			return Strings.getString(25);
		} else if (sdiff == 0) {
			// Par
			return Strings.getString(42);
		} else if (sdiff == 1) {
			// Bogey
			return Strings.getString(26);
		} else if (sdiff == 2) {
			// Double bogey
			return Strings.getString(27);
		} else if (sdiff == 3) {
			// Triple bogey
			return Strings.getString(47);
		} else if (sdiff == 4) {
			// Quadruple bogey
			return Strings.getString(43);
		} else {
			// Other
			return Strings.getString(24);
		}
	}
	
	public float getRoughness(int hole) {
		return 0.2f;
	}
	
	public float getHoleLength(int hole) {
		return holeLengths[hole-1];
	}
	
	public Vector3 buildHoleMatrix(int hole) {
		Transform t = new Transform();
		t.setIdentity();
		// The hole length is used as the rotation angle, in degrees about the y axis.
		t.postRotate(getHoleLength(hole), 0, 1, 0);
		t.postTranslate(0, 0, -1);
		float a[] = new float[16];
		t.get(a);
		// The translation column: the unit step (0, 0, -1) turned by the rotation.
		holeMatrix = new Vector3(a[3], a[7], a[11]);
		holeMatrix.normalize();
		holeMatrix.scale(getRoughness(hole));
		return holeMatrix;
	}
	
	/**
	 * Randomizes wind direction for this hole
	 */
	public void randomizeWind() {
		// Random per hole
		windVector = new Vector3((float) (RandomUtil.nextInt() % 100), 0, (float) (RandomUtil.nextInt() % 100));
		windVector.normalize();
		
		// Also shifts the wind speed by -2..2 and keeps it within 1..12.
		windSpeed += RandomUtil.nextInt() % 3;
		windSpeed = MathUtil.clamp(windSpeed, 1, 12);
	}

	/**
	 * Sets wind speed and wind direction
	 * @param speed wind speed
	 * @param wind vector
	 */
	public void setWind(int speed, Tuple3 wind) {
		windSpeed = speed;
		// Copies wind, so later changes to the argument don't affect the course.
		windVector = new Vector3(wind);
	}
}
