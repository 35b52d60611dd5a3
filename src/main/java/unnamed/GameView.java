/*
 * Runs the game loop on its own thread as a full-screen GameCanvas, switching among splash,
 * gameplay and credits states. The constructor sets up GameScreen drawing, preloads sounds and
 * enters the splash state; startThread then runs runLoop, which acts on the current state on each
 * pass. setParams stores gameplay parameters and switches to gameplay, where a GolfGame is built
 * and ticked until it reports 2. hideNotify saves the course through saveOnExit and asks the
 * active screen to exit. Every setState restarts the timer the splash uses for its 5-second
 * timeout.
 */
package unnamed;

import baselib.device.GameScreen;
import baselib.device.TextRenderer;

import quareza.common.GolfTourMidlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Handles a GameCanvas, the main game loop and game screens. It also
 * instantiates the gameplay screen and drops it when finished.
 */
public class GameView extends GameCanvas implements Runnable, CommandListener {

    // controller
    private AppFlow controller;

    // thread control
    private boolean running;
    
    // set the state of the MIDlet
    private int state;
    /**
     * Set by every setState call; stateElapsed measures milliseconds from it.
     */
    private long stateStart;

    // parameters for the gameplay screen
    private Hashtable params;

    // set once the splash screen has been left
    private boolean finished = false;

    // the current view (eg GolfGame)
    public Updatable screen;

    // game states
    private static final int GS_GAMEPLAY = 1;
    private static final int GS_SPLASH = 2;
    private static final int GS_CREDITS = 3;


    // the MIDlet
    public static GolfTourMidlet midlet;

    public GameView(AppFlow controller) {

        // Passing false keeps key events flowing to the canvas, so keyReleased still receives key
        // codes.
        super(false);
        setFullScreenMode(true);
        this.controller = controller;

        // listen to things that happen on the screen
        setCommandListener(this);

        final Graphics g = getGraphics();
        // GameScreen must be initialised with this canvas and its Graphics before any drawing
        // call, such as the clear below.
        GameScreen.init(this, g);
        GameScreen.clearScreen(0);

        loadSounds();

        // set the inital state
        setState(GS_SPLASH);
    }

    public void startThread() {
        final Thread t = new Thread(this);
        t.start();
    }

    public void runLoop() {

        // bring up the canvas as quickly as possible
        repaint();
        running = true;
        // Starting with no screen makes the gameplay state build a fresh GolfGame on its first
        // pass.
        screen = null;
        SoundPlayer.playSound("titlesong");

        try {

            while (running) {

                // do stuff depending upon the current state of the MIDlet
                switch (state) {

                    case GS_GAMEPLAY:

                        if (screen == null) {
                            screen = new GolfGame(params);
                        }

                        // A tick result of 2 ends the game: the screen is dropped and cleared, the
                        // view returns to splash and control goes back to the controller.
                        if (screen.tick() == 2) {
                            screen = null;
                            GameScreen.clearScreen(0);
                            GameScreen.flushGraphics();
                            System.gc();
                            setState(GS_SPLASH);
                            controller.goBack();
                        }

                        break;

                    case GS_SPLASH:

                        // finished is never reset here, so after the first exit later splash
                        // passes do nothing and the loop keeps polling until setParams switches
                        // state.
                        if (!finished) {

                            final Display disp = Display.getDisplay(midlet);
                            disp.setCurrent(this);

                            GameScreen.drawImage(Assets.getSplashImage(), 0, 0);
                            GameScreen.flushGraphics();

                            // Each pass waits 100 ms, so the 5000 ms timeout spans roughly 50
                            // passes.
                            GameScreen.sleep(100);

                            // leave on a key press or after 5 seconds
                            if (GameScreen.getKeyStates() > 0 || stateElapsed() > 5000) {

                                finished = true;
                                Assets.stop();
                                GameScreen.clearScreen(0);
                                GameScreen.flushGraphics();
                                controller.goBack();
                            }
                        }
                        break;

                    case GS_CREDITS:
                        showCredits();
                        setState(GS_SPLASH);
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop and falls through to the goBack below.
            e.printStackTrace();
        }

        controller.goBack();
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    public void hideNotify() {
    	// When the canvas is hidden during a game, the course is saved first and the screen is
    	// then asked to exit.
    	if (screen != null) {
            saveOnExit();
    		screen.requestExit();
    	}
    }

    public void showNotify() {
    }

    public void run() {
    	runLoop();
    }

    public void setState(int state) {
        stateStart = System.currentTimeMillis();
        this.state = state;
    }

    public long stateElapsed() {
        return System.currentTimeMillis() - stateStart;
    }

    public void setParams(Hashtable params) {
        this.params = params;
        // params are stored before the state switch, so the loop builds the game from them once it
        // sees gameplay.
        setState(GS_GAMEPLAY);
    }

    // ------------------------------------------------------------

    public void keyReleased(int keyCode) {
        GameScreen.setPendingKey(keyCode);
    }

    private void loadSounds() {
        SoundPlayer.preloadSound("titlesong");
        SoundPlayer.preloadSound("swinghit");
        SoundPlayer.preloadSound("putt");
        SoundPlayer.preloadSound("water");
        SoundPlayer.preloadSound("cup");
    }

    // -------------------------------------------------------
    // Save game state
    // -------------------------------------------------------

    public void saveOnExit() {

        // without a screen there is no game to save
        if (screen != null) {
            
            final Course course = screen.getCourse();
            if (course != null) {
                try {
                    // Saves only when tryFinishRound(true) returns false or the course is not
                    // ready; the ball position is committed first so the save includes it.
                    if (!course.tryFinishRound(true) || !course.ready) {
                    	screen.commitBallPosition();
                        course.save();
                    }
                } catch (Exception e) {
                    // A failed save is only logged, so shutdown continues.
                    System.err.println("Save problem on game shutdown");
                }
            }
        }
    }

    // -------------------------------------------------------
    // Credits
    // -------------------------------------------------------

	private void showCredits() {

		String[] lines = new String[5];
        lines[0] = "Golf Tour";
		lines[1] = "Target: idefix";
		lines[2] = "Version: 1.00";
		lines[3] = "Build : 178";
		lines[4] = "2005/04/15 18:57";

		GameScreen.clearScreen(0);
		TextRenderer.setTextColor(16777215);
		TextRenderer.drawLines(lines);

        // Blocks the loop thread, redrawing every 80 ms, until game A is pressed.
        while (!GameScreen.isGameAPressed()) {
            GameScreen.flushGraphics();
            GameScreen.sleep(80);
        }
	}
}
