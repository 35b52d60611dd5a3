/*
 * Fills the screen with copies of one block image, laid edge to edge row by row from the top-left
 * corner.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Draws a background by tiling the fader block sprite over the whole screen.
 */
public final class FaderBackground {
    /**
     * Loaded once when the class initializes and shared by every draw call.
     */
    private static Sprite faderSprite = Renderer.loadSprite("/gamegui/faderblock.png");

    private FaderBackground() {

    }

    /**
     * Paints the background onto the screen by tiling the block sprite.
     */
    public static void draw() {
        int width = faderSprite.getWidth();
        int height = faderSprite.getHeight();

        int columns = (Renderer.getWidth() / width) + 1; // + 1 makes sure
														// screen is full
														// width
        int rows = (Renderer.getHeight() / height) + 1; // + 1 makes sure screen
														// is full height

        // Draw the sprite multiple times to tile the background
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // The single sprite is moved before each paint, so every tile reuses it.
                faderSprite.setPosition(col * width, row * height);
                faderSprite.paint(Renderer.getGraphics());
            }
        }
    }
}
