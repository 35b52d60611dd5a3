/*
 * Fills the screen with copies of one fader sprite, which is loaded once when the class
 * initializes.
 */
package quareza.common;

import baselib.device.GameScreen;

import javax.microedition.lcdui.game.Sprite;

/**
 * Special fading effect helpers
 *
 */
public class FaderEffect {
	private FaderEffect() {
	}
	
	private static Sprite faderSprite = GameScreen.loadSprite("/gamegui/faderblock.png");
	
	public static void drawTiles() {
		int spriteWidth = faderSprite.getWidth();
		int spriteHeight = faderSprite.getHeight();
		// One extra tile covers a partial last row or column: a 240-pixel width with 32-pixel
		// tiles gives 8.
		int xCount = (GameScreen.getWidth() / spriteWidth) + 1;
		int yCount = (GameScreen.getHeight() / spriteHeight) + 1;
		for (int y = 0; y < yCount; y++) {
			for (int x = 0; x < xCount; x++) {
				faderSprite.setPosition(x * spriteWidth, y * spriteHeight);
				faderSprite.paint(GameScreen.getGraphics());
			}
		}
	}
}
