/*
 * Wraps one GameCanvas and its Graphics as static state, so game code can draw, load images and
 * resources, center sprites, poll keys and manage the clip without passing the canvas around. init
 * must run first, since every drawing, key and size method reads the fields it sets. Key input
 * comes two ways: polled states read straight from the canvas, and a single pending key code that
 * is set from elsewhere, consumed by matching it, and lapses after a short time.
 */
package baselib.device;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import baselib.pixelfilters.PixelFilter;
import baselib.vecmath.Point;

public class GameScreen
{
	private static GameCanvas canvas;

	private static int width;

	private static int height;

	private static Graphics graphics;

	private static Font font;

	private static PixelFilter filter;

	/**
	 * Integer.MAX_VALUE marks that no key is pending; consumePendingKey and expirePendingKey both
	 * reset it to this value.
	 */
	private static int pendingKey = Integer.MAX_VALUE;

	private static long pendingKeyTime = 0L;

	/**
	 * clipOffset and clipSize mirror the last rectangle passed to setClip.
	 */
	private static Point clipOffset = new Point();

	private static Point clipSize = new Point();

	public static void init(GameCanvas canvas_, Graphics graphics_)
	{
		canvas = canvas_;
		width = canvas.getWidth();
		height = canvas.getHeight();
		graphics = graphics_;
		// The font is kept so that resetFont can put it back after other code changes the Graphics
		// font.
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		graphics.setFont(font);
		filter = new PixelFilter();
	}

	public static int getHeight()
	{
		return height;
	}

	public static int getWidth()
	{
		return width;
	}

	public static Graphics getGraphics()
	{
		return graphics;
	}

	public static void drawImage(Image img, int x, int y)
	{
		graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawString(String string, int x, int y)
	{
		graphics.drawString(string, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static Sprite loadSprite(String path_)
	{
		return loadSprite(path_, false);
	}

	public static Sprite loadSprite(String path_, boolean alpha)
	{
		// Both branches end in loadImage, since loadImageAlt only delegates to it.
		Image frames = alpha ? loadImageAlt(path_) : loadImage(path_);
		return new Sprite(frames);
	}

	public static Image loadImage(String path_)
	{
		Image image;
		image = null;

		try
		{
			image = Image.createImage(path_);
		}
		catch (Exception ex)
		{
			// A failure is logged and null is returned instead of an exception being thrown.
			System.err.println("Failed to load image: " + path_);

			ex.printStackTrace();
		}

		return image;

	}

	public static void centerHorizontally(Sprite sprite)
	{
		// The arithmetic shift halves the free space, e.g. screen width 240 and sprite width 40
		// give x 100; a sprite wider than the screen gets a negative x.
		int x = (getWidth() - sprite.getWidth()) >> 1;
		int y = sprite.getY();
		sprite.setPosition(x, y);
	}

	public static void centerVertically(Sprite sprite)
	{
		int x = sprite.getX();
		int y = (getHeight() - sprite.getHeight()) >> 1;
		sprite.setPosition(x, y);
	}

	public static void centerSprite(Sprite sprite)
	{
		centerHorizontally(sprite);
		centerVertically(sprite);
	}

	public static int getKeyStates()
	{
		return canvas.getKeyStates();
	}

	public static boolean isUpPressed()
	{
		return (canvas.getKeyStates() & GameCanvas.UP_PRESSED) != 0;
	}

	public static boolean isDownPressed()
	{
		return (canvas.getKeyStates() & GameCanvas.DOWN_PRESSED) != 0;
	}

	public static boolean isLeftPressed()
	{
		return (canvas.getKeyStates() & GameCanvas.LEFT_PRESSED) != 0;
	}

	public static boolean isRightPressed()
	{
		return (canvas.getKeyStates() & GameCanvas.RIGHT_PRESSED) != 0;
	}

	public static boolean isGameAPressed()
	{
		return (canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0;
	}

	public static boolean isGameBPressed()
	{
		return (canvas.getKeyStates() & GameCanvas.GAME_A_PRESSED) != 0;
	}

	public static boolean noKeysPressed()
	{
		return getKeyStates() == 0;
	}

	public static void clearScreen(int col)
	{
		// The colour stays set afterwards, so later draws use col until it is changed.
		graphics.setColor(col);
		graphics.fillRect(0, 0, getWidth(), getHeight());
	}

	public static void flushGraphics()
	{
		canvas.flushGraphics();
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException ex)
		{
		}
	}

	public static void printHeap()
	{
		long free = Runtime.getRuntime().freeMemory();
		System.out.println("HEAP " + free);
	}

	public static byte[] readBytes(String resName, int length)
		throws IOException
	{
		// Resolving through Object's class means a name without a leading slash is looked up under
		// the java/lang package path.
		InputStream is = new Object().getClass().getResourceAsStream(resName);
		byte[] buffer = new byte[length];

		// A single read returning any count other than length fails the call.
		try
		{
			if (is.read(buffer) != length)
				throw new IOException("Failed to read exact num of bytes");
		}
		finally
		{
			is.close();
		}

		return buffer;
	}

	public static Image loadImageAlt(String path)
	{
		return loadImage(path);
	}

	public static void setPendingKey(int keyCode)
	{
		pendingKey = keyCode;
		
		// The time is stamped so that expirePendingKey can measure the key's age.
		pendingKeyTime = System.currentTimeMillis();
	}

	public static int getPendingKey()
	{
		return pendingKey;
	}

	public static boolean consumePendingKey(int code)
	{
		// A non-matching code leaves the pending key in place for another consumer.
		boolean consumed = pendingKey == code;

		if (consumed)
		{
			pendingKey = Integer.MAX_VALUE;
		}

		return consumed;
	}

	public static void expirePendingKey()
	{
		long now = System.currentTimeMillis();

		// The key lapses only after more than 200 ms, e.g. a key set at 1000 survives a check at
		// 1150 but is cleared at 1201.
		if (now - pendingKeyTime > 200L)
		{
			pendingKey = Integer.MAX_VALUE;
		}
	}

	public static void resetFont()
	{
		graphics.setFont(font);
	}

	public static void setClip(int x, int y, int width, int height)
	{
		graphics.setClip(x, y, width, height);
		clipOffset.set(x, y);
		clipSize.set(width, height);
	}

	public static void resetClip()
	{
		// Uses the size captured by init, so the clip covers the full canvas.
		setClip(0, 0, getWidth(), getHeight());
	}

	public static boolean resourceExists(String path)
	{
		InputStream in = new Object().getClass().getResourceAsStream(path);

		// Reports only whether the resource stream could be opened; an opened one is closed.
		if (in == null)
		{
			return false;
		}

		try
		{
			in.close();
		}
		catch (IOException e)
		{
		}

		return true;
	}

}
