/*
 * Draws text through Renderer using a static style, outline color and text color, so callers set
 * these first and every later draw uses them. The positioning helpers work out x from the current
 * font's width (centered or right-aligned) or y from its line height. All of them then go through
 * drawText. truncate trims text from the end until it fits a pixel width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Utility for rendering styled text (outlined, centered, right-aligned, etc.).
 */
public final class CreditsScreen {
	/**
	 * A value of 2 turns on the outline; any other value draws plain text.
	 */
	private static int style = 1;
	private static int outlineColor = 0x0;
	private static int textColor = 0x0;

	public static void setStyle(int style) {
		CreditsScreen.style = style;
	}

	public static void setTextColor(int color) {
		textColor = color;
	}

	/** Set the outline color to its preset value. */
	public static void resetOutlineColor() {
		outlineColor = 0x3b6c15;
	}

	/** Draw text centered horizontally on screen. */
	public static void drawCentered(int y, String text) {
		// Half of the spare width. On a 240-pixel screen, 100-pixel text starts at x = 70.
		int x = (Renderer.getWidth() - textWidth(text)) >> 1;
		drawText(x, y, text);
	}

	/** Draw text at the given position with current style. */
	public static void drawText(int x, int y, String text) {
		Graphics g = Renderer.getGraphics();

		// Style 2 draws an outline around the text
		if (style == 2) {
			// Eight copies offset by one pixel in the outline color form a border. The main text
			// is drawn last so it sits on top.
			g.setColor(outlineColor);
			Renderer.drawString(text, x - 1, y - 1);
			Renderer.drawString(text, x, y - 1);
			Renderer.drawString(text, x + 1, y - 1);
			Renderer.drawString(text, x - 1, y);
			Renderer.drawString(text, x + 1, y);
			Renderer.drawString(text, x - 1, y + 1);
			Renderer.drawString(text, x, y + 1);
			Renderer.drawString(text, x + 1, y + 1);
		}

		g.setColor(textColor);
		Renderer.drawString(text, x, y);
	}

	/** Draw multiple lines of text centered vertically on screen. */
	public static void drawLines(String[] lines) {
		int totalHeight = lines.length;
		// Adds one pixel of spacing between lines.
		int lineHeight = getLineHeight() + 1;
		// For example, 3 lines of a 15-pixel font take 16 pixels each, 48 in total; on a 320-pixel
		// screen they start at y = 136.
		int y = (Renderer.getHeight() - totalHeight * lineHeight) >> 1;

		for (int i = 0; i < lines.length; i++) {
			drawCentered(y, lines[i]);
			y += lineHeight;
		}
	}

	/** Draw text right-aligned so its right edge is at x. */
	public static void drawRightAligned(int x, int y, String text) {
		drawText(x - textWidth(text), y, text);
	}

	/** Truncate text to fit within maxWidth pixels. */
	public static String truncate(String text, int maxWidth) {
		// Drops one trailing character per pass and measures again each time, so the cost grows
		// with how much text is cut.
		while (textWidth(text) > maxWidth) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}

	/** Return the pixel width of the given text. */
	public static int textWidth(String text) {
		// Measures with the font currently set on the renderer's Graphics, so the result follows
		// any font change.
		return Renderer.getGraphics().getFont().charsWidth(
				text.toCharArray(), 0, text.length());
	}

	/** Return the height of a single line of text. */
	public static int getLineHeight() {
		return Renderer.getGraphics().getFont().getHeight();
	}
}
