package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds the meta data, hole slope angles and wind conditions of a course.
 */
public final class CourseData2 {

    public int courseId;
    
    private int[] meta;
    public UnitVector windDirection;
    public UnitVector slopeNormal;
    public int windStrength;
    
    /**
     * Indexed by hole number minus one for holes 1 to 18.
     */
    private final float slopeAngles[] = { 264, 156, 288, 192, 28, 164, 17, 336, 341, 121, 111, 277, 73, 64, 68, 125, 226, 347 };

    /** Creates a CourseData object with the given information. */
    public CourseData2(int courseId) {
        meta = new int[18];
        slopeNormal = null;
        this.courseId = courseId;
        try {
            // On a read failure the meta values remain zero and construction continues.
            loadMeta();
        }
        catch (IOException e) {
            // fall through to randomizeWind when data loading fails
        }
        // The remainder may be negative, so its sign is flipped, giving a start between 2 and 7.
        windStrength = Debug.nextRandom() % 6;
        if (windStrength < 0) windStrength = -windStrength;
        windStrength += 2;
        randomizeWind();
    }

    /** Loads the meta information from the current course's folder. */
    private void loadMeta() throws IOException {
        String filename = new StringBuffer().append("/courses/").append(this.courseId).append("/").append("meta.bin").toString();
        DataInputStream dis;
        // If the resource is missing, the stream is null and a NullPointerException is thrown,
        // which the IOException catch does not handle.
        dis = new DataInputStream(getClass().getResourceAsStream(filename));
        try {
            // Skips a leading text header before the 18 byte values.
            dis.readUTF();
            for (int i=0; i<18; ++i) {
                meta[i] = dis.readByte();
            }
        } finally {
            dis.close();
        }
    }

    /** Returns the meta value for the given 1-based key. */
    public final int getMeta(int key) {
        return meta[key-1];
    }

    /** Randomizes the wind. */
    public final void randomizeWind() {
        // Only x and z are set, keeping the wind horizontal; both zero gives a zero direction that
        // normalize leaves as is.
        windDirection = new UnitVector(Debug.nextRandom() % 100, 0, Debug.nextRandom() % 100);
        windDirection.normalize();
        // The change may be negative; the clamp keeps the strength between 1 and 12.
        windStrength += Debug.nextRandom() % 3;
        windStrength = MathUtil.clamp(windStrength, 1, 12);
    }

    /** Returns the slope angle, in degrees about the vertical, of the given 1-based hole. */
    public final float getSlopeAngle(int hole) {
        return slopeAngles[hole - 1];
    }

}
