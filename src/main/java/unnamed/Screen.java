/*
 * Static layer over one GameCanvas and its Graphics, through which the rest of the program draws
 * and reads keys. initialize must run first, because every other method dereferences the canvas or
 * graphics fields it sets. Each key test calls getKeyStates afresh, so several checks in one frame
 * are separate reads. A separate pending key, stored with a timestamp, lasts until
 * expirePendingKey finds it older than 200 ms or consumeBackKey takes it. setClip copies the clip
 * rectangle into two points so that isRectVisible can test corners against it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import baselib.pixelfilters.PixelFilter;

public final class Screen
{

    private static GameCanvas   canvas;

    private static int          width;

    private static int          height;

    private static Graphics     graphics;

    private static Font         font;

    /**
     * Integer.MAX_VALUE marks that no key is pending; setPendingKey replaces it, and
     * expirePendingKey and consumeBackKey restore it.
     */
    private static int          pendingKey = Integer.MAX_VALUE;

    private static long         keyTime;

    /**
     * Matches the Graphics clip only when the clip is set through setClip or resetClip; a clip set
     * directly on the Graphics leaves these points unchanged.
     */
    private static Point        clipOrigin = new Point();

    private static Point        clipSize   = new Point();

    public static void initialize(GameCanvas canvas, Graphics graphics)
    {
        Screen.canvas = canvas;
        Screen.width = canvas.getWidth();
        Screen.height = canvas.getHeight();
        Screen.graphics = graphics;
        Screen.font = Font.getFont(32, 1, 8);
        Screen.graphics.setFont(Screen.font);
        new PixelFilter();
    }

    public static int getHeight()
    {
        return Screen.height;
    }

    public static int getWidth()
    {
        return Screen.width;
    }

    public static Graphics getGraphics()
    {
        return Screen.graphics;
    }

    public static void drawImage(Image img, int x, int y)
    {
        Screen.graphics.drawImage(img, x, y, 20);
    }

    public static void drawString(String str, int x, int y)
    {
        // Anchor 20 is TOP|LEFT, so x and y give the text's top-left corner.
        Screen.graphics.drawString(str, x, y, 20);
    }

    public static Sprite loadSprite(String resource)
    {
        return loadSpriteWithFlag(resource, false);
    }

    public static Sprite loadSpriteWithFlag(String resource, boolean flag)
    {
        Image img;
        if (flag)
        {
            final String s = resource;
            img = loadImage(resource);
        }
        else
        {
            img = loadImage(resource);
        }
        return new Sprite(img);
    }

    /**
     * On any failure it prints the path and stack trace and returns null instead of throwing, so a
     * caller gets null rather than an exception.
     */
    public static Image loadImage(String resource)
    {
        try
        {
            return Image.createImage(resource);
        }
        catch (Exception e)
        {
            System.err.println(new StringBuffer().append("Failed to load image: ").append(resource).toString());
            e.printStackTrace();
            return null;
        }
    }

    public static int getKeyStates()
    {
        return Screen.canvas.getKeyStates();
    }

    public static boolean isUpPressed()
    {
        // The masks here and in the next methods are the GameCanvas key-state bits UP, DOWN, LEFT,
        // RIGHT, FIRE and GAME_A, so several can be true at once.
        if ((Screen.canvas.getKeyStates() & 2) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isDownPressed()
    {
        if ((Screen.canvas.getKeyStates() & 0x40) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isLeftPressed()
    {
        if ((Screen.canvas.getKeyStates() & 4) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isRightPressed()
    {
        if ((Screen.canvas.getKeyStates() & 0x20) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isFirePressed()
    {
        if ((Screen.canvas.getKeyStates() & 0x100) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isGameAPressed()
    {
        if ((Screen.canvas.getKeyStates() & 0x200) != 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isNoKeyPressed()
    {
        // Any set bit counts, including keys other than the six tested above, so this is true only
        // when getKeyStates reports nothing at all.
        if (Screen.canvas.getKeyStates() == 0)
        {
            return true;
        }
        return false;
    }

    public static void clearScreen(int color)
    {
        Screen.graphics.setColor(color);
        Screen.graphics.fillRect(0, 0, Screen.width, Screen.height);
    }

    public static void flushGraphics()
    {
        Screen.canvas.flushGraphics();
    }

    public static void sleep(long millis)
    {
        try
        {
            // An interrupt ends the pause early without any signal to the caller.
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
        }
    }

    public static void setPendingKey(int key)
    {
        Screen.pendingKey = key;
        // The timestamp is what expirePendingKey measures against, so each new key restarts the
        // 200 ms lifetime.
        Screen.keyTime = System.currentTimeMillis();
    }

    public static int getPendingKey()
    {
        return Screen.pendingKey;
    }

    public static void expirePendingKey()
    {
        // The test is strictly greater: a key set at t=1000 still survives a check at t=1200 and
        // is cleared at t=1201. Nothing expires unless this method is called.
        if (System.currentTimeMillis() - Screen.keyTime > 200L)
        {
            Screen.pendingKey = Integer.MAX_VALUE;
        }
    }

    public static boolean consumeBackKey(int key)
    {
        // Only a pending -6 is consumed, and it is cleared so the same press is not reported
        // twice; any other pending value stays in place.
        if (Screen.pendingKey == -6)
        {
            Screen.pendingKey = Integer.MAX_VALUE;
            return true;
        }
        return false;
    }

    public static void resetFont()
    {
        Screen.graphics.setFont(Screen.font);
    }

    public static void setClip(int x, int y, int w, int h)
    {
        Screen.graphics.setClip(x, y, w, h);
        Screen.clipOrigin.set(x, y);
        Screen.clipSize.set(w, h);
    }

    public static void resetClip()
    {
        setClip(0, 0, Screen.width, Screen.height);
    }

    private static boolean containsPoint(int x, int y)
    {
        // Both edges are inclusive, so with a clip at 0 and width 176, x = 176 also counts as
        // inside.
        if (x >= Screen.clipOrigin.x && x <= Screen.clipOrigin.x + Screen.clipSize.x && y >= Screen.clipOrigin.y && y <= Screen.clipOrigin.y + Screen.clipSize.y)
        {
            return true;
        }
        return false;
    }

    public static boolean isRectVisible(int x, int y, int w, int h)
    {
        // Tests the corners of a fixed 16 by 16 square at (x, y). Any one corner inside the
        // recorded clip makes the square visible.
        if (containsPoint(x, y) || containsPoint(x + 16, y) || containsPoint(x + 16, y + 16) || containsPoint(x, y + 16))
        {
            return true;
        }
        return false;
    }

    public static Point getClipSize()
    {
        // Returns the stored point itself, so a caller that changes it also changes what
        // containsPoint tests.
        return Screen.clipSize;
    }

    public static boolean resourceExists(String path)
    {
        if (Renderer.hasResource(path))
        {
            return true;
        }
        return false;
    }

}
