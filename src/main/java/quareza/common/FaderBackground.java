/*
 * Covers the screen with a grid of copies of one fader sprite, loaded once when the class
 * initialises, painting each copy through the shared Screen graphics.
 */
package quareza.common;

import javax.microedition.lcdui.game.Sprite;

import unnamed.Screen;

public final class FaderBackground {
    private static Sprite faderSprite=
    Screen.loadSprite("/gamegui/faderblock.png");
    
    private FaderBackground() {
    }
    
    /**
     * Tiles the fader block over the whole screen.
     */
    public static void drawFader() {
        int blockWidth= faderSprite.getWidth();
        int blockHeight= faderSprite.getHeight();
        
        // The +1 covers any remainder: a 100-pixel width with 16-pixel blocks gives 7 columns, or
        // 112 pixels.
        int fullCols= Screen.getWidth() / blockWidth + 1;
        int fullRows= Screen.getHeight() / blockHeight + 1;
        
        for(int row= 0; row < fullRows; row++) {
            for(int col= 0; col < fullCols; col++) {
                faderSprite.setPosition(col * blockWidth, row * blockHeight);
                faderSprite.paint(Screen.getGraphics());
            }
        }
    }
}
