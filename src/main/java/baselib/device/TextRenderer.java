/*
 * Draws text in the current Graphics font through GameScreen, with optional one-pixel outlining,
 * horizontal centering, right alignment, vertical stacking of lines and width truncation. Widths
 * are measured with the same font used for drawing.
 */
package baselib.device;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer
{
	private static int style = 1;

	private static int outlineColor = 0;

	private static int textColor = 0;

	public static void setStyle(int style_)
	{
		style = style_;
	}

	public static void setTextColor(int color)
	{
		textColor = color;
	}

	public static void setOutlineColor(int color)
	{
		outlineColor = color;
	}

	public static void drawCentered(int y, String text, int dx, int dy)
	{
		int width = textWidth(text);
		// E.g. screen width 240 and text width 60 give x 90, before the dx offset is added.
		int x = (GameScreen.getWidth() - width) >> 1;
		drawText(x + dx, y + dy, text);
	}

	public static void drawCentered(int y, String text)
	{
		drawCentered(y, text, 0, 0);
	}

	public static void drawText(int x, int y, String text)
	{
		Graphics g = GameScreen.getGraphics();

		// Style 2 stamps the text in outlineColor at all eight one-pixel neighbours, then draws it
		// in textColor on top; any other style draws plain text.
		if (style == 2)
		{
			g.setColor(outlineColor);
			GameScreen.drawString(text, x - 1, y - 1);
			GameScreen.drawString(text, x, y - 1);
			GameScreen.drawString(text, x + 1, y - 1);
			GameScreen.drawString(text, x - 1, y);
			GameScreen.drawString(text, x + 1, y);
			GameScreen.drawString(text, x - 1, y + 1);
			GameScreen.drawString(text, x, y + 1);
			GameScreen.drawString(text, x + 1, y + 1);
		}

		g.setColor(textColor);
		GameScreen.drawString(text, x, y);
	}

	public static void drawLines(String[] lines)
	{
		int count = lines.length;
		int lineH = lineHeight() + 1;
		// One spare pixel separates lines, e.g. three lines of font height 12 on a 320-high screen
		// start at (320 - 39) >> 1 = 140.
		int y = (GameScreen.getHeight() - count * lineH) >> 1;
		int i = 0;

		while (i < lines.length)
		{
			drawCentered(y, lines[i]);
			y += lineH;
			i++;
		}
	}

	public static void drawRightAligned(int x, int y, String text)
	{
		int width = textWidth(text);
		drawText(x - width, y, text);
	}

	public static String truncateToWidth(String text, int width)
	{
		// Characters come off the end one at a time until the measured width fits.
		while (textWidth(text) > width)
		{
			text = text.substring(0, text.length() - 1);
		}

		return text;
	}

	public static int textWidth(String text)
	{
		Font font = GameScreen.getGraphics().getFont();
		char[] chars = text.toCharArray();
		return font.charsWidth(chars, 0, text.length());
	}

	public static int lineHeight()
	{
		Font font = GameScreen.getGraphics().getFont();
		return font.getHeight();
	}

}
