package unnamed;

/**
 * Utility math functions and an arc-cosine lookup table. The angle table maps
 * a cosine in the range -1 to +1 to degrees.
 */
public final class MathUtil {

    /**
     * Shared with Tables; index 0 holds 180 degrees for cosine -1 and the last entry 0 degrees for
     * cosine +1.
     */
    private static final float[] angleTable = Tables.angleTable;

    /**
     * Maps a cosine to an index: with length n, f = 0 gives n/2 and f = -1 gives 0. The cast
     * truncates toward zero, so the cosine should already be within -1 to +1.
     */
    private static float tableLookup(float f) {
        int i = (int)(f * (angleTable.length >> 1) + (angleTable.length >> 1));
        return angleTable[i];
    }

    /** Returns p bounded between min and max. */
    public static float clamp(float p, float min, float max) {
        if (p < min) return min;
        if (p > max) return max;
        return p;
    }

    /** Returns p bound between min and max. */
    public static int clamp(int p, int min, int max) {
        if (p < min) return min;
        if (p > max) return max;
        return p;
    }

    /**
     * Returns p truncated to an integer, rounded up when the remaining
     * fraction is above 0.5.
     */
    public static int round(float p) {
        // The int cast truncates toward zero, so negative inputs are not rounded the same way as
        // positive ones.
        int a = (int)p;
        if (p - a > 0.5f) {
            a++;
        }
        return a;
    }

    /** Returns the angle in degrees about the y axis from u to v. */
    public static float angleAboutY(UnitVector u, UnitVector v) {
        // Both arguments are normalized in place, so the callers' vectors are changed.
        u.normalize();
        v.normalize();
        float angle = tableLookup(u.dot(v));
        UnitVector unitY = new UnitVector(0, 1, 0);
        UnitVector newPlaneNorm = new UnitVector(); newPlaneNorm.setCross(unitY, v);
        Plane newPlane = new Plane(v, newPlaneNorm);
        // The table only yields 0 to 180 degrees; the side of u relative to the plane through v
        // supplies the sign.
        if (newPlane.isInFront(u))  angle = -angle;
        return -angle;
    }

    /** Returns the angle in degrees about the z axis from u to v. */
    public static float angleAboutZ(UnitVector u, UnitVector v) {
        u.normalize();
        v.normalize();
        float angle = tableLookup(u.dot(v));
        // This axis is z despite the local name.
        UnitVector unitY = new UnitVector(0, 0, 1);
        UnitVector newPlaneNorm = new UnitVector(); newPlaneNorm.setCross(unitY, v);
        Plane newPlane = new Plane(v, newPlaneNorm);
        if (newPlane.isInFront(u))  angle = -angle;
        return -angle;
    }

    /** Returns the absolute value of i. */
    public static int abs(int i) {
        if (i < 0) i = -i;
        return i;
    }

    /** Returns the absolute value of f. */
    public static float abs(float f) {
        if (f < 0) f = -f;
        return f;
    }

}
