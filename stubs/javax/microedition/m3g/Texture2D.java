// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Texture2D: an Image2D with filtering, wrapping and blending settings.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    public static final int FILTER_LINEAR = 209;
    public static final int FILTER_NEAREST = 210;
    public static final int FUNC_BLEND = 225;
    public static final int FUNC_DECAL = 226;
    public static final int FUNC_MODULATE = 227;
    public static final int FUNC_REPLACE = 228;
    public static final int WRAP_CLAMP = 240;
    public static final int WRAP_REPEAT = 241;

    private final Image2D image;
    private int levelFilter = 208, imageFilter = FILTER_NEAREST; // FILTER_BASE_LEVEL
    private int wrapS = WRAP_REPEAT, wrapT = WRAP_REPEAT, blending = FUNC_MODULATE;

    /**
     * M3G throws for a null image or non-power-of-two sides; this stub accepts any image.
     */
    public Texture2D(Image2D image) {
        this.image = image;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    public void setWrapping(int wrapS, int wrapT) {
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    public void setBlending(int func) {
        blending = func;
    }
}
