/*
 * Draws text through Screen's graphics with optional eight-way outlining, centring or right
 * alignment, measured with the graphics' current font. Style and both colours are static and
 * shared by every later draw call, so callers set them before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil
{
	/**
	 * Only style 2 adds the outline; any other value draws plain text.
	 */
	private static int style = 1;
	private static int outlineColor = 0;
	private static int textColor = 0;

	public static void setStyle(int newStyle)
	{
		style = newStyle;
	}

	public static void setTextColor(int color)
	{
		textColor = color;
	}

	public static void setOutlineColor(int color)
	{
		outlineColor = color;
	}

	public static void drawCentered(int y, String text, int offsetX, int offsetY)
	{
		int width = textWidth(text);
		// Subtraction binds before the shift, so this halves the free space: a 176-pixel screen
		// and 60-pixel text give 58.
		int x = Screen.getWidth() - width >> 1;
		drawOutlined(x + offsetX, y + offsetY, text);
	}

	public static void drawCentered(int y, String text)
	{
		drawCentered(y, text, 0, 0);
	}

	public static void drawOutlined(int x, int y, String text)
	{
		Graphics graphics = Screen.getGraphics();
		// style 2 draws the text over an outline in all eight directions
		if(style == 2)
		{
			graphics.setColor(outlineColor);
			Screen.drawString(text, x - 1, y - 1);
			Screen.drawString(text, x, y - 1);
			Screen.drawString(text, x + 1, y - 1);
			Screen.drawString(text, x - 1, y);
			Screen.drawString(text, x + 1, y);
			Screen.drawString(text, x - 1, y + 1);
			Screen.drawString(text, x, y + 1);
			Screen.drawString(text, x + 1, y + 1);
		}
		// The main colour is set after the outline passes so the text sits on top.
		graphics.setColor(textColor);
		Screen.drawString(text, x, y);
	}

	public static void drawLines(String[] lines)
	{
		int count = lines.length;
		int fontHeight = getFontHeight();
		int lineHeight = fontHeight + 1;
		// Centres the whole block: three lines with a 12-pixel font take 39 pixels, so a 208-pixel
		// screen starts at (208-39)>>1 = 84.
		int y = Screen.getHeight() - count * lineHeight >> 1;

		for(int i = 0; i < lines.length; ++i)
		{
			String line = lines[i];
			drawCentered(y, line, 0, 0);
			y += lineHeight;
		}
	}

	public static void drawRightAligned(int x, int y, String text)
	{
		int width = textWidth(text);
		drawOutlined(x - width, y, text);
	}

	public static String trimToWidth(String text, int maxWidth)
	{
		// Drops one trailing character per pass until the text fits; maxWidth must not be
		// negative, or an empty string reaches substring(0, -1) and throws.
		for(; textWidth(text) > maxWidth; text = text.substring(0, text.length() - 1))
		{
			;
		}
		return text;
	}

	public static int textWidth(String text)
	{
		Graphics graphics = Screen.getGraphics();
		Font font = graphics.getFont();
		return font.charsWidth(text.toCharArray(), 0, text.length());
	}

	public static int getFontHeight()
	{
		Graphics graphics = Screen.getGraphics();
		Font font = graphics.getFont();
		return font.getHeight();
	}
}
