// Stand-in for JSR-184 (M3G) javax.microedition.m3g.CompositingMode: blending and per-fragment test settings.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;

    private int blending = 68; // REPLACE
    private float alphaThreshold;
    private boolean alphaWrite = true, colorWrite = true, depthTest = true, depthWrite = true;

    public void setBlending(int mode) {
        blending = mode;
    }

    /**
     * Any value is kept here; M3G throws IllegalArgumentException outside 0 to 1.
     */
    public void setAlphaThreshold(float threshold) {
        alphaThreshold = threshold;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }

    public void setColorWriteEnable(boolean enable) {
        colorWrite = enable;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }
}
