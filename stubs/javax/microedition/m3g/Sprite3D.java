// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Sprite3D: an image sprite node keeping its image and appearance.
package javax.microedition.m3g;

public class Sprite3D extends Node {
    private final boolean scaled;
    private Image2D image;
    private Appearance appearance;

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        this.scaled = scaled;
        this.image = image;
        this.appearance = appearance;
    }

    public Appearance getAppearance() {
        return appearance;
    }
}
