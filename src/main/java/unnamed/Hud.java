/*
 * Creates the heads-up icons at fixed screen coordinates, keeps terrain and view icons in tables
 * keyed by name, and builds ten translucent white tiles. drawShade fills a rectangle with the tile
 * for one level, clipping to that rectangle and then restoring the previous clip. reset returns
 * the shade offset, pause flag, frame counter and arrow frame to their starting values.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds the heads-up display sprites and the shade images.
 */
public final class Hud extends GameScreen  {
	
	int color;
	Sprite distanceIcon;
	Sprite windIcon;
	Sprite clubIcon;
	Sprite pauseIcon;
	Sprite arrowSprite;	
	/**
	 * Keys are "fairway", "green", "rough" and "bunker", all placed at the same spot.
	 */
	Hashtable terrainSprites = new Hashtable();
	/**
	 * Keys are "player", "shotplan" and "birdseye", all placed at one position.
	 */
	Hashtable viewSprites = new Hashtable(); 
	 
    public Image[] shadeImages;
    public long blinkTime;

    public Hud() 
    {   
    	color = 0xFFFFFF;
    	distanceIcon = Renderer.createSprite("/gamegui/GUI_distance.png");
        distanceIcon.setPosition(3, 3);       
        windIcon = Renderer.createSprite("/gamegui/GUI_wind.png");
        windIcon.setPosition(145, 3);           
        clubIcon = Renderer.createSprite("/gamegui/GUI_club.png");
        clubIcon.setPosition(1, 288);       
        pauseIcon = Renderer.createSprite("/gamegui/pause_icon.png");
        pauseIcon.setPosition(153, 290);               
        // Frames are 9 by 9 pixels cut from the arrow image; reset shows frame 0.
        arrowSprite = new Sprite(Renderer.loadImage("/gamegui/arrow.png"), 9, 9);
        arrowSprite.setPosition(0, 288);
        loadTerrainIcons();
        loadViewIcons();
        // Alpha drops by 0x0A per index, so index 9 is fully transparent.
        shadeImages = new Image[10];
        shadeImages[0] = createShade(0x5AFFFFFF); // Table of white shades with decreasing opacity.
        shadeImages[1] = createShade(0x50FFFFFF);
        shadeImages[2] = createShade(0x46FFFFFF);
        shadeImages[3] = createShade(0x3CFFFFFF);
        shadeImages[4] = createShade(0x32FFFFFF);
        shadeImages[5] = createShade(0x28FFFFFF);
        shadeImages[6] = createShade(0x1EFFFFFF);
        shadeImages[7] = createShade(0x14FFFFFF);
        shadeImages[8] = createShade(0x0AFFFFFF);
        shadeImages[9] = createShade(0x00FFFFFF);
        blinkTime = System.currentTimeMillis();
        // Starts at -9, the negated last index of shadeImages; reset sets the same value.
        shadeOffset = -(shadeImages.length - 1);
    }

    boolean paused = false;
	long lastTimeMillis = System.currentTimeMillis();
    int frame = 0;
    long timestamp;
    int flashArea = 0;
    
    /**
     * Builds a 10 by 10 image from 100 copies of one ARGB value, with alpha processing on so the
     * alpha byte takes effect.
     */
    private static Image createShade(int argb) {
        int[] rgb = new int[100];
        for (int i = 0; i < 100; i++) {
            rgb[i] = argb;
        }
        return Image.createRGBImage(rgb, 10, 10, true);
    }
    
    public final void reset() {
    	shadeOffset = -(shadeImages.length - 1);
        lastTimeMillis = System.currentTimeMillis();
        paused = false;
        frame = 0;
        arrowSprite.setFrame(0);
    }
    int shadeOffset;  // The current offset from the first level of shading.
    
    /**
     * Levels at or past the table size draw nothing. Tiles step by 10 pixels and the clip trims
     * the overhang: a width of 25 draws tiles at x, x + 10 and x + 20, and the last one is cut to
     * 5 pixels.
     */
    final void drawShade(int x, int y, int width, int height, int level) {
    	// Error checking
    	if(level >= shadeImages.length)
    		return;
    	// Save the clip in order to reset it after drawing the shade.
    	int clipX = Renderer.getGraphics().getClipX();
    	int clipY = Renderer.getGraphics().getClipY();
    	int clipWidth = Renderer.getGraphics().getClipWidth();
    	int clipHeight = Renderer.getGraphics().getClipHeight();

    	// Tile the shade image over the given area.
    	Renderer.getGraphics().setClip(x, y, width, height);
    	for (int j = x; j < x + width; j += 10) {
    		for (int k = y; k < y + height; k += 10) {
    			Renderer.getGraphics().drawImage(shadeImages[level], j, k, Graphics.TOP | Graphics.LEFT);
    		}
    	}
    	
    	// All done.
    	Renderer.getGraphics().setClip(clipX, clipY, clipWidth, clipHeight);
    }
   
    private void loadTerrainIcons()
    {
    	String terrainNames[] = {"fairway", "green", "rough", "bunker" };
    	for(int i=0; i<terrainNames.length; i++) { 
    		Sprite ts;
    		ts =  Renderer.createSprite("/gamegui/GUI_terrain_" + terrainNames[i] + ".png");
    		ts.setPosition(97, 10);
    		terrainSprites.put(terrainNames[i],ts);    		    	
    	}
    }
    
    private void loadViewIcons()
    {
    	String viewNames[] = {"player", "shotplan", "birdseye" };
    	for(int i=0; i<viewNames.length; i++) {
    		Sprite icon = Renderer.createSprite("/gamegui/GUI_view_" + viewNames[i]+ ".png");
    		icon.setPosition(117, 2);
    		viewSprites.put(viewNames[i],icon);
    	}    	
    }
   
}
