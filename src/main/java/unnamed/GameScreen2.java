/*
 * Holds one GameCanvas and its Graphics in static fields, and routes drawing, image loading, key
 * polling and clipping through them for every caller. init must run before any other method,
 * because the other calls that draw or poll keys use the canvas or graphics it stores. A key can
 * be parked as a pending key, which lapses after 200 ms unless it is consumed first. setClip keeps
 * a copy of the clip rectangle so that inClip and intersectsRect can test points without asking
 * Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import baselib.pixelfilters.PixelFilter;

public class GameScreen2
{
    private static GameCanvas canvas;
    private static int width;
    private static int height;
    private static Graphics graphics;
    private static Font font;
    private static PixelFilter scene;
    /**
     * Integer.MAX_VALUE stands for "no pending key"; expirePendingKey and consumeKey reset the
     * field to it.
     */
    private static int pendingKey = Integer.MAX_VALUE;
    private static long keyTime;
    /**
     * These stay at zero size until setClip or resetClip runs, so until then inClip accepts only
     * the point (0, 0).
     */
    private static Point2 clipOrigin = new Point2();
    private static Point2 clipSize = new Point2();

    public static void init(final GameCanvas context, final Graphics g) {
        GameScreen2.canvas = context;
        GameScreen2.width = context.getWidth();
        GameScreen2.height = context.getHeight();
        GameScreen2.graphics = g;
        // The constants 32, 1, 8 are FACE_MONOSPACE, STYLE_BOLD and SIZE_SMALL; restoreFont puts
        // this font back after other code changes it.
        GameScreen2.font = Font.getFont(32, 1, 8);
        GameScreen2.graphics.setFont(GameScreen2.font);
        GameScreen2.scene = new PixelFilter();
    }

    public static int getHeight() {
        return GameScreen2.height;
    }

    public static int getWidth() {
        return GameScreen2.width;
    }

    public static Graphics getGraphics() {
        return GameScreen2.graphics;
    }

    public static void drawImage(final Image source, final int x, final int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the top-left corner, and
        // drawString uses the same anchor.
        GameScreen2.graphics.drawImage(source, x, y, 20);
    }

    public static void drawString(final String text, final int x, final int y) {
        GameScreen2.graphics.drawString(text, x, y, 20);
    }

    public static Sprite loadSprite(final String path) {
        return loadSprite(path, false);
    }

    public static Sprite loadSprite(final String path, final boolean mutableCopy) {
        // Both branches end in Image.createImage(path), because loadImageForDraw only calls
        // loadImage; a failed load gives null, and the Sprite constructor then throws
        // NullPointerException.
        final Image sourceImage = mutableCopy ? loadImageForDraw(path) : loadImage(path);
        return new Sprite(sourceImage);
    }

    public static Image loadImage(final String path) {
        // Any exception is logged with the path and a stack trace, and null is returned, so
        // callers must handle a null image.
        try {
            return Image.createImage(path);
        }
        catch (Exception e) {
            System.err.println("Failed to load image: " + path);
            e.printStackTrace();
            return null;
        }
    }

    public static int getKeyStates() {
        return GameScreen2.canvas.getKeyStates();
    }

    /**
     * The masks are the GameCanvas *_PRESSED bits: 0x2 UP, 0x40 DOWN, 0x4 LEFT, 0x20 RIGHT, 0x100
     * FIRE and 0x200 GAME_A. Each call polls the canvas afresh.
     */
    public static boolean isUp() {
        return (GameScreen2.canvas.getKeyStates() & 0x2) != 0x0;
    }

    public static boolean isDown() {
        return (GameScreen2.canvas.getKeyStates() & 0x40) != 0x0;
    }

    public static boolean isLeft() {
        return (GameScreen2.canvas.getKeyStates() & 0x4) != 0x0;
    }

    public static boolean isRight() {
        return (GameScreen2.canvas.getKeyStates() & 0x20) != 0x0;
    }

    public static boolean isFire() {
        return (GameScreen2.canvas.getKeyStates() & 0x100) != 0x0;
    }

    public static boolean isGameA() {
        return (GameScreen2.canvas.getKeyStates() & 0x200) != 0x0;
    }

    public static boolean noKeysPressed() {
        return getKeyStates() == 0;
    }

    public static void clearScreen(final int color) {
        GameScreen2.graphics.setColor(color);
        GameScreen2.graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    public static void flush() {
        GameScreen2.canvas.flushGraphics();
    }

    public static void sleep(final long millis) {
        // An interrupt ends the sleep early and is swallowed, so the caller cannot tell that the
        // delay was cut short.
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {}
    }

    public static Image loadImageForDraw(final String path) {
        return loadImage(path);
    }

    /**
     * Records the time as well, so that expirePendingKey can drop the key once it is 200 ms old.
     */
    public static void setPendingKey(final int keyState) {
        GameScreen2.pendingKey = keyState;
        GameScreen2.keyTime = System.currentTimeMillis();
    }

    public static int getPendingKey() {
        return GameScreen2.pendingKey;
    }

    public static void expirePendingKey() {
        // The key is cleared only after more than 200 ms, so at exactly 200 ms it is kept; the
        // method must be called regularly, because nothing else ages the key.
        if (System.currentTimeMillis() - GameScreen2.keyTime > 200L) {
            GameScreen2.pendingKey = Integer.MAX_VALUE;
        }
    }

    /**
     * Returns true at most once per pending key: a match resets the field, so a second call with
     * the same key returns false.
     */
    public static boolean consumeKey(final int requiredKey) {
        if (GameScreen2.pendingKey == requiredKey) {
            GameScreen2.pendingKey = Integer.MAX_VALUE;
            return true;
        }
        return false;
    }

    public static void restoreFont() {
        GameScreen2.graphics.setFont(GameScreen2.font);
    }

    /**
     * A clip set directly on getGraphics() skips this copy, and inClip then tests the old
     * rectangle.
     */
    public static void setClip(final int x, final int y, final int width, final int height) {
        GameScreen2.graphics.setClip(x, y, width, height);
        GameScreen2.clipOrigin.set(x, y);
        GameScreen2.clipSize.set(width, height);
    }

    public static void resetClip() {
        setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Both edges are inclusive: with a clip of (0, 0, 240, 320), x = 240 passes although it lies
     * one column past the clipped area.
     */
    public static boolean inClip(final int x, final int y) {
        return x >= GameScreen2.clipOrigin.x && x <= GameScreen2.clipOrigin.x + GameScreen2.clipSize.x && y >= GameScreen2.clipOrigin.y && y <= GameScreen2.clipOrigin.y + GameScreen2.clipSize.y;
    }

    /**
     * Only the four corners are tested, so a rectangle that fully covers the clip, with every
     * corner outside it, returns false.
     */
    public static boolean intersectsRect(final int x, final int y, final int w, final int h) {
        return inClip(x, y) || inClip(x + w, y) || inClip(x + w, y + h) || inClip(x, y + h);
    }

    /**
     * Returns the stored Point2 itself, so changing it changes what inClip tests without touching
     * the Graphics clip.
     */
    public static Point2 getClipSize() {
        return GameScreen2.clipSize;
    }

    public static boolean resourceExists(final String path) {
        return Renderer.hasResource(path);
    }
}
