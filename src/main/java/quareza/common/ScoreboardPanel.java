/*
 * Draws one player's scorecard at a time: a title, the name with its total strokes, then three
 * blocks of six holes, each a hole-number line above a line of formatted differences. Arrows
 * appear at either side when players exist before or after the current one. update moves
 * playerIndex with the left and right keys and clamps it to the player count, and keyHeld makes
 * each press move one step. scores is expected to hold PlayerScore objects.
 */
package quareza.common;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import baselib.vecmath.Rect;
import unnamed.MathUtil;
import unnamed.Screen;
import unnamed.TextUtil;

/**
 * Scoreboard display (score rows by hole).
 *
 *
 * Rendering/control writes:
 * - playerIndex
 * - keyHeld
 */
public final class ScoreboardPanel {
	private int playerIndex = 0;

	private Font font;
	private Sprite arrowSprite;

	private boolean keyHeld = true;

	public ScoreboardPanel() {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		arrowSprite = Screen.loadSprite("/gamegui/scoreboard_selector.png");
	}

	public final void draw(Vector scores, int unused, Rect frame) {
		// Relies on update having clamped playerIndex to the current list size.
		PlayerScore player = (PlayerScore) scores.elementAt(playerIndex);

		// Header
		TextUtil.setTextColor(0xFFFFFF);
		int padding = 1;
		int rowY = frame.y + 4;
		int rowHeight = TextUtil.getFontHeight() + padding;
		TextUtil.drawCentered(rowY, TextCache.getText(0x27));
		rowY += rowHeight;

		String name = TextUtil.trimToWidth(player.getName(), 100);
		String nameScore = name + " (" + player.getTotalStrokes() + ")";
		TextUtil.drawCentered(rowY, nameScore);

		// Hole table
		Screen.getGraphics().setFont(font);
		int lineHeight = TextUtil.getFontHeight();
		rowY += lineHeight;

		int tableTop = rowY + 4;
		int gridHeight = frame.height - (tableTop - frame.y);
		// Splits the height left after six text lines into three gaps: a frame height of 200 with
		// the table 40 px down and 12 px lines gives (160 - 72) / 3 = 29.
		int rowStep = (gridHeight - lineHeight * 6) / 3;
		int fullWidth = frame.width - padding;
		int cellPad = 6;
		int maxScoreWidth = maxScoreWidth(player);
		// Roughly one sixth of the width per hole, and never narrower than the widest score: with
		// fullWidth 179 and widest 15, 15 + (179 - 90) / 6 = 29.
		int cellWidth = maxScoreWidth + (fullWidth - (maxScoreWidth * cellPad)) / cellPad;

		drawHoleRange(1, 6, tableTop, lineHeight, frame, cellWidth, player);
		tableTop += lineHeight * 2;
		tableTop += rowStep;

		drawHoleRange(7, 12, tableTop, lineHeight, frame, cellWidth, player);
		tableTop += lineHeight * 2;
		tableTop += rowStep;

		drawHoleRange(13, 18, tableTop, lineHeight, frame, cellWidth, player);

		Screen.resetFont();

		int playerCount = scores.size();
		// The arrows sit at a fixed height from the screen top, not relative to frame.
		int panelY = 20 + TextUtil.getFontHeight();
		Graphics g = Screen.getGraphics();

		boolean showLeft = playerIndex != 0;
		boolean showRight = playerIndex < playerCount - 1;

		if (showLeft) {
			// The sprite keeps its last transform, so each branch sets its own before painting.
			arrowSprite.setTransform(Sprite.TRANS_MIRROR);
			arrowSprite.setPosition(10, panelY);
			arrowSprite.paint(g);
		}

		if (showRight) {
			int panelX = Screen.getWidth() - 10 - arrowSprite.getWidth();
			arrowSprite.setTransform(Sprite.TRANS_NONE);
			arrowSprite.setPosition(panelX, panelY);
			arrowSprite.paint(g);
		}
	}

	private static void drawHoleRange(int startHole, int endHole, int y, int lineHeight, Rect frame,
			int cellWidth, PlayerScore player) {
		int startX = frame.x + 1;
		for (int hole = startHole; hole <= endHole; hole++) {
			TextUtil.setTextColor(0xFFFFFF);
			// Centers xPos in the hole's cell; both lines of text are then centered on it.
			int xPos = startX + ((hole - startHole) * cellWidth) + (cellWidth >> 1);
			String holeText = "" + hole;
			int holeX = xPos - (TextUtil.textWidth(holeText) >> 1);
			TextUtil.drawOutlined(holeX, y, holeText);

			String scoreText = player.formatHoleDiff(hole);
			// A leading + is red and a leading - is green; anything else, such as an even hole, is
			// white.
			int color = scoreText.startsWith("+") ? 0xFF0000 : (scoreText.startsWith("-") ? 0x00FF00 : 0xFFFFFF);
			TextUtil.setTextColor(color);
			int scoreX = xPos - (TextUtil.textWidth(scoreText) >> 1);
			TextUtil.drawOutlined(scoreX, y + lineHeight, scoreText);
		}
	}

	public final void update(int playerCount) {
		if (!keyHeld) {
			if (Screen.isLeftPressed()) {
				keyHeld = true;
				playerIndex--;
			} else if (Screen.isRightPressed()) {
				keyHeld = true;
				playerIndex++;
			}
		}

		// Cleared only once no key is pressed, so holding a direction moves just one player.
		if (Screen.isNoKeyPressed()) {
			keyHeld = false;
		}

		playerIndex = MathUtil.clamp(playerIndex, 0, playerCount - 1);
	}

	private static int maxScoreWidth(PlayerScore player) {
		// With 18 holes always measured, the starting minimum is always replaced.
		int max = Integer.MIN_VALUE;
		for (int hole = 1; hole <= 18; hole++) {
			String score = player.formatHoleDiff(hole);
			int width = TextUtil.textWidth(score);
			max = width > max ? width : max;
		}
		return max;
	}

	public final void reset() {
		playerIndex = 0;
	}
}
