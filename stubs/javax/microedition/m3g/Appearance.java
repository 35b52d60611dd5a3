// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Appearance: layer, compositing/polygon modes and textures.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private int layer;
    private CompositingMode compositingMode;
    private PolygonMode polygonMode;
    private final Texture2D[] textures = new Texture2D[2];

    /**
     * Any layer is kept here; M3G throws IllegalArgumentException outside -63 to 63.
     */
    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setCompositingMode(CompositingMode mode) {
        compositingMode = mode;
    }

    public void setPolygonMode(PolygonMode mode) {
        polygonMode = mode;
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }
}
