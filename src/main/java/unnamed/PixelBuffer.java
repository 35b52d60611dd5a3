/*
 * Copies an image's ARGB pixels into an array when constructed, can blank every other pixel in a
 * checkerboard, and builds a new alpha-processed image from the array.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PixelBuffer
{
    private int[] pixels;
    private int width;
    private int height;

    public PixelBuffer(Image image)
    {
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.pixels = new int[this.width * this.height];
        image.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
    }

    public final Image toImage(boolean unused)
    {
        return Image.createRGBImage(this.pixels, this.width, this.height, true);
    }

    public final void applyCheckerboard()
    {
        for(int row = 0; row < this.height; ++row)
        {
            // Odd rows start at column 1, so the zeroed pixels, fully transparent in ARGB,
            // alternate from row to row.
            for(int column = row % 2 == 0?0:1; column < this.width; column += 2)
            {
                this.pixels[column + row * this.width] = 0;
            }
        }

    }
}
