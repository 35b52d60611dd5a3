// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Image2D: an image with a format, keeping its source pixels.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int ALPHA = 96;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int format, width, height;
    private Image image;
    private byte[] pixels, palette;

    // image is an lcdui Image
    public Image2D(int format, Object image) {
        this.format = format;
        this.image = (Image) image;
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
    }

    public Image2D(int format, int width, int height, byte[] pixels) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = pixels.clone();
    }

    // pixels are palette indices; palette holds the colors in the given format
    public Image2D(int format, int width, int height, byte[] pixels, byte[] palette) {
        this(format, width, height, pixels);
        this.palette = palette.clone();
    }
}
