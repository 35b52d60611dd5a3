// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Graphics3D: binds an lcdui Graphics target; render draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;
    private Object target;
    private int viewportWidth, viewportHeight;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) instance = new Graphics3D();
        return instance;
    }

    // The viewport covers the target; lcdui Graphics has no size, so its clip size is used.
    public void bindTarget(Object target) {
        Graphics g = (Graphics) target;
        this.target = g;
        viewportWidth = g.getClipWidth();
        viewportHeight = g.getClipHeight();
    }

    public void releaseTarget() {
        target = null;
    }

    public int getViewportWidth() {
        return viewportWidth;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    public void render(World world) {
    }

    public void render(Node node, Transform transform) {
    }
}
