// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Background: clear color, clear flags and crop rectangle.
package javax.microedition.m3g;

public class Background extends Object3D {
    private int color;
    private boolean colorClear = true, depthClear = true;
    private int cropX, cropY, cropWidth, cropHeight;

    public void setColor(int argb) {
        color = argb;
    }

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public void setDepthClearEnable(boolean enable) {
        depthClear = enable;
    }

    /**
     * Negative sizes are kept here, where M3G throws IllegalArgumentException.
     */
    public void setCrop(int x, int y, int width, int height) {
        cropX = x; cropY = y; cropWidth = width; cropHeight = height;
    }
}
