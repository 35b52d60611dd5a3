// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Node: a scene graph node with a rendering-enable flag.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    private boolean renderingEnabled = true;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }
}
