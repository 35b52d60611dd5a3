/*
 * Holds one GameCanvas and its Graphics in static fields and gives the rest of the program
 * drawing, key-state, image and resource helpers on top of them. init must run before any other
 * call, because every helper reads the stored canvas, size or graphics. A separate static slot
 * keeps a single pending integer that either expires 200 ms after it is set or is taken once by
 * consumePending.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import baselib.pixelfilters.PixelFilter;

public final class GameEngine 
{
    private static GameCanvas canvas;
    private static int width;
    private static int height;
    
    // used for all drawing: images, strings etc.
    private static Graphics graphics;
    
    private static Font font;
    
    /**
     * Integer.MAX_VALUE marks the slot as empty; consumePending and expirePending both reset it to
     * this value.
     */
    private static int pendingValue = Integer.MAX_VALUE;
    private static long pendingSetTime;
    
    /**
     * Record the last clip rectangle set through setClip.
     */
    private static GridPoint clipOffset = new GridPoint();
    private static GridPoint clipSize  = new GridPoint();

    public static void init(GameCanvas canvas, Graphics g)
    {
        GameEngine.canvas = canvas;
        // The size is read once here, so later size queries return the values seen at init.
        GameEngine.width = canvas.getWidth();
        GameEngine.height = canvas.getHeight();
        GameEngine.graphics = g;
        // This font is kept so that resetFont can restore it after other code changes the font on
        // the shared Graphics.
        GameEngine.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(GameEngine.font);
        
        new PixelFilter();
    }

    public static int getHeight()
    {
        return GameEngine.height;
    }

    public static int getWidth()
    {
        return GameEngine.width;
    }
    
    public static Graphics getGraphics ()
    {
        return GameEngine.graphics;
    }

    public static void drawImage(final Image image, int x, int y)
    {
        graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public static void drawString(final String str, int x, int y)
    {
        graphics.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public static Sprite loadSprite(final String imagePath)
    {
        return loadSprite(imagePath, false);
    }

    public static Sprite loadSprite(final String imagePath, final boolean show)
    {
        // Both branches end in loadImageOrNull.
        return new Sprite(show ? loadImage(imagePath) : GameEngine.loadImageOrNull(imagePath));
    }

    /**
     * Any failure, not only a missing file, is logged with the path and turned into a null return,
     * so callers must check for null.
     */
    public static Image loadImageOrNull(final String imagePath) 
    {
        final Image image;
        
        try {
            image = Image.createImage(imagePath);
        }
        catch (Exception e) {
            System.err.println (new StringBuffer().append("Failed to load image: ").append (imagePath) .toString ());
            e.printStackTrace();
            
            return null;
        }
        
        return image;
    }

    private static void centerHorizontally(final Sprite sprite)
    {
        // The shift halves the free space: a 240-wide screen and a 100-wide sprite put x at 70.
        // The sprite's y is kept.
        sprite.setPosition((GameEngine.width - sprite.getWidth()) >> 1, sprite.getY());
    }

    private static void centerVertically(final Sprite sprite)
    {
        sprite.setPosition(sprite.getX(), (GameEngine.height - sprite.getHeight()) >> 1);
    }

    public static void centerSprite(final Sprite sprite)
    {
        GameEngine.centerHorizontally(sprite);
        centerVertically(sprite);
    }

    /**
     * GameCanvas latches key presses between queries, so each helper below makes its own query and
     * two helpers called in a row may see different states.
     */
    public static int getKeyStates()
    {
        return GameEngine.canvas.getKeyStates();
    }
    
    public static boolean isUpPressed()
    {
        if ((GameEngine.getKeyStates() & GameCanvas.UP_PRESSED) != 0)
            return true;
        
        return false;
    }

    public static boolean isDownPressed() 
    {
        if ((GameEngine.getKeyStates() & GameCanvas.DOWN_PRESSED) != 0)
            return true;

        return false;
    }

    public static boolean isLeftPressed()
    {
        if ((GameEngine.getKeyStates() & GameCanvas.LEFT_PRESSED) != 0)
            return true;
        
        return false;
    }

    public static boolean isRightPressed()
    {
        if ((GameEngine.getKeyStates() & GameCanvas.RIGHT_PRESSED) != 0)
            return true;
        
        return false;
    }
    
    public static boolean isFirePressed()
    {
        if ((GameEngine.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0)
            return true;
        
        return false;
    }
    
    public static boolean isGameAPressed()
    {
        if ((GameEngine.getKeyStates() & GameCanvas.GAME_A_PRESSED) != 0)
            return true;
        
        return false;
    }
    
    
 
    public static boolean noKeysPressed()
    {
    	// Only the game-action bits that getKeyStates reports are counted; true means none of them
    	// is set.
    	if (getKeyStates() == 0)
        {
        	return true;
        }
    	return false;
    }

    public static void fillScreen(final int color)
    {
        graphics.setColor(color);
        graphics.fillRect(0, 0, GameEngine.getWidth(), GameEngine.getHeight());
    }

    public static void flushGraphics()
    {
        GameEngine.canvas.flushGraphics();
    }
    
    public static void sleep(long ms)
    {
        try {
            // An interruption simply ends the sleep early; it is not reported to the caller.
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {
        }
    }
    
    public static void printFreeMemory()
    {
        System.out.println(new StringBuffer().append("HEAP ").append(Runtime.getRuntime().freeMemory()).toString());
    }
    
    /**
     * The caller must know the exact size: the data is taken from a single read call, and any
     * other count, shorter or longer, throws IOException.
     */
    public static byte[] readResourceBytes(final String resourcePath, final int length)
        throws IOException
    {
        final InputStream stream = new Object().getClass().getResourceAsStream(resourcePath);
        
        final byte[] data = new byte[length];
        int bytesRead;
        bytesRead = stream.read(data);
        stream.close();
        if (bytesRead != length)
            throw new IOException("Failed to read exact num of bytes");
        
        return data;
    }
    
    public static Image loadImage(final String imagePath)
    {
        return GameEngine.loadImageOrNull(imagePath);
    }
    
    public static void setPendingValue(final int value)
    {
        // Each new value restarts the 200 ms window used by expirePending.
        GameEngine.pendingValue = value;
        GameEngine.pendingSetTime = System.currentTimeMillis();
    }
    
    public static int getPendingValue()
    {
        return GameEngine.pendingValue;
    }
    
    public static void expirePending()
    {
        // For example, a value set at time 0 and still present when this runs at 250 ms is
        // cleared, while one checked at 150 ms is kept.
        if (System.currentTimeMillis() - GameEngine.pendingSetTime > 200L)
            GameEngine.pendingValue = Integer.MAX_VALUE;
    }
    
    /**
     * Returns true at most once per set value: a match empties the slot, so a second call with the
     * same value returns false.
     */
    public static boolean consumePending(final int value)
    {
        if (GameEngine.pendingValue == value)
        {
            GameEngine.pendingValue = Integer.MAX_VALUE;
            return true;
        }
        
        return false;
    }
    
    public static void resetFont()
    {
        graphics.setFont(GameEngine.font);
    }
    
    private static void setClip(int x, int y, final int width, final int height)
    {
        graphics.setClip(x, y, width, height);
        GameEngine.clipOffset.set(x, y);
        GameEngine.clipSize.set(width, height);
    }
    
    public static void resetClip()
    {
        GameEngine.setClip(0, 0, GameEngine.getWidth(), GameEngine.getHeight());
    }
    
    /**
     * Only checks that a stream can be opened; nothing is read from it.
     */
    public static boolean resourceExists(final String resourcePath)
    {
        final InputStream stream;
        if ((stream = new Object().getClass().getResourceAsStream(resourcePath)) != null)
            return true;
        
        return false;
    }
}
