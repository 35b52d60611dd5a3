/*
 * Shows one player's scorecard at a time inside a given Rect: a title, the name with the total
 * strokes, then three rows of six holes, with hole numbers above coloured per-hole results. update
 * moves index through the cards with the left and right keys and clamps it. draw renders the card
 * at that index, plus arrow sprites when there are cards before or after it, so update should run
 * before draw to keep index within the current list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import baselib.vecmath.Rect;

public class ScoreboardView
{
    private int index;
    private Font font;
    private Sprite selector;
    /**
     * True from a move until a frame with no keys pressed; starting as true means a key that is
     * already held when the view opens does not move it.
     */
    private boolean ready;
    
    public ScoreboardView() {
        this.index = 0;
        this.ready = true;
        // The constants 64, 0, 8 are proportional, plain and small; this font is used only for the
        // hole grid.
        this.font = Font.getFont(64, 0, 8);
        this.selector = GameScreen2.loadSprite("/gamegui/scoreboard_selector.png");
    }
    
    /**
     * scores must hold PlayerCard elements and be non-empty; index is kept in range by update.
     */
    public void draw(final Vector scores, final int hole, final Rect b) {
        this.drawCard((PlayerCard) scores.elementAt(this.index), hole, b);
        this.drawArrows(scores.size(), b);
    }
    
    private void drawCard(final PlayerCard sc, final int hole, final Rect b) {
        int c = 16777215;
        TextRenderer.setTextColor(c);
        int lineHeight = TextRenderer.getLineHeight() + 1;
        int usedY = b.y + 4;
        TextRenderer.drawCentered(usedY, Tables.intToString(39));
        usedY += lineHeight;
        final String nameLabel = TextRenderer.truncate(sc.getName(), 100) + " (" + sc.getTotalStrokes() + ")";
        TextRenderer.drawCentered(usedY, nameLabel);
        GameScreen2.getGraphics().setFont(this.font);
        // The line height is measured again because the grid uses the smaller font set just above.
        lineHeight = TextRenderer.getLineHeight();
        usedY += lineHeight;
        usedY += 4;
        // This is the height left after the header and the six grid lines; one third goes between
        // rows one and two, one third between rows two and three, and the rest stays below. For
        // example, height 200, a 40-pixel header and lineHeight 12 give leftover 88 and margin 29.
        final int leftover = b.height - (usedY - b.y) - 6 * lineHeight;
        final int margin = leftover / 3;
        final int available = b.width - 1;
        final int labelWidth = this.maxWidth(sc);
        // This comes to about a sixth of available whatever labelWidth is: available 240 and
        // labelWidth 20 give 20 + 120 / 6 = 40.
        final int diffUnitWidth = labelWidth + (available - 6 * labelWidth) / 6;
        this.drawRange(1, 6, usedY, lineHeight, b, diffUnitWidth, sc);
        usedY += lineHeight + lineHeight + margin;
        this.drawRange(7, 12, usedY, lineHeight, b, diffUnitWidth, sc);
        usedY += lineHeight + lineHeight + margin;
        this.drawRange(13, 18, usedY, lineHeight, b, diffUnitWidth, sc);
        usedY += lineHeight + lineHeight + (lineHeight >> 1);
        GameScreen2.restoreFont();
    }
    
    private void drawRange(final int loN, final int hiN, final int y, final int lineHeight, final Rect b, final int diffUnitWidth, final PlayerCard sc) {
        final int origin = b.x + 1;
        for (int n = loN; n <= hiN; ++n) {
            int c = 16777215;
            TextRenderer.setTextColor(c);
            final int i = n - loN;
            final int centerX = origin + i * diffUnitWidth + (diffUnitWidth >> 1);
            final String hLabel = "" + n;
            TextRenderer.drawText(centerX - (TextRenderer.getTextWidth(hLabel) >> 1), y, hLabel);
            final String label = sc.formatDiff(n);
            // The hole number is drawn in white first; the colour of the result then comes from
            // its formatted label.
            c = sc.scoreColor(label);
            TextRenderer.setTextColor(c);
            TextRenderer.drawText(centerX - (TextRenderer.getTextWidth(label) >> 1), y + lineHeight, label);
        }
    }
    
    private void drawArrows(final int numCards, final Rect b) {
        final int pad = 10;
        final Graphics g = GameScreen2.getGraphics();
        final boolean hasLeft = this.index != 0;
        final boolean hasRight = this.index < numCards - 1;
        // The arrows sit at a fixed height from the top of the screen rather than from b, and the
        // right arrow is placed against the screen edge.
        final int y = 20 + TextRenderer.getLineHeight();
        if (hasLeft) {
            final int x = pad;
            // Transform 2 is Sprite.TRANS_MIRROR, so one image serves as both the left and the
            // right arrow.
            this.selector.setTransform(2);
            this.selector.setPosition(x, y);
            this.selector.paint(g);
        }
        if (hasRight) {
            final int x = GameScreen2.getWidth() - pad - this.selector.getWidth();
            this.selector.setTransform(0);
            this.selector.setPosition(x, y);
            this.selector.paint(g);
        }
    }
    
    // Moves one card per key press; all keys must be released before the next move.
    public void update(final int numCards) {
        if (!this.ready) {
            if (GameScreen2.isLeft()) {
                --this.index;
                this.ready = true;
            }
            else if (GameScreen2.isRight()) {
                ++this.index;
                this.ready = true;
            }
        }
        // This check comes after the move, so a release and the next move always happen in
        // separate frames.
        if (GameScreen2.noKeysPressed()) {
            this.ready = false;
        }
        this.index = MathUtil.clamp(this.index, 0, numCards - 1);
    }
    
    private int maxWidth(final PlayerCard sc) {
        // Starting at Integer.MIN_VALUE lets the first width win; the result is the width of the
        // widest result label.
        int dW = -2147483648;
        for (int n = 1; n <= 18; ++n) {
            final int w = TextRenderer.getTextWidth(sc.formatDiff(n));
            dW = ((w > dW) ? w : dW);
        }
        return dW;
    }
    
    public void reset() {
        // ready is left as it is, so a key held across a reset still causes no move.
        this.index = 0;
    }
}
