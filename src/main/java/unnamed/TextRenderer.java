/*
 * Draws text through GameEngine's shared Graphics, using static color and outline settings that
 * stay in effect until changed. All drawing goes through drawText. In outline mode 2 it first
 * stamps the string in the outline color at the eight surrounding one-pixel offsets, then draws it
 * in the text color. Widths and heights come from whatever font the Graphics currently holds.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
	private static int outlineMode = 1;

	private static int outlineColor = 0x000000;

	private static int textColor = 0x000000;

	public static void setOutlineMode(int mode)
	{
		outlineMode = mode;
	}

	public static void setTextColor(int color)
	{
		textColor = color;
	}

	public static void setOutlineColor(int color)
	{
		outlineColor = color;
	}

	public static void drawCenteredOffset(int y, String text, int xOffset, int yOffset)
	{
		int width = getTextWidth(text);
		// Subtraction binds tighter than the shift, so this is half the free width. On a 240-wide
		// screen with 100-wide text, x = 70 plus xOffset.
		int x = (GameEngine.getWidth() - width >> 1) + xOffset;
		drawText(x, y + yOffset, text);
	}

	public static void drawCentered(int y, String text)
	{
		drawCenteredOffset(y, text, 0, 0);
	}

	public static void drawText(int x, int y, String text)
	{
		Graphics g = GameEngine.getGraphics();

		if (outlineMode == 2)
		{
			g.setColor(outlineColor);
			GameEngine.drawString(text, x - 1, y - 1);
			GameEngine.drawString(text, x, y - 1);
			GameEngine.drawString(text, x + 1, y - 1);
			GameEngine.drawString(text, x - 1, y);
			GameEngine.drawString(text, x + 1, y);
			GameEngine.drawString(text, x - 1, y + 1);
			GameEngine.drawString(text, x, y + 1);
			GameEngine.drawString(text, x + 1, y + 1);
		}

		// The fill is drawn last so it sits on top of the outline copies.
		g.setColor(textColor);
		GameEngine.drawString(text, x, y);
	}

	public static void drawLines(String[] lines)
	{
		int n = lines.length;
		int lineHeight = getLineHeight() + 1;
		// Centres the whole block vertically. For example, a 320-high screen with 3 lines and a
		// 15-pixel font (16 with spacing) starts at (320 - 48) >> 1 = 136.
		int startY = GameEngine.getHeight() - n * lineHeight >> 1;

		for (int i = 0; i < lines.length; i++)
		{
			drawCentered(startY, lines[i]);
			startY += lineHeight;
		}
	}

	public static void drawRightAligned(int x, int y, String text)
	{
		int width = getTextWidth(text);
		drawText(x - width, y, text);
	}

	public static String truncate(String text, int maxWidth)
	{
		String result = text;

		while (getTextWidth(result) > maxWidth)
		{
			// Drops one trailing character per pass and measures again, with no ellipsis added.
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	public static int getTextWidth(String text)
	{
		Graphics g = GameEngine.getGraphics();
		// Measures with the font currently set, so set the font before measuring or the size will
		// not match what is drawn.
		Font font = g.getFont();
		return font.charsWidth(text.toCharArray(), 0, text.length());
	}

	public static int getLineHeight()
	{
		Graphics g = GameEngine.getGraphics();
		Font font = g.getFont();
		return font.getHeight();
	}
}
