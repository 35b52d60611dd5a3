/*
 * Full-screen canvas that runs the main loop and maps keys and touches to calls on the current
 * scene. run() cycles three states: a title splash that ends on a key, a tap or five seconds; a
 * game state that builds a GolfScreen from the parameters loadScene stored and updates it every
 * pass; and a credits page that waits for fire. The pointer handlers share static press and drag
 * fields with PointerHoldThread, which reads the drag direction to decide whether a still hold
 * should turn the player. hideNotify saves the scene's course before asking the scene to exit.
 */
package unnamed;

import quareza.common.GolfTourMidlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GolfCanvas extends GameCanvas
        implements Runnable, PlayerListener
{
    private static final int SCR_GAME = 1;
    private static final int SCR_TITLE = 2;
    private static final int SCR_CREDITS = 3;

    private AppFlow flow;
    private boolean running;

    private int state;
    private long stateTime;
    private Hashtable params;
    private boolean introDone = false;
    private boolean keyDown;
    /**
     * Null outside a running game; PointerHoldThread also reads this field from its own thread.
     */
    Listener scene;
    /**
     * Set by the GolfTourMidlet constructor; run() needs it to make this canvas current on the
     * title screen.
     */
    public static GolfTourMidlet midlet;

    /**
     * Press state is static and shared across handlers: pointerDragged tests the press position,
     * and PointerHoldThread reads dragDir through getDragDirection.
     */
    private static long pressTime;
    private static int dragDir;
    private static int dragStartX;
    private static boolean dragHandled = false;
    private static int pressX;
    private static int pressY;

    /**
     * Created here but started only on the first pointerPressed.
     */
    private PointerHoldThread holdThread = new PointerHoldThread(this);

    public GolfCanvas(AppFlow flow)
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased as well as to
        // getKeyStates.
        super(/*suppressKeyEvents*/ false);

        setFullScreenMode(true);

        this.flow = flow;
        // setup must run before clearScreen, which draws with the Graphics and size that setup
        // stores.
        Renderer.setup(this, this.getGraphics());

        Renderer.clearScreen();

        // Only sounds whose mp3 or MIDI resource exists get registered; run() starts titlesong.
        SoundPlayer.preloadSound("titlesong");
        SoundPlayer.preloadSound("swinghit");
        SoundPlayer.preloadSound("putt");
        SoundPlayer.preloadSound("water");
        SoundPlayer.preloadSound("cup");

        // setState stamps stateTime, so the five-second title timeout counts from construction.
        setState(SCR_TITLE);

        // Published so that pausing or destroying the MIDlet can reach hideNotify.
        GolfTourMidlet.canvas = this;
    }

    public final void startThread()
    {
        Thread t = new Thread(this);
        t.start();
    }

    public final void hideNotify()
    {
        if (scene != null)
        {
            // Save an unsaved game before exiting
            Course saveGame;
            if (scene != null && (saveGame = scene.getSaveGame()) != null)
            {
                try
                {
                    // Saving is skipped only when tryFinishRound(true) returns true and the course
                    // is ready. A failed save prints a message, and requestExit still runs
                    // afterwards.
                    if (!saveGame.tryFinishRound(true) || !saveGame.ready)
                    {
                        scene.storeState();
                        saveGame.save();
                    }
                }
                catch (Exception e)
                {
                    System.err.println("Save problem on game shutdown");
                }
            }
            scene.requestExit();
        }
    }

    protected final void showNotify()
    {
        // A key pressed before the canvas was hidden let go elsewhere; its release is not ours.
        keyDown = false;
    }

    private void skipIntro()
    {
        // Once introDone is set, the title state only idles, and pointer releases stop taking this
        // branch.
        introDone = true;
        Assets.stop();
        Renderer.clearScreen();
        Renderer.flushScreen();
        this.flow.goBack();
    }

    public final void run()
    {
        repaint();
        Player p;

        this.running = true;
        this.scene = null;

        SoundPlayer.playSound("titlesong");

        // The listener is attached only to the title song's player, so playerUpdate reacts to that
        // player alone.
        if ((p = SoundPlayer.getCurrentPlayer()) != null)
        {
            p.addPlayerListener(this);
        }

        try
        {
            while (this.running)
            {
                switch (this.state)
                {
                    case SCR_TITLE:
                    {
                        if (!this.introDone)
                        {
                            Display.getDisplay(GolfCanvas.midlet).setCurrent(this);
                            Renderer.drawImage(Assets.getSplashImage(), 0, 0);

                            Renderer.flushScreen();
                            Renderer.sleep(100);

                            // Leave the title on a key press or after five seconds
                            if (Renderer.getKeyStates() > 0 || Renderer.getPendingKey() != Integer.MAX_VALUE || System.currentTimeMillis() - this.stateTime > 5000)
                            {
                                // getPendingKey returns Integer.MAX_VALUE when no released key is
                                // waiting, so any other value counts as a press, as do latched key
                                // states and touch-emulated fire.
                                skipIntro();
                            }
                        }
                        else
                        {
                            // After the intro, the title state sleeps 100 ms per pass until
                            // loadScene switches to the game state.
                            Renderer.sleep(100);
                        }
                        break;
                    }
                    case SCR_GAME:
                    {
                        // Render loop
                        if (this.scene == null)
                        {
                            // The scene is built on the first game pass from the params that
                            // loadScene stored before switching state.
                            this.scene = new GolfScreen(this.params);
                        }
                        // An update result of 2 ends the game: the scene is dropped, the screen is
                        // blanked, and the loop goes back to the title state.
                        if (this.scene.update() == 2)
                        {
                            this.scene = null;
                            Renderer.clearScreen();
                            Renderer.flushScreen();
                            System.gc();
                            setState(SCR_TITLE);
                            this.flow.goBack();
                        }

                        break;
                    }
                    case SCR_CREDITS:
                    {
                        // This branch blocks the loop thread in the inner wait until fire is seen.
                        Renderer.clearScreen();

                        String[] lines = {"Golf Tour", "Target: PLTF_QVGA_3D", "Version: 1.00", "Build : 1\u00c2\u00a0144", "2005/10/14 11:35"};

                        CreditsScreen.setTextColor(0xFFFFFF);
                        CreditsScreen.drawLines(lines);
                        // isFirePressed also counts fire flagged by touch through
                        // Renderer.flagKeyPressed.
                        while (!Renderer.isFirePressed())
                        {
                            Renderer.flushScreen();
                            Renderer.sleep(80);
                        }

                        setState(SCR_TITLE);
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends the loop, which then falls through to goBack below.
            e.printStackTrace();
        }

        // Loop ended, return to the menu
        this.flow.goBack();
    }

    private void setState(int scr)
    {
        // stateTime is read only by the title timeout.
        this.stateTime = System.currentTimeMillis();
        this.state = scr;
    }

    public final void loadScene(Hashtable params)
    {
        // params is stored before the state changes, so the loop finds it when it builds the
        // scene.
        this.params = params;
        setState(SCR_GAME);
    }

    protected final void keyPressed(int keyCode)
    {
        keyDown = true;
        if (this.scene != null)
        {
            this.scene.onInput();
        }
    }

    protected final void keyReleased(int keyCode)
    {
        // Only a key pressed on this canvas since it was shown counts: the host hands the canvas
        // the release of the menu key whose press showed it.
        if (keyDown)
        {
            // The pending key carries a timestamp; Renderer.expirePendingKey drops it 200 ms
            // later.
            Renderer.setPendingKey(keyCode);
        }
        keyDown = false;
    }

    protected final void pointerPressed(int x, int y)
    {
        if (this.scene != null)
        {
            this.scene.onInput();
        }
        // The press point is kept for pointerDragged, which chooses its action by where the
        // gesture began (top strip, bottom left).
        GolfCanvas.pressX = x;
        GolfCanvas.pressY = y;
        GolfCanvas.pressTime = System.currentTimeMillis();
        // dragDir starts at 0, so the hold thread may act until a drag moves more than 3 pixels in
        // one event.
        GolfCanvas.dragDir = 0;
        GolfCanvas.dragStartX = x;
        GolfCanvas.dragHandled = false;

        // Wake the hold thread for this press
        synchronized (holdThread)
        {
            // press and notify run while holding the thread's monitor, which notify requires;
            // notify wakes the wait in the thread's run loop.
            holdThread.press(x, y);
            if (!holdThread.isAlive())
            {
                holdThread.start();
            }
            holdThread.notify();
        }
    }

    protected final void pointerReleased(int x, int y)
    {
        // Time since the last press; a tap counts only when it is under 300 ms and no drag action
        // fired.
        final int elapsed = ((int) (System.currentTimeMillis() - pressTime));

        // A tap on the splash skips it before any scene exists.
        if (this.state == SCR_TITLE && !this.introDone)
        {
            skipIntro();
            return;
        }
        else if (this.scene == null)
        {
            return;
        }

        // If released, then we release the pointer event
        holdThread.release();

        // Short tap that was not part of a drag
        if (!GolfCanvas.dragHandled && elapsed < 300)
        {
            // The first matching branch wins. For example, in state 1 a tap at (100, 30) changes
            // the shot type, a tap at (200, 100) in player view updates the ball, and a tap at
            // (50, 150) turns toward the point at power 0.5.
            if (x > 143 && y > 285)
            {
                Renderer.setPendingKey(-7);
            }
            else if (((GameScreen) scene).stateId == 1 && x > 77 && x < 167 && y < 50)
            {
                scene.setHudState(4);
                scene.changeShotType(1);
            }
            else if ((((GameScreen) scene).stateId == 1 || ((GameScreen) scene).stateId == 17)
                     && scene.isPlayerView() && x > 187 && y > 74 && y < 250)
            {
                scene.updateBall();
            }
            else if ((((GameScreen) scene).stateId == 1 || ((GameScreen) scene).stateId == 17)
                     && !GolfCanvas.dragHandled && x < 118 && y > 283)
            {
                scene.setHudState(1);
                scene.selectClub(-1);
            }
            else if (((GameScreen) scene).stateId == 20)
            {
                scene.beginAiming();
            }
            else if (((GameScreen) scene).stateId == 21)
            {
                scene.advanceTurn();
            }
            else if (((GameScreen) scene).stateId == 1)
            {
                scene.turnTowards(x, y, 0.5f);
            }
            else if (((GameScreen) scene).stateId == 17 || ((GameScreen) scene).stateId == 3)
            {
                scene.updateBall();
            }
            else if (((GameScreen) scene).stateId == 10 || ((GameScreen) scene).stateId == 11
                     || ((GameScreen) scene).stateId == 12 || ((GameScreen) scene).stateId == 21
                     || ((GameScreen) scene).stateId == 8 || ((GameScreen) scene).stateId == 15)
            {
                Renderer.flagKeyPressed();
            }
        }

        // Every release with a scene passes zero to adjustAim after any tap branch; drags pass
        // plus or minus 0.05.
        scene.adjustAim(0.0f);
        // Cleared so the next gesture can again fire one of the once-per-gesture drag actions.
        GolfCanvas.dragHandled = false;
    }

    protected final void pointerDragged(int x, int y)
    {
        if (this.scene == null)
        {
            return;
        }

        this.scene.onInput();

        if (this.state == SCR_TITLE && !this.introDone)
        {
            skipIntro();
            return;
        }

        // dx is measured from the previous drag event, not from the press. For example, 100 to 105
        // gives dx 5 and direction 1, and then 105 to 107 gives dx 2 and direction 0.
        final int dx = x - dragStartX;
        dragStartX = x;

        GolfCanvas.dragDir = Math.abs(dx) > 3 ? (dx > 0 ? 1 : -1) : 0;
        // Moves the hold thread's turn target to the latest drag point.
        holdThread.setTarget(x, y);

        if (((GameScreen) scene).stateId == 1
                && GolfCanvas.pressY < 50
                && dragDir != 0 && !GolfCanvas.dragHandled)
        {
            // A drag that began in the top strip changes the shot type once per gesture.
            scene.changeShotType(GolfCanvas.dragDir);
            GolfCanvas.dragHandled = true;
        }
        else if ((((GameScreen) scene).stateId == 1
                  || ((GameScreen) scene).stateId == 17) && GolfCanvas.pressX < 120
                 && GolfCanvas.pressY > 270 && dragDir != 0 && !GolfCanvas.dragHandled)
        {
            // The sign is reversed: a rightward drag started at the bottom left calls
            // selectClub(-1).
            scene.selectClub(-GolfCanvas.dragDir);
            GolfCanvas.dragHandled = true;
            return;
        }
        else if ((((GameScreen) scene).stateId == 1
                  || ((GameScreen) scene).stateId == 17) && dragDir != 0 && !GolfCanvas.dragHandled)
        {
            // This branch leaves dragHandled unset, so aim moves on every drag event: rightward
            // gives -0.05 and leftward gives 0.05.
            scene.adjustAim(GolfCanvas.dragDir > 0 ? -0.05f : 0.05f);
            return;
        }
        else if (((GameScreen) scene).stateId == 8)
        {   // Menu navigation
            if (GolfCanvas.dragDir != 0 && !GolfCanvas.dragHandled)
            {
                GolfCanvas.dragHandled = true;
                // In state 8 a drag moves the menu selection once per gesture, with true for a
                // rightward drag.
                scene.moveMenuSelection(GolfCanvas.dragDir > 0);
            }
        }
    }

    public final void playerUpdate(Player player, String eventStr, Object data)
    {
        if ("deviceAvailable".equals(eventStr))
        {
            SoundPlayer.resumeSound();
        }
        else if ("deviceUnavailable".equals(eventStr))
        {
            SoundPlayer.pauseSound();
        }
    }

    /**
     * Read by PointerHoldThread so that a hold does not turn while the finger is dragging.
     */
    static int getDragDirection()
    {
        return GolfCanvas.dragDir;
    }
}
