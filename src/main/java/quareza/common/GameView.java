/*
 * Runs the game's main loop on its own thread as a full-screen canvas, switching by an integer
 * state between a splash wait, the course screen and a text info page. The constructor preloads
 * five sounds and starts in the splash state. setResources then moves to the course state, where a
 * screen object is created lazily and dropped once it reports index 2. The static midlet must be
 * set before run reaches the splash state, because it supplies the Display. When the canvas is
 * hidden, the active screen's game state is autosaved.
 */
package quareza.common;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.CourseScreen;
import unnamed.Processor;
import unnamed.TextUtil;

public final class GameView extends GameCanvas
implements Runnable, CommandListener {
    private Processor menuManager;
    private boolean running;
    /**
     * 1 is the course screen, 2 is splash then idle, 3 is the info page; change it only through
     * setState so stateStartTime stays in step.
     */
    private int state;
    /**
     * Set once the splash is dismissed; after that, state 2 does nothing on each pass until
     * setState changes the state.
     */
    private boolean ready= false;
    private long stateStartTime;
    private Hashtable resources;
    /**
     * Written by the loop thread and read by hideNotify on the system's thread.
     */
    private Screen activeScreen;
    
    static GolfTourMidlet midlet;
    
    public GameView(Processor menuManager) {
        super(false);
        setFullScreenMode(true);
        
        this.menuManager= menuManager;
        setCommandListener(this);
        
        // Screen must be bound to this canvas and its graphics before the drawing and the resource
        // checks in loadSound below.
        unnamed.Screen.initialize(this, getGraphics());
        unnamed.Screen.clearScreen(0);
        
        SoundPlayer.loadSound("titlesong");
        SoundPlayer.loadSound("swinghit");
        SoundPlayer.loadSound("putt");
        SoundPlayer.loadSound("water");
        SoundPlayer.loadSound("cup");
        
        setState(2);
        
        GolfTourMidlet.gameView= this;
    }
    
    public final void commandAction(Command c, Displayable s) {
    }
    
    
    protected final void hideNotify() {
        // The loop thread may clear activeScreen at any time, so one reference is used throughout.
        Screen screen= activeScreen;
        if(screen != null) {
            saveAutosave(screen);
            screen.update();
        }
    }
    
    protected final void showNotify() {
    }
    
    public final void run() {
        repaint();
        
        running= true;
        // Starting with no screen makes state 1 build a fresh CourseScreen from the current
        // resources.
        activeScreen= null;
        
        SoundPlayer.playSound("titlesong");
        
        try {
            while(running) {
                switch(state) {
                    case 1:
                        // Created on the first pass after setResources, then reused until it
                        // reports index 2.
                        if(activeScreen == null)
                            activeScreen= new CourseScreen(resources);
                        
                        int index= activeScreen.getIndex();
                        
                        // 2: the game screen has been left
                        if(index == 2) {
                            // returned from game, free some memory
                            activeScreen= null;
                            unnamed.Screen.clearScreen(0);
                            unnamed.Screen.flushGraphics();
                            System.gc();
                            // Returns to state 2 with ready already true, so the loop idles until
                            // setResources is called again.
                            setState(2);
                            menuManager.goBack();
                        }
                        break;
                        
                    case 2:
                        if(!ready) {
                            Display display= Display.getDisplay(midlet);
                            display.setCurrent(this);
                            
                            Image splashImage= SplashScreen.loadSplashImage();
                            unnamed.Screen.drawImage(splashImage,
                            0, 0);
                            unnamed.Screen.flushGraphics();
                            // With a 100 ms pause per pass, the key check runs about ten times a
                            // second.
                            unnamed.Screen.sleep(100);
                            
                            // Any held key, or five seconds since entering state 2, ends the
                            // splash; with no input it closes after 5000 ms.
                            if((unnamed.Screen.getKeyStates() > 0) ||
                            (System.currentTimeMillis() - stateStartTime > 5000)) {
                                ready= true;
                                SplashScreen.hideSplash();
                                unnamed.Screen.clearScreen(0);
                                unnamed.Screen.flushGraphics();
                                
                                menuManager.goBack();
                            }
                        }
                        break;
                        
                    case 3:
                        String[] lines= new String[] {
                            "Golf Tour",
                                    "Target: PLTF_176X208_2D",
                                    "Version: 1.00",
                                    "Build : 1\ufffd055",
                                    "2005/08/22 11:56"
                        };
                        
                        unnamed.Screen.clearScreen(0);
                        TextUtil.setTextColor(0xFFFFFF);
                        TextUtil.drawLines(lines);
                        
                        // Blocks the loop, flushing every 80 ms, until fire is pressed, then
                        // returns to state 2.
                        while(!unnamed.Screen.isFirePressed()) {
                            unnamed.Screen.flushGraphics();
                            unnamed.Screen.sleep(80);
                        }
                        
                        setState(2);
                        break;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        
        menuManager.goBack();
    }
    
    private void setState(int s) {
        // Recording the entry time lets state 2 measure its five-second timeout from the switch.
        stateStartTime= System.currentTimeMillis();
        state= s;
    }
    
    protected final void keyReleased(int keyCode) {
        // Key codes are passed to Screen on release; key presses are not overridden here.
        unnamed.Screen.setPendingKey(keyCode);
    }
    
    /**
     * The parameter shadows the field, so the reference taken in hideNotify is used even if the
     * loop clears the field in the meantime.
     */
    private void saveAutosave(Screen activeScreen) {
        GameState gameState;
        
        if(activeScreen != null &&
        (gameState= activeScreen.getSelection()) != null) {
            // checkRoundEnd(true) below can hand results to the menu processor as a side effect
            // before the save decision is made.
            try {
                // save unless the round has ended and been finished
                if(!gameState.checkRoundEnd(true) || !gameState.isFinished()) {
                    activeScreen.render();
                    gameState.save();
                }
            } catch(Exception ex) {
                // Any failure in render or save becomes one error line, so hiding never throws.
                System.err.println("Save problem on game shutdown");
            }
        }
    }
    
    /**
     * Switching to state 1 makes the loop build a course screen from these resources on its next
     * pass.
     */
    public final void setResources(Hashtable resources) {
        this.resources= resources;
        setState(1);
    }
}
