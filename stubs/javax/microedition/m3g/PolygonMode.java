// Stand-in for JSR-184 (M3G) javax.microedition.m3g.PolygonMode: culling, winding and shading settings.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int CULL_NONE = 162;
    public static final int SHADE_SMOOTH = 165;
    public static final int WINDING_CCW = 168;
    public static final int WINDING_CW = 169;

    private int culling = 160, shading = SHADE_SMOOTH, winding = WINDING_CCW; // CULL_BACK by default
    private boolean perspectiveCorrection;

    /**
     * Any int is accepted here; M3G throws IllegalArgumentException for undefined modes.
     */
    public void setCulling(int mode) {
        culling = mode;
    }

    public void setShading(int mode) {
        shading = mode;
    }

    public void setWinding(int mode) {
        winding = mode;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }
}
