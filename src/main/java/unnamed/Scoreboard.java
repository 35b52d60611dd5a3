/*
 * Draws one player's scorecard as three rows of six holes, each row a line of hole numbers above a
 * line of colour-coded scores. Left and right keys step between the entries of the given Vector.
 * Each paint call reads input, draws and advances the arrow animation. selected persists between
 * calls, so the choice survives from frame to frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import baselib.vecmath.Rect;

public final class Scoreboard {
    public int selected = 0;
    private Font font;
    private Sprite selector;
    private float bobPhase;
    /**
     * True after a key has moved the selection and until a frame with no keys pressed, so each
     * press moves exactly one step however long it is held.
     */
    private boolean canMove = true;

    public Scoreboard() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        selector = Renderer.loadSprite("/gamegui/scoreboard_selector.png");
    }

    public final void paint(Vector scores, Rect bounds) {
        int selectedIndex = selected;
        int count = scores.size();

        if (!canMove) {
            if (Renderer.isLeftPressed()) {
                selectedIndex--;
                canMove = true;
            } else if (Renderer.isRightPressed()) {
                selectedIndex++;
                canMove = true;
            }
        }

        if (Renderer.noKeysPressed()) {
            canMove = false;
        }

        // Keeps the index within 0 to count - 1, which also repairs a stale selection after the
        // Vector shrinks.
        selectedIndex = MathUtil.clamp(selectedIndex, 0, count - 1);
        selected = selectedIndex;

        // The Vector's elements are CourseData objects despite the parameter name.
        CourseData player = (CourseData) scores.elementAt(selectedIndex);
        int lineHeight = CreditsScreen.getLineHeight() + 1;
        int headerY = bounds.y + 4;

        CreditsScreen.setTextColor(0xFFFFFF);
        CreditsScreen.drawCentered(headerY, Tables.intToString(32));

        int scoreY = headerY + lineHeight;
        String playerName = CreditsScreen.truncate(player.name, 100);
        CreditsScreen.drawCentered(scoreY, playerName + " (" + player.getTotalStrokes() + ")");

        Renderer.getGraphics().setFont(font);

        int rowHeight = CreditsScreen.getLineHeight();
        int scoreRowY = scoreY + rowHeight + 4;
        // Height left below the name line after six text rows, split into three gaps: with height
        // 200, 40 used above and rows of 12, that is 200 - 40 - 72 = 88, giving gaps of 29.
        int spacing = (bounds.height - (scoreRowY - bounds.y)) - (rowHeight * 6);
        int gapHeight = spacing / 3;

        int rightPadding = bounds.width - 1;
        int maxLabelWidth = getMaxLabelWidth(player);
        // Widest score label plus an even sixth of the leftover width: width 240 with labels up to
        // 20 gives 20 + (239 - 120) / 6 = 39 per column.
        int colWidth = maxLabelWidth + (rightPadding - maxLabelWidth * 6) / 6;

        drawHoleRow(1, 6, scoreRowY, rowHeight, bounds, colWidth, player);
        // Steps past the hole-number line and the score line, then the gap.
        scoreRowY += rowHeight + rowHeight + gapHeight;
        drawHoleRow(7, 12, scoreRowY, rowHeight, bounds, colWidth, player);
        scoreRowY += rowHeight + rowHeight + gapHeight;
        drawHoleRow(13, 18, scoreRowY, rowHeight, bounds, colWidth, player);

        Renderer.restoreFont();

        count = scores.size();
        selectedIndex = selected;

        // Arrows are shown only where another entry exists in that direction.
        int arrowY = bounds.y + CreditsScreen.getLineHeight();
        Graphics g = Renderer.getGraphics();

        boolean canShowLeft = selectedIndex != 0;
        boolean canShowRight = selectedIndex < count - 1;

        if (canShowLeft) {
            // Arrows bob up to 3 pixels; the phase grows by 0.8 radians per paint, so the speed
            // follows the frame rate.
            int leftX = 40 - MathUtil.round(3 * (float) Math.sin(bobPhase));
            // Sprite transform 2 is TRANS_MIRROR, so the left arrow is the right arrow's image
            // flipped.
            selector.setTransform(2);
            selector.setPosition(leftX, arrowY);
            selector.paint(g);
        }

        if (canShowRight) {
            int rightX = (Renderer.getWidth() - 40 - selector.getWidth()) + MathUtil.round(3 * (float) Math.sin(bobPhase));
            selector.setTransform(0);
            selector.setPosition(rightX, arrowY);
            selector.paint(g);
        }

        bobPhase += 0.8;
    }

    private static void drawHoleRow(int startHole, int endHole, int y, int lineHeight, Rect bounds, int colWidth, CourseData player) {
        int baseX = bounds.x + 1;

        for (int hole = startHole; hole <= endHole; hole++) {
            CreditsScreen.setTextColor(0xFFFFFF);
            int holeIdx = hole - startHole;
            int centerX = baseX + (holeIdx * colWidth) + (colWidth >> 1);
            String holeLabel = "" + hole;
            int labelWidth = CreditsScreen.textWidth(holeLabel);
            CreditsScreen.drawText(centerX - (labelWidth >> 1), y, holeLabel);

            String score = player.formatScore(hole);
            int color = 0xFFFFFF;

            // A leading "+" draws red, a leading "-" green, and anything else white.
            if (score.startsWith("+")) {
                color = 0xFF0000;
            } else if (score.startsWith("-")) {
                color = 0x00FF00;
            }

            CreditsScreen.setTextColor(color);
            labelWidth = CreditsScreen.textWidth(score);
            CreditsScreen.drawText(centerX - (labelWidth >> 1), y + lineHeight, score);
        }
    }

    private static int getMaxLabelWidth(CourseData player) {
        int maxWidth = Integer.MIN_VALUE;

        // Scans all 18 holes so every column gets the same width.
        for (int hole = 1; hole <= 18; hole++) {
            String label = player.formatScore(hole);
            int width = CreditsScreen.textWidth(label);
            maxWidth = width > maxWidth ? width : maxWidth;
        }

        return maxWidth;
    }
}
