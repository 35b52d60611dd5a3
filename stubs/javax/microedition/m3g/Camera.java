// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Camera: keeps the projection parameters and builds the projection matrix.
package javax.microedition.m3g;

public class Camera extends Node {
    // JSR-184 values: GENERIC 48, PARALLEL 49, PERSPECTIVE 50.
    private int type = 48;
    private float fovy, aspect, near, far;

    /**
     * This stub checks no arguments, unlike M3G, which throws IllegalArgumentException for invalid
     * values such as near equal to far.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        set(50, fovy, aspectRatio, near, far);
    }

    public void setParallel(float fovy, float aspectRatio, float near, float far) {
        set(49, fovy, aspectRatio, near, far);
    }

    private void set(int type, float fovy, float aspectRatio, float near, float far) {
        this.type = type;
        this.fovy = fovy;
        this.aspect = aspectRatio;
        this.near = near;
        this.far = far;
    }

    public int getProjection(Transform transform) {
        if (transform != null) {
            float d = far - near;
            if (type == 50) {
                float h = (float) Math.tan(Math.toRadians(fovy) / 2), w = aspect * h;
                transform.set(new float[] { 1 / w, 0, 0, 0, 0, 1 / h, 0, 0,
                    0, 0, -(near + far) / d, -2 * near * far / d, 0, 0, -1, 0 });
            } else if (type == 49) {
                float h = fovy, w = aspect * h;
                transform.set(new float[] { 2 / w, 0, 0, 0, 0, 2 / h, 0, 0,
                    0, 0, -2 / d, -(near + far) / d, 0, 0, 0, 1 });
            } else {
                transform.setIdentity();
            }
        }
        return type;
    }
}
