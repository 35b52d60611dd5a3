// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Transform: a row-major 4x4 float matrix.
package javax.microedition.m3g;

public class Transform {
    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) m[i] = (i % 5 == 0) ? 1 : 0;
    }

    public void set(Transform t) {
        System.arraycopy(t.m, 0, m, 0, 16);
    }

    /**
     * A short array fails here with ArrayIndexOutOfBoundsException, whereas M3G throws
     * IllegalArgumentException for a length under 16.
     */
    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void postMultiply(Transform t) {
        mul(t.m);
    }

    public void postTranslate(float tx, float ty, float tz) {
        mul(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
    }

    public void postScale(float sx, float sy, float sz) {
        mul(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
    }

    // Rotation of angle degrees about the axis (ax, ay, az); a zero axis is only legal with angle 0.
    public void postRotate(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // With a zero axis and a nonzero angle this stub leaves the matrix unchanged, where M3G
        // throws IllegalArgumentException.
        if (angle == 0 || len == 0) return;
        ax /= len; ay /= len; az /= len;
        double r = Math.toRadians(angle);
        float c = (float) Math.cos(r), s = (float) Math.sin(r), t = 1 - c;
        mul(new float[] {
            t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay, 0,
            t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax, 0,
            t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c, 0,
            0, 0, 0, 1 });
    }

    // Gauss-Jordan elimination with partial pivoting.
    public void invert() {
        float[] a = new float[16];
        System.arraycopy(m, 0, a, 0, 16);
        setIdentity();
        for (int c = 0; c < 4; c++) {
            int p = c;
            for (int r = c + 1; r < 4; r++)
                if (Math.abs(a[r * 4 + c]) > Math.abs(a[p * 4 + c])) p = r;
            if (a[p * 4 + c] == 0) throw new ArithmeticException("singular matrix");
            for (int k = 0; k < 4; k++) {
                float x = a[c * 4 + k]; a[c * 4 + k] = a[p * 4 + k]; a[p * 4 + k] = x;
                x = m[c * 4 + k]; m[c * 4 + k] = m[p * 4 + k]; m[p * 4 + k] = x;
            }
            float d = a[c * 4 + c];
            for (int k = 0; k < 4; k++) { a[c * 4 + k] /= d; m[c * 4 + k] /= d; }
            for (int r = 0; r < 4; r++) {
                float f = a[r * 4 + c];
                if (r == c || f == 0) continue;
                for (int k = 0; k < 4; k++) { a[r * 4 + k] -= f * a[c * 4 + k]; m[r * 4 + k] -= f * m[c * 4 + k]; }
            }
        }
    }

    // Multiplies each 4-vector in the array by this matrix, in place.
    public void transform(float[] v) {
        // Elements past the last full group of four are left alone here; M3G throws
        // IllegalArgumentException when the length is not a multiple of four.
        for (int i = 0; i + 3 < v.length; i += 4) {
            float x = v[i], y = v[i + 1], z = v[i + 2], w = v[i + 3];
            for (int r = 0; r < 4; r++)
                v[i + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
        }
    }

    // this = this * b
    private void mul(float[] b) {
        float[] a = new float[16];
        System.arraycopy(m, 0, a, 0, 16);
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                m[r * 4 + c] = a[r * 4] * b[c] + a[r * 4 + 1] * b[4 + c] + a[r * 4 + 2] * b[8 + c] + a[r * 4 + 3] * b[12 + c];
    }
}
