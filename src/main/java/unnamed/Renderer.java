/*
 * Static drawing, image, resource and input helpers bound to one GameCanvas and its Graphics by
 * setup, which must run before any draw, flush or key query. Key queries OR the canvas key states
 * with touch-emulated flags from flagKeyPressed, and those flags stay visible until the first
 * query made more than 200 ms after they were set. A separate slot holds the last released key
 * code, with Integer.MAX_VALUE meaning none, and expirePendingKey clears it 200 ms after it was
 * set.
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

// Static helpers for drawing, image loading and key input on the game canvas
public final class Renderer 
{
    private static GameCanvas canvas;
    private static int width;
    private static int height;
    private static Graphics graphics;
    private static Font font;
    
    /**
     * Integer.MAX_VALUE is the no-key value that callers compare against.
     */
    private static int pendingKeyCode = Integer.MAX_VALUE;
    private static long pendingKeyTime;
    private static Point backLayer = new Point();
    private static Point frontLayer = new Point();
    
    /**
     * Holds GameCanvas key-state bits so they can be ORed with the real key states.
     */
    private static int keyFlags = 0;
    private static long keyTime = System.currentTimeMillis();
    
    public static void setup(GameCanvas gameCanvas, Graphics g)
    {
        Renderer.canvas = gameCanvas;
        
        width = gameCanvas.getWidth();
        height = gameCanvas.getHeight();
        
        graphics = g;

        // Setup Font
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The small bold font is kept so restoreFont can put it back after other code changes the
        // font.
        graphics.setFont(font);
        
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
        
        new PixelFilter();
    }
    
    public final static int getHeight()
    {
        return height;
    }
    
    public final static int getWidth()
    {
        return width;
    }

    public final static Graphics getGraphics()
    {
        return graphics;
    }

    public final static void drawImage(Image image, int x, int y) 
    {
        graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }
    
    public final static void drawString(String string, int x, int y)
    {
        graphics.drawString(string, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public final static Sprite loadSprite(String filePath) 
    {
        return createSprite(filePath);
    }
 
    public final static Sprite createSprite(String filePath) 
    {
        return new Sprite(Renderer.loadImage(filePath));
    }
    
    public final static Image loadImage(String filePath) 
    {
        // Returns null when loading fails; a Sprite built from that null throws
        // NullPointerException.
        Image image = null;
        try 
        {
            image = Image.createImage(filePath);
        } 
        catch (Exception e) 
        {
            System.err.println("Failed to load image: " + filePath);
            e.printStackTrace();
        }
        return image;
    }
  
    /**
     * flagKeyPressed()
     * This helper function allows to flag an emulated key press using touch screen.
     */
    public static void flagKeyPressed()
    {
         keyFlags |= GameCanvas.FIRE_PRESSED;
         keyTime = System.currentTimeMillis();
    }
    
    /**
     * consumeKeyFlags()
     * This helper function allows to read flagged emulated key events resulting from
     * touch screen input and reset them at the same time.
     */
    private static int consumeKeyFlags()
    {
        // The flags are read before any reset, so the query that clears them still reports them.
        // For example, fire flagged at t=0 is reported at t=150 and at t=250, where it is also
        // cleared; a query at t=260 returns 0.
        int keyFlags = Renderer.keyFlags;
        
        if (System.currentTimeMillis() - keyTime > 200) 
        {
            Renderer.keyFlags = 0;
            keyTime = System.currentTimeMillis();
        }
        return keyFlags;
    }
    
    public static void centerSprite(Sprite sprite) 
    {
        // Two calls: the first centres x and keeps y, the second keeps the new x and centres y.
        // For example, width 240 and sprite width 40 give (240-40)>>1 = 100.
        sprite.setPosition(
            (width - sprite.getWidth()) >> 1,
            sprite.getY()
        );
        sprite.setPosition(
            sprite.getX(),
            (height - sprite.getHeight()) >> 1
        );
    }
    
    public static int getKeyStates() 
    {
        // GameCanvas.getKeyStates clears its latched presses on each call, so every query here and
        // in the isXPressed helpers consumes them.
        return (canvas.getKeyStates() | consumeKeyFlags());
    }
    
    public static boolean isUpPressed()
    {
       if (((canvas.getKeyStates() | consumeKeyFlags()) & GameCanvas.UP_PRESSED) != 0) 
       {
           return true;
       }
       return false;
    }

    public static boolean isDownPressed()
    {
       if (((canvas.getKeyStates() | consumeKeyFlags()) & GameCanvas.DOWN_PRESSED) != 0) 
       {
           return true;
       }
       return false;
    }

    public static boolean isLeftPressed()
    {
       if (((canvas.getKeyStates() | consumeKeyFlags()) & GameCanvas.LEFT_PRESSED) != 0) 
       {
           return true;
       }
       return false;
    }
    
    public static boolean isRightPressed()
    {
       if (((canvas.getKeyStates() | consumeKeyFlags()) & GameCanvas.RIGHT_PRESSED) != 0) 
       {
           return true;
       }
       return false;
    }

    public static boolean isFirePressed()
    {
       if (((canvas.getKeyStates() | consumeKeyFlags()) & GameCanvas.FIRE_PRESSED) != 0) 
       {
           return true;
       }
       return false;
    }

    public static boolean isGameAPressed()
    {
       if (((canvas.getKeyStates() | consumeKeyFlags()) & GameCanvas.GAME_A_PRESSED) != 0) 
       {
           return true;
       }
       return false;
    }

    public static boolean isGameBPressed()
    {
       if (((canvas.getKeyStates() | consumeKeyFlags()) & GameCanvas.GAME_B_PRESSED) != 0) 
       {
           return true;
       }
       return false;
    }
    
    public static boolean noKeysPressed()
    {
       // Touch-emulated flags count too, so a recent flagKeyPressed makes this false.
       if (getKeyStates() == 0) 
       {
           return true;
       }
       return false; // Keys are pressed
    }

    public final static void clearScreen() 
    {
        // Fills the whole canvas in black and leaves the colour set to black.
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, width, height);
    }
    
    public final static void flushScreen() 
    {
        canvas.flushGraphics();
    }
    
    public final static void flushRegion(int left, int regionWidth) 
    {
        // Arguments follow flushGraphics(x, y, width, height), so left is the left edge, 50
        // the top and regionWidth the width; the height is always 150.
        canvas.flushGraphics(left, 50, regionWidth, 100+50);
    }
    
    public final static void sleep(long millis) 
    {
        try 
        {
            // An interrupt is ignored, so the sleep may end early.
            Thread.sleep(millis);
        } 
        catch (InterruptedException e) 
        {
            // Do nothing
        }
    }
    
    public final static void printHeap() 
    {
        long heapFree = Runtime.getRuntime().freeMemory();
        
        System.out.println("HEAP "+heapFree);
    }
    
    /**
     * Throws IOException unless one read call fills exactly size bytes.
     */
    public final static byte[] readResource(String filePath, int size) throws IOException
    {
        // Paths resolve against java.lang.Object's class; a path starting with "/" is taken from
        // the root. A missing resource yields null, and the read below then throws
        // NullPointerException.
        InputStream is = new Object().getClass().getResourceAsStream(filePath);
        byte[] data = new byte[size];
        // A resource longer than size still passes, since only size bytes are requested.
        int bytesRead = is.read(data);
        is.close();
        if (bytesRead != data.length) 
        {
            throw new IOException("Failed to read exact num of bytes");
        }
        return data;
    }
    
    public final static Image getImage(String filePath)
    {
        return Renderer.loadImage(filePath);
    }

    public final static void setPendingKey(int keyCode)
    {
        pendingKeyCode = keyCode;
        // The timestamp lets expirePendingKey drop the key later.
        pendingKeyTime = System.currentTimeMillis();        
    }
    
    public final static int getPendingKey()
    {
        return pendingKeyCode;
    }
    
    public final static void expirePendingKey()
    {
        // For example, a key set at t=1000 survives a call at t=1150 and is cleared by a call at
        // t=1250.
        if (System.currentTimeMillis() - pendingKeyTime > 200)
        {
            pendingKeyCode = Integer.MAX_VALUE;
        }
    }

    public final static void restoreFont()
    {
        graphics.setFont(font);
    }

    public final static void drawLayers()
    {
        int viewportWidth = width;
        int viewportHeight = height;
        
        int clipWidth;
        int viewportStartY = 0;
        clipWidth = viewportWidth;
        
        // CLIP
        graphics.setClip(0, viewportStartY, clipWidth, viewportHeight);
        
        // The clip covers the whole canvas from y 0; backLayer receives its top-left corner and
        // frontLayer its width and height.
        backLayer.set(0, viewportStartY);
        frontLayer.set(clipWidth, viewportHeight);
    }
    
    public final static boolean hasResource(String filePath)
    {
        // Only checks that the stream exists; it is closed unread.
        InputStream is = new Object().getClass().getResourceAsStream(filePath);
        if (is != null) 
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
            }
            // A failure to close is ignored; the resource still counts as present.
            return true;
        }
        
        return false;
    }
}
