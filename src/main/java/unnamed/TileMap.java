/*
 * Draws a grid map from one sprite sheet and answers per-pixel lookups on it. The constructor
 * reads a layout resource of one byte per tile into Tile objects. When a second resource is named,
 * it also unpacks per-pixel values for every sprite frame. paint draws only the tiles under a
 * window at origin minus offset, setting the frame, transform and position on the one shared
 * sprite before each draw. getPixel maps a map-space pixel to its tile, undoes that tile's
 * mirroring and reads the unpacked frame data.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap
{

    /**
     * Grid size in tiles; tiles is indexed as col + row * columns.
     */
    private int          columns, rows;

    private Sprite       tileSprite;

    private Tile[]       tiles;

    private Point2       origin        = new Point2();

    private Point2       offset        = new Point2();

    private Vector2      viewport      = new Vector2(400.0F, 800.0F);

    private int          tileWidth, tileHeight;

    /**
     * One byte array per sprite frame, tileWidth * tileHeight values stored row by row. It stays
     * null when no tile data file is given, and getPixel then returns -1.
     */
    private Vector       frames;

    private int          frameCount;

    private int          pixelWidth, pixelHeight;

    private boolean      skipHidden    = false;

    public TileMap(int columns, int rows, int tileWidth, int tileHeight, Sprite tileSprite, String layoutFile, String tileDataFile)
    {
        this.columns = columns;
        this.rows = rows;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.tileSprite = tileSprite;
        this.frameCount = this.tileSprite.getRawFrameCount();
        this.pixelWidth = this.tileWidth * columns;
        this.pixelHeight = this.tileHeight * this.rows;
        try
        {
            this.tiles = this.loadTiles(layoutFile);
            this.loadFrames(tileDataFile);
        }
        catch (final java.io.IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    private Tile[] loadTiles(String file) throws java.io.IOException
    {
        // Every slot starts as a blank Tile with frame 0 and no transform, so a layout shorter
        // than columns * rows leaves the remaining cells blank.
        final Tile[] tileSet = new Tile[this.columns * this.rows];
        for (int index = 0; index < tileSet.length; index++)
        {
            tileSet[index] = new Tile();
        }
        final InputStream is = this.getClass().getResourceAsStream(file);
        int index = 0;
        boolean loop = true;
        // One byte per tile: low 6 bits frame, bit 6 and bit 7 mirror flags
        while (loop)
        {
            final int value = is.read();
            // For example, byte 197 (0xC5) gives frame 5 with both mirror flags set.
            final int code = value & 63;
            if (value == -1)
            {
                loop = false;
                continue;
            }
            final Tile tile = tileSet[index++];
            final boolean mirrorY = (value & 128) != 0;
            final boolean mirrorX = (value & 64) != 0;
            tile.frame = code;
            // These are MIDP Sprite transforms: 0 TRANS_NONE, 2 TRANS_MIRROR for a horizontal
            // mirror, 1 TRANS_MIRROR_ROT180 for a vertical flip, and 3 TRANS_ROT180 for both
            // together.
            if (!mirrorX && !mirrorY)
            {
                tile.transform = 0;
            }
            else if (mirrorX && !mirrorY)
            {
                tile.transform = 2;
            }
            else if (!mirrorX && mirrorY)
            {
                tile.transform = 1;
            }
            else if (mirrorX && mirrorY)
            {
                tile.transform = 3;
            }
            tile.flipX = mirrorX;
            tile.flipY = mirrorY;
        }
        is.close();
        return tileSet;
    }

    public final void paintToScreen()
    {
        this.paint(Screen.getGraphics(), Screen.getWidth(), Screen.getHeight());
    }

    public final void paint(Graphics g, int width, int height)
    {
        final Point2 renderOrigin = new Point2(this.origin);
        renderOrigin.subtract(this.offset);
        // One extra column and row cover tiles only partly on screen. For example, a width of 176
        // with 16-pixel tiles gives 12 columns.
        final int visibleCols = width / this.tileWidth + 1;
        final int visibleRows = (height + 1) / this.tileHeight + 1;
        // Integer division picks the first tile under the window. For example, with a render
        // origin x of 40 and 16-pixel tiles, drawing starts at column 2, placed at x = -8.
        final int startCol = renderOrigin.x / this.tileWidth;
        final int startRow = renderOrigin.y / this.tileHeight;
        for (int row = startRow; row < startRow + visibleRows; row++)
        {
            for (int col = startCol; col < startCol + visibleCols; col++)
            {
                final int x = col * this.tileWidth - renderOrigin.x;
                final int y = row * this.tileHeight - renderOrigin.y;
                final int pos = col + row * this.columns;
                // The clamp-equality tests skip cells outside the grid, so scrolling past an edge
                // leaves that area undrawn. With skipHidden false, every in-grid cell in the
                // window is painted and only the Graphics clip limits the output.
                if (MathUtil.clamp(col, 0, this.columns - 1) == col && MathUtil.clamp(row, 0, this.rows - 1) == row && (Screen.isRectVisible(x, y, 16, 16) || !this.skipHidden))
                {
                    this.tileSprite.setFrame(this.tiles[pos].frame);
                    this.tileSprite.setTransform(this.tiles[pos].transform);
                    this.tileSprite.setPosition(x, y);
                    this.tileSprite.paint(g);
                }
            }
        }
    }

    public final void setOrigin(Point2 pt)
    {
        this.origin.copy(pt);
    }

    public final void resetOrigin(int x, int y)
    {
        this.origin.set(0, 0);
    }

    public final Point2 getOrigin()
    {
        return this.origin;
    }

    private void loadFrames(String file) throws java.io.IOException
    {
        if (file == null)
        {
            return;
        }
        this.frames = new Vector(this.frameCount);
        final byte[] rawBytes = new byte[this.tileWidth * this.tileHeight * this.frameCount];
        final InputStream rawData = this.getClass().getResourceAsStream(file);
        // Each stored byte packs two pixels, three bits from each nibble, so every value is 0 to
        // 7. A read past the end of the stream returns -1, which unpacks to 7 and 7.
        for (int i = 0; i < rawBytes.length; i += 2)
        {
            final byte block = (byte) rawData.read();
            rawBytes[i] = (byte) (block >> 4 & 7);
            rawBytes[i + 1] = (byte) (block & 7);
        }
        rawData.close();
        for (int frameIdx = 0; frameIdx < this.frameCount; frameIdx++)
        {
            final byte[] frameBuffer = new byte[this.tileWidth * this.tileHeight];
            for (int scanline = 0; scanline < this.tileHeight; scanline++)
            {
                // The data is one strip in which each scanline holds that row of every frame side
                // by side. For example, with 16-pixel-wide tiles and 4 frames, frame 2 row 3
                // starts at 2*16 + 3*16*4 = 224.
                System.arraycopy(rawBytes, frameIdx * this.tileWidth + scanline * this.tileWidth * this.frameCount, frameBuffer, scanline * this.tileWidth, this.tileWidth);
            }
            this.frames.addElement(frameBuffer);
        }
    }

    public final int getPixel(int x, int y)
    {
        if (this.frames == null)
        {
            return -1;
        }
        // Coordinates outside 0 to pixelWidth or 0 to pixelHeight return 7, the same as the
        // highest packed pixel value.
        if (MathUtil.clamp(x, 0, this.pixelWidth) != x || MathUtil.clamp(y, 0, this.pixelHeight) != y)
        {
            return 7;
        }
        final int m = x / this.tileWidth;
        final int n = y / this.tileHeight;
        // For example, with 16-pixel tiles, x = 37 lands in tile column 2 at in-tile x 5, and a
        // flipX tile reads it from 16 - 5 - 1 = 10.
        int m2 = x - m * this.tileWidth;
        int n2 = y - n * this.tileHeight;
        try
        {
            final Tile t = this.tiles[m + n * this.columns];
            if (t.flipX)
            {
                m2 = this.tileWidth - m2 - 1;
            }
            if (t.flipY)
            {
                n2 = this.tileHeight - n2 - 1;
            }
            // A tile frame beyond the loaded frames makes Vector.elementAt throw
            // ArrayIndexOutOfBoundsException, and the catch below turns that into -1.
            final byte[] frame = (byte[]) this.frames.elementAt(t.frame);
            return frame[m2 + n2 * this.tileWidth];
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            return -1;
        }
    }

    public final int getColumns()
    {
        return this.columns;
    }

    public final int getRows()
    {
        return this.rows;
    }

    public final int getPixelWidth()
    {
        return this.pixelWidth;
    }

    public final int getPixelHeight()
    {
        return this.pixelHeight;
    }

    public final int getTileWidth()
    {
        return this.tileWidth;
    }

    public final int getTileHeight()
    {
        return this.tileHeight;
    }

    public final Vector2 getViewport()
    {
        return this.viewport;
    }

    public final void setViewportSize(float x, float y)
    {
        this.viewport.set(x, y);
    }

    public final void setSkipHidden(boolean skip)
    {
        this.skipHidden = true;
    }

}
