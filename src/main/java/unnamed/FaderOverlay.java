/*
 * Covers the whole screen with copies of the fader sprite laid edge to edge in a grid, painting
 * each through the engine's graphics.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class FaderOverlay {

    private static Sprite faderBlock = GameEngine.loadSprite("/gamegui/faderblock.png");

    private FaderOverlay() {

    }

    public static void paintFader() {
        int spriteCols = faderBlock.getWidth();
        int spriteRows = faderBlock.getHeight();


        // The extra tile covers a partial remainder: a 250-pixel width with 16-pixel tiles gives
        // 15 + 1 = 16 columns, reaching 256.
        int cols = GameEngine.getWidth() / spriteCols + 1;


        int rows = GameEngine.getHeight() / spriteRows + 1;


        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                faderBlock.setPosition(c * spriteCols, r * spriteRows);

                faderBlock.paint(GameEngine.getGraphics());
            }
        }
    }


}
