// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Transformable: translation, orientation, scale and a general matrix.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private float tx, ty, tz, sx = 1, sy = 1, sz = 1;
    private final Transform orientation = new Transform();
    private final Transform matrix = new Transform();

    public void setTranslation(float x, float y, float z) {
        tx = x; ty = y; tz = z;
    }

    /**
     * A short xyz fails here with ArrayIndexOutOfBoundsException, where M3G throws
     * IllegalArgumentException.
     */
    public void getTranslation(float[] xyz) {
        xyz[0] = tx; xyz[1] = ty; xyz[2] = tz;
    }

    public void setScale(float x, float y, float z) {
        sx = x; sy = y; sz = z;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation.setIdentity();
        orientation.postRotate(angle, ax, ay, az);
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        orientation.postRotate(angle, ax, ay, az);
    }

    public void setTransform(Transform t) {
        if (t == null) matrix.setIdentity();
        else matrix.set(t);
    }

    // T * R * S * M
    public void getCompositeTransform(Transform t) {
        t.setIdentity();
        t.postTranslate(tx, ty, tz);
        t.postMultiply(orientation);
        t.postScale(sx, sy, sz);
        t.postMultiply(matrix);
    }
}
