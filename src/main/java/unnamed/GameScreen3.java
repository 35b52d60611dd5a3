/*
 * Runs one golf round as a frame-driven state machine. The constructor builds or restores a
 * GameSession, loads the course sprites and the current hole, then picks a starting state. Each
 * runFrame call sends the current state to one handler, may draw the HUD, then flushes the screen
 * and advances the frame. Handlers share currentPlayer, session, course, level, shot, camera and
 * swingMeter, and they move between states with setState, which also sets redraw. A turn normally
 * runs course info (20), aim (1), swing (17) and flight (3), then a result screen (6, 7, 11 or
 * 12), before selectPlayer picks who plays next and returns to 20. Key presses are edge-triggered
 * through buttonConsumed, which only runFrame clears.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import baselib.vecmath.Rect;
import quareza.common.Club;
import quareza.common.ClubSelector;
import quareza.common.CourseData;
import quareza.common.FaderBackground;
import quareza.common.SplashScreen;

/**
 * Per-frame state machine for one golf game. runFrame dispatches on the state: 1 aim, 3 ball
 * flight, 6 distance message, 7 cup, 8 scoreboard, 10 tee-off, 11 water, 12 out of bounds, 15
 * final summary, 17 swing, 18 menu, 19 leave, 20 course info, 21 over par. States 2, 13, 14 and 16
 * do nothing.
 */
public class GameScreen3 extends StateMachine implements Stage
{
    /**
     * The player whose turn it is. selectPlayer reassigns it while scanning players, so it names
     * the chosen player only once selectPlayer finishes. Most position, surface and distance
     * helpers read it.
     */
    public PlayerCard currentPlayer;
    public CourseData course;
    public GameSession session;
    
    /**
     * Shared by the aim, swing, flight and result screens; it is reset whenever a new turn or a
     * retry after a lost ball starts.
     */
    private PowerMeter swingMeter;
    private ClubSelector clubTable;
    public ScoreboardView scoreboard;
    private Vector medalImages;
    /**
     * Starts true, so a key already held when the screen is built is ignored until runFrame sees
     * every key released. Handlers set it on each press they accept, for the same reason.
     */
    private boolean buttonConsumed = true;
    /**
     * Menu row: 0 is the yes row, which saves and leaves, and 1 is the no row, which returns to
     * the pushed state.
     */
    private int menuIndex = 0;
    private Sprite panelTile;
    /**
     * Same rectangle as the panel that drawCourseGrid paints; the scoreboard is given it as its
     * drawing area.
     */
    private Rect viewport;
    
    /**
     * Gates drawTrajectory. Setting it true also resets the HUD scroll.
     */
    private boolean trajectoryVisible = true;
    private Sprite selectorSprite;
    
    /**
     * level, shot and camera are rebuilt together by loadLevel for every hole. shot takes the
     * level's world and the level is given shot as its path, so the three are replaced as a set.
     */
    private HoleScreen level;
    private ShotHud hud;
    private VehiclePhysics shot;
    private Camera camera;

    /**
     * Course images loaded once by loadCourseSprites and passed to each new HoleScreen. They must
     * exist before loadLevel runs.
     */
    private Sprite tileset;
    private Sprite tinyTileset;
    private Sprite[] treeSprites;
    private Sprite miniTreeImage;
    private Sprite[] treeShadowSprites;
    private Sprite waterSplash;
    
    /**
     * Constructor which sets up the golf game screen
     * with its HUD, course and camera.
     * 
     * @param saveState  A Hashtable containing previous game state
     *                   for loading.
     */
    public GameScreen3(Hashtable saveState)
    {
        // Reads or starts the session from saveState. The load error is checked only after the
        // course sprites are loaded.
        session = new GameSession(saveState);
        
        loadCourseSprites();
        
        // A finished session stops construction here, so only the session and course sprites
        // exist, and state 19 makes runFrame report 2.
        if (session.hasLoadError())
        {
            setState(19);
            return;
        }

        // The HUD is built before anything can call setTrajectoryVisible(true), which calls
        // hud.resetScroll.
        hud = new ShotHud();
        
        // Builds course, level, shot and camera for session.currentHole. The course is created
        // here because course is still null.
        loadLevel(true);
        
        camera = new Camera(level);
        swingMeter = new PowerMeter();
        clubTable = new ClubSelector();
        scoreboard = new ScoreboardView();
        
        panelTile = new Sprite(GameScreen2.loadImage(
        		"/gamegui/GUI_Panel_tile.png"));
        
        // Matches the 120x120 panel at (4, 20) that drawCourseGrid tiles.
        viewport = new Rect(4, 20, 120, 120);
        
        TextRenderer.setTextColor(0xffffff);
        selectorSprite = new Sprite(GameScreen2.loadImage(
                "/gamegui/scoreboard_selector.png"));
        
        //Load medals
        medalImages = new Vector();
        
        // Loads medal1.png to medal5.png into indices 0 to 4, the indices handleScoreSummary reads
        // through getFinalRank.
        for (int i = 0; i < 5; i++)
        {
            medalImages.addElement(
                GameScreen2.loadImage("/gamegui/medal" + (i + 1) + ".png"));
        }
        
        //Restore state based on saved state and initiate next turn
        boolean isContinue = session.resumed && !session.isRoundOver();
        // Exactly one branch below runs. A resumed, unfinished round continues play. A resumed,
        // finished round goes straight to the final summary (15). Anything else starts fresh at
        // tee-off (10).
        boolean isResumed = session.resumed && session.isRoundOver();
        
        if (isContinue)
        {
            //Set course time of day
            if (session.windSpeed != 0)
            {
                // Wind is restored only when a nonzero speed was saved; otherwise the course keeps
                // the wind it was created with.
                course.setWind(session.windSpeed, session.wind);
            }
            
            setTrajectoryVisible(false);

            //Set save states to course positions
            for (Enumeration e = session.players.elements();
	            e.hasMoreElements();)
	        {
            	PlayerCard scorecard = (PlayerCard)e.nextElement();
            	
	            // Players with no stroke yet on the current hole are placed on the tee, then
	            // savePrevious is called. Players already part way through the hole keep their
	            // saved positions.
	            if (scorecard.getStrokes(session.currentHole) == 0)
	            {
	                scorecard.setCurrent(level.getTeePosition());
	                scorecard.savePrevious();
	            }
	        }
            
            // Picks the unfinished player farthest from the pin, which also enters course info
            // (20).
            selectNextPlayer();
        }
        else if (isResumed)
        {
            for (Enumeration e = session.players.elements();
                e.hasMoreElements();)
            {
                PlayerCard scorecard = (PlayerCard)e.nextElement();
                
                if (scorecard.getStrokes(session.currentHole) == 0)
                {
                    scorecard.setCurrent(level.getTeePosition());
                    scorecard.savePrevious();
                }
            }
            
            // selectNextPlayer sets state 20, so state 15 has to be set after it to take effect.
            selectNextPlayer();
            level.setState(1);
            setTrajectoryVisible(false);
            setState(15);
        }
        else
        {
            // A fresh game places the balls on the tee of the loaded hole through
            // session.placeBalls.
            session.placeBalls(level.getTeePosition());
            selectNextPlayer();
            setTrajectoryVisible(false);
            // Overrides the state 20 that selectNextPlayer set, so the round opens with the
            // tee-off message.
            setState(10);
        }
    }
    
    public int runFrame()
    {
        int state = 1;

        TextRenderer.setTextColor(0xffffff);
        
        // An unknown state throws IllegalArgumentException. States with no handler still run the
        // shared HUD, flush and key steps below.
        switch (getState())
        {
            case 1:
                handleAim();
                break;
            case 2:
            case 13:
            case 14:
            case 16:
                break;
            case 3:
                handleBallFlight();
                break;
            case 6:
                handleDistanceMessage();
                break;
            case 7:
                handleCupResult();
                break;
            case 8:
                handleScoreboard();
                break;
            case 10:
                handleTeeOff();
                break;
            case 11:
                handleWaterSplash();
                break;
            case 12:
                handleOutOfBounds();
                break;
            case 15:
                handleScoreSummary();
                break;
            case 17:
                handleSwing();
                break;
            case 18:
                handleMenu();
                break;
            case 19:
                // Only state 19 makes runFrame return 2; every other state returns 1. It returns at
                // once, as after a load error the level used below was never built.
                return 2;
            case 20:
                handleCourseInfo();
                break;
            case 21:
                handleHoleEnd();                
                break;
            default:
                throw new IllegalArgumentException("");
        }
        
        // The HUD is drawn when the level reports step done or overview, or while aiming with
        // isOnSurface(3) true. drawTrajectory still returns at once while trajectoryVisible is
        // false.
        boolean needsCombinedDraw =
            isInState(1) && isOnSurface(3);
        
        if (level.isStepDone() || level.isOverview() || needsCombinedDraw)
        {
            drawTrajectory();
        }
        
        GameScreen2.flush();
        GameScreen2.sleep(10);
        
        // Key code -7 opens the in-game menu after this frame has been flushed, so the menu
        // handler runs from the next frame.
        if (GameScreen2.getPendingKey() == -7)
        {
            showExitDialog();
        }
        
        // buttonConsumed clears only when no key is held. A held fire key therefore triggers a
        // handler once, not every frame.
        if (GameScreen2.noKeysPressed())
        {
            buttonConsumed = false;
        }
        
        // The pending key expires only after the -7 test has read it.
        GameScreen2.expirePendingKey();
        
        advanceFrame();
        return state;
    }
    
    /** Show the tee-off message and wait for a button press. */
    private void handleTeeOff()
    {
        // First-frame work: both stored positions are set to the tee, and the level enters state 3
        // with the ball reset to the origin. The hole announcement is then drawn in outline mode
        // 2, after which mode 1 is restored.
        if (isFirstFrame())
        {
            setTrajectoryVisible(false);
            GameScreen2.clearScreen(0x0);
            
            currentPlayer.setCurrent(level.getTeePosition());
            currentPlayer.setPrevious(level.getTeePosition());
            
            level.setState(3);
            level.resetBall(new Vec3(0f, 0f, 0f));
            
            updateCamera();
            
            String[] items =
            {
                Tables.intToString(35),
                Tables.formatInt(34, session.currentHole)
            };
            
            TextRenderer.setOutlineMode(2);
            TextRenderer.setOutlineColor(0x3b6c15);
            TextRenderer.drawLines(items);
            TextRenderer.setOutlineMode(1);
        }

        // Fire turns the HUD back on, moves the ball to the tee and goes to course info (20),
        // which sets the level's state again.
        if (!buttonConsumed)
        {
            if (GameScreen2.isFire())
            {
                buttonConsumed = true;
                setTrajectoryVisible(true);
                level.resetBall(level.getTeePosition());
                showTransition(false);
                level.requestSetup();
                setState(20);
            }
        }
    }

    /** Handle showing course/player/par */
    private void handleCourseInfo()
    {
        // The meter is reset and then pressed once. The level enters state 2 when isOnSurface(3)
        // holds, otherwise state 1, and the ball is shown at the player's current position.
        if (isFirstFrame())
        {
            swingMeter.reset();
            swingMeter.press();
            
            if (isOnSurface(3))
            {
                level.setState(2);
            }
            else
            {
                level.setState(1);
            }
            
            level.resetBall(currentPlayer.getCurrent());
            
            updateCamera();
            drawCourseGrid();
            
            //Show info on hole
            int holeNumber = session.currentHole;
            
            // Shows the stroke about to be played: with 2 strokes already on the hole it shows 3.
            String times = Tables.formatInt(32,
                currentPlayer.getStrokes(holeNumber) + 1);
            String hole = Tables.formatInt(34, holeNumber);
            String par = Tables.formatInt(31,
                course.getHolePar(holeNumber));
            // The name is cut to 120, the width of the panel.
            String status = TextRenderer.truncate(currentPlayer.getName(), 120);
            
            String[] items =
            {
                status,
                "",
                times,
                "",
                hole,
                par
            };
            
            // The empty strings leave blank lines between the name, the stroke row and the hole
            // and par rows.
            TextRenderer.drawLines(items);
        }
        
        // Fire enters aiming (1) with the HUD visible.
        if (!buttonConsumed)
        {
            if (GameScreen2.isFire())
            {
                buttonConsumed = true;
                level.requestSetup();
                setTrajectoryVisible(true);               
                setState(1);
            }
        }
    }
    
    /**
     * Handle aiming. Fire starts the swing, or when putting
     * returns to the shot view.
     */
    private void handleAim()
    {
        level.setOverlayMode(1);
        
        // Up or Down requests a level setup on any frame they read true, whether or not
        // buttonConsumed is set.
        boolean viewJustSwitched =
            GameScreen2.isUp() || GameScreen2.isDown();
        
        if (viewJustSwitched)
        {
            level.requestSetup();
        }

        //Compute various display properties
        Vec3 previousPosition = currentPlayer.getPrevious();
        // The camera follows the previous position and the distance to the pin each frame.
        // clubTable reselects each frame, depending on whether the ball is within 0.5 of the tee.
        camera.update(previousPosition, getDistanceToPin());
        camera.getAimDirection(previousPosition, true);
        clubTable.updateSelection(isOnTee());
        
        updateCamera();
        
        //Render position indicators for putting view
        if (level.isOverview())
        {
            // In overview the dashed line runs from the ball to getAimPoint, the point the club's
            // adjusted distance away along the aim direction.
            level.drawDashedLine(
                currentPlayer.getCurrent(),
                getAimPoint());
        }
        
        //Show player name for the first seconds of the turn
        drawIntroHint();
        
        //Update and render power meter
        if (!level.isOverview())
        {
            // The meter is drawn only outside overview. It is drawn visible while the shot reports
            // active.
            updateSwingMeter(shot.isActive());
        }

        if (!buttonConsumed)
        {
            if (GameScreen2.isFire())
            {
                // In overview, fire leaves it after a transition and sets the level back to state
                // 2 or 1 by surface. Outside overview, fire starts the swing (17).
                if (level.isOverview())
                {
                    showTransition(true);
                    level.setState(isOnSurface(3) ? 2 : 1);
                    level.resetBall(currentPlayer.getCurrent());
                    level.requestSetup();
                }
                else
                {
                    level.requestSetup();
                    setState(17);
                }

                buttonConsumed = true;
            }
            
            // Key -6 or game A switches between overview and the shot view without starting a
            // swing. Both branches set buttonConsumed, so the same press is not read again next
            // frame.
            boolean shortcut =
                GameScreen2.consumeKey(-6) || GameScreen2.isGameA();
            
            if (shortcut)
            {
                showTransition(true);
                
                if (level.isOverview())
                {
                    level.setState(isOnSurface(3) ? 2 : 1);
                    level.resetBall(currentPlayer.getCurrent());
                    level.requestSetup();
                }
                else
                {
                    level.requestSetup();
                    level.setState(3);
                }

                buttonConsumed = true;
            }
        }
    }
    
    /** Show aiming and power bar on screen and wait for fire.  */
    private void handleSwing()
    {
        // The first frame clears the clip, shows the HUD and draws the meter hidden before press
        // starts it.
        if (isFirstFrame())
        {
            GameScreen2.resetClip();
            //Show trajectory
            setTrajectoryVisible(true);
            updateCamera();
            
            updateSwingMeter(false);
            
            swingMeter.press();
        }
        else
        {
            Sprite meterSprite = swingMeter.getMeterSprite();
            // Later frames clip drawing to the meter sprite, so only the meter area is repainted
            // while it runs.
            GameScreen2.setClip(meterSprite.getX(), meterSprite.getY(),
                meterSprite.getWidth(), meterSprite.getHeight());
            
            updateSwingMeter(shot.isActive());
            
            if (swingMeter.isFinished())
            {
            	GameScreen2.flush();
            	
                SoundManager.play("swinghit");

                //Initiate ball motion
                int holeNumber = session.currentHole;
                
                Vec3 startPosition = new Vec3(
                    currentPlayer.getPrevious());
                
                // The club comes from the surface under the current position.
                Club club = clubTable.getClubForSituation(getSurfaceType());

                // required is the meter's timing offset scaled by getPowerMultiplier. On surface 2
                // with any club but 4, an offset of 0.2 gives 0.6. On surface 3 it is always 0.
                float required = getPowerMultiplier() * swingMeter.getTimingOffset();
                // impact is the normalized power after adjustForSurface; for example 1.0 becomes
                // 0.6 on surface 2 with club 1.
                float impact = adjustForSurface(swingMeter.getNormalizedPower());
                
                // The launch starts from the previous position. It also takes the club's roll, the
                // wind, the hole's green slope and the isOnSurface(3) flag.
                shot.reset(startPosition,
                    camera.getAimDirection(startPosition, true),
                    getAdjustedDistance(), required, impact, club.getRoll(),
                    course.getWindSpeed(), course.getWindDirection(),
                    course.getGreenSlope(holeNumber),
                    isOnSurface(3));
                
                // The stroke is counted when the shot is launched, before the ball moves.
                currentPlayer.addStroke(session.currentHole);
                GameScreen2.resetClip();
                
                level.requestSetup();
                
                setState(3);

                camera.resetHeading();
            }
        }       
    }
    
    /** Move ball in flight or bounce and roll.  */
    private void handleBallFlight()
    {
        // Each flight frame hides the HUD, switches to overlay mode 2 and redraws the ball at the
        // shot position.
        setTrajectoryVisible(false);
        level.setOverlayMode(2);
        swingMeter.press();
        
        updateCamera();
        
        level.resetBall(shot.getPosition());
        updateSwingMeter(true);
        
        //Check for rollout
        if (shot.update())
        {
            currentPlayer.setPrevious(shot.getPosition());
        }
        else
        {
            setState(6);
        }
        
        // The green timer updates only when the previous position is on surface 3 and the level is
        // not in state 2.
        if (getTeeSurfaceType() == 3)
        {
            if (level.getState() != 2)
            {
                level.updateGreenTimer(currentPlayer);
            }
        }
        
        // These three checks run after the rollout check, and each calls setState. When several
        // hold in one frame the last one wins: out of bounds beats water, water beats the cup, and
        // the cup beats the distance message.
        if (shot.isHoled()) //Cup potted
        {
            SoundManager.play("cup");
            
            setState(7);
        }

        if (shot.isInWater()) //Ball in water
        {
            SoundManager.play("water");
            setState(11);
        }
        
        if (shot.checkOutOfBounds()) //Out of bounds
        {
            setState(12);
        }
    }
    
    private void handleDistanceMessage()
    {
        if (isFirstFrame())
        {
            updateCamera(); 
            updateSwingMeter(true);
            drawCourseGrid();
            
            // Measured between currentPlayer.getCurrent() and the ball's resting position.
            Vec3 distance = new Vec3(
                currentPlayer.getCurrent());
            distance.subtract(shot.getPosition());
            
            float distanceToPin = distance.length();
            int resourceKey = 44;
            
            // Under 10 the message switches to key 26 and the value is tripled: 4.2 becomes 12.6,
            // shown as MathUtil.round of that. A distance of 25 stays 25 and uses key 44.
            if (distanceToPin < 10f)
            {
                resourceKey = 26;
                distanceToPin *= 3;
            }
            
            String[] text =
            {
                Tables.formatInt(resourceKey, MathUtil.round(distanceToPin))
            };
            
            TextRenderer.drawLines(text);
        }
        
        // Once getElapsedTime passes 2000, the resting position becomes the stored position and
        // revertToPrevious is applied. A multiplayer player over par then ends the hole (21);
        // anyone else hands over to selectNextPlayer.
        if (getElapsedTime() > 2000)
        {
            currentPlayer.setPrevious(shot.getPosition());
            currentPlayer.revertToPrevious();
            int holeNumber = session.currentHole;
            int par = course.getHolePar(holeNumber);
            
            if (currentPlayer.isOverPar(holeNumber, par)
                && !session.isSinglePlayer())
            {
                setState(21);
            }
            else
            {
                selectNextPlayer();
            }
        }
    }
    
    /** Show cup message for a short amount of time. */
    private void handleCupResult()
    {
        if (isFirstFrame())
        {
            // The ball is hidden while the score name for this stroke count is shown.
            level.setBallVisible(false);
            updateCamera();
            drawCourseGrid();
            int holeNumber = session.currentHole;
            int strokes = currentPlayer.getStrokes(holeNumber);
            String label = course.scoreName(holeNumber, strokes);
            
            String[] items = {label};
            TextRenderer.drawLines(items);
        }
        
        if (getElapsedTime() > 3000)
        {
            // Marks the button as consumed, so a press made during the message is not read by the
            // next screen.
            buttonConsumed = true;
            
            int holeNumber = session.currentHole;
            // This player's result is recorded before allHoleComplete is asked.
            currentPlayer.recordScore(holeNumber,
                course.getHolePar(holeNumber));
            
            //Determine if all players have finished the hole
            if (session.allHoleComplete())
            {
            	// Both branches call session.update(true). A single player goes to the summary
            	// (15); more than one player goes to the scoreboard (8).
            	if (session.isSinglePlayer())
            	{
            		session.update(true);
            		setState(15);
            	}
            	else
            	{
            		session.update(true);
            		setState(8);
            	}
                
            }
            else
            {
                level.setBallVisible(true);
                selectNextPlayer();
            }
        }       
    }
    
    /** Animate ball in water for a short time */
    private void handleWaterSplash()
    {
        // For the first 2000 the splash animates over the hidden ball. redraw stays true
        // throughout, so the first frame after the animation repaints the grid once.
        if (getElapsedTime() < 2000)
        {
            level.setBallVisible(false);
            updateCamera();
            
            redraw = true;
            
            //Draw splash
            int splashFrames = waterSplash.getRawFrameCount();
            // time runs from 0 toward 1 over the 2000, and time times the frame count picks the
            // frame. The clamp keeps the index in 0 to frames-1; with 4 frames, 0.95 gives 3.8,
            // and any result of 4 is held at 3.
            float time = (float)getElapsedTime() / 2000;
            int splashFrame = MathUtil.round(
                time * splashFrames);
            splashFrame = MathUtil.clamp(splashFrame, 0, splashFrames - 1);
            
            // The splash is offset 4 pixels from the ball sprite's corner.
            int cx = level.getBallSprite().getX() + 4;
            int cy = level.getBallSprite().getY() + 4;
            
            waterSplash.setFrame(splashFrame);
            waterSplash.setPosition(cx, cy);
            waterSplash.paint(GameScreen2.getGraphics());
            
            updateSwingMeter(true);
        }
        else
        {
            if (redraw)
            {
                redraw = false;
                drawCourseGrid();
            }
            
            String[] items = { Tables.intToString(41),
                Tables.intToString(43) };
            
            TextRenderer.drawLines(items);
            
            // Fire keeps the player's current position for the retry and adds another stroke
            // through finishShot. It then goes to 21 or 20, replacing whatever state finishShot
            // set.
            if (GameScreen2.isFire() && !buttonConsumed)
            {
                currentPlayer.savePrevious();
                shot.setPosition(currentPlayer.getPrevious());
                buttonConsumed = true;
                
                swingMeter.reset();
                level.resetBall(currentPlayer.getCurrent());
                finishShot();
                level.setBallVisible(true);
                level.requestSetup();
                setTrajectoryVisible(true);
                
                int holeNumber = session.currentHole;
                int par = course.getHolePar(holeNumber);
                if (currentPlayer.isOverPar(holeNumber, par)
                    && !session.isSinglePlayer())
                {
                    setState(21);
                }
                else
                {
                    setState(20);
                }
            }
        }
        
    }
    
    /**
     * Draw the scoreboard for the hole just completed
     * and continue on fire.
     */
    private void handleScoreboard()
    {
        if (redraw)
        {
            setTrajectoryVisible(false);
            level.requestSetup();
            updateCamera();
            drawCourseGrid();
            
            // Draws the players' scores for the current hole into viewport.
            scoreboard.draw(session.players, session.currentHole, viewport);
            
            redraw = false;
        }
        
        if (!buttonConsumed && GameScreen2.isFire())
        {
            // On the last hole, fire goes to the summary (15). Otherwise startNewRound loads the
            // next hole and play restarts at tee-off (10), overriding the state 20 that
            // selectPlayer sets.
            if (session.isRoundOver()) //Last hole
            {
                showTransition(false);
                buttonConsumed = true;
                level.requestSetup();
                setState(15);
            }
            else //Start next hole
            {
                showTransition(false);
                startNewRound();
                buttonConsumed = true;
                scoreboard.reset();
                setState(10);
            }
        }
        else if (!buttonConsumed && GameScreen2.isLeft())
        {
            redraw = true;
            buttonConsumed = true;
        }
        else if (!buttonConsumed && GameScreen2.isRight())
        {
            redraw = true;
            buttonConsumed = true;
        }
        
        scoreboard.update(session.getPlayerCount());
    }

    /** Show the out of bounds message and continue on fire. */
    private void handleOutOfBounds()
    {
        if (isFirstFrame())
        {
            updateCamera();
            drawCourseGrid();
            
            String[] items = { Tables.intToString(41),
                Tables.intToString(36) };
            
            TextRenderer.drawLines(items);
        }
        
        // Same retry as the water case, except finishShot runs before savePrevious. The state
        // finishShot sets is then replaced by 21 or 20.
        if (GameScreen2.isFire() && !buttonConsumed)
        {
        	buttonConsumed = true;
            swingMeter.reset();
            level.resetBall(currentPlayer.getCurrent());
            finishShot();
            currentPlayer.savePrevious();
            shot.setPosition(currentPlayer.getPrevious());
            
            level.requestSetup();
            setTrajectoryVisible(true);
            
            int holeNumber = session.currentHole;
            int par = course.getHolePar(holeNumber);
            if (currentPlayer.isOverPar(holeNumber, par) 
                && !session.isSinglePlayer())
            {
                setState(21);
            }
            else
            {
                setState(20);
            }
        }
    }
    
    /** Handle menu to choose whether to exit or not */
    private void handleMenu()
    {
        if (redraw)
        {
            level.requestSetup();
            updateCamera();
            drawCourseGrid();
            
            /*
             * Layout of the menu: title, yes option, no option.
             * Both options are drawn with a shadow.
             */
            int offset = 3;
            int h = TextRenderer.getLineHeight() + offset;
            // Shift binds looser than minus, so a block four line-heights tall is centred. With a
            // screen height of 160 and h of 15, y starts at (160 - 60) >> 1 = 50.
            int y = GameScreen2.getHeight() - 4 * h >> 1;
            
            String title = Tables.intToString(29);
            String yes = Tables.intToString(67);
            String no = Tables.intToString(65);
            
            TextRenderer.setTextColor(0xffffff);
            TextRenderer.drawCentered(y, title);
            y += h;
            
            //Yes title
            int yesY = y;
            TextRenderer.setTextColor(0x0);
            // Each option is drawn first in black, one pixel down and right, as a shadow. It is
            // then drawn over that in white if selected, or grey if not.
            TextRenderer.drawCenteredOffset(y, yes, 1, 1);
            TextRenderer.setTextColor(menuIndex == 0 ? 0xffffff : 0x888888);
            TextRenderer.drawCentered(y, yes);
            y += h;
            
            //No title
            TextRenderer.setTextColor(0x0);
            TextRenderer.drawCenteredOffset(y, no, 1, 1);
            TextRenderer.setTextColor(menuIndex == 1 ? 0xffffff : 0x888888);
            TextRenderer.drawCentered(y, no);
            y += h;
            
            //Draw selection box
            int textWidth = TextRenderer.getTextWidth(
                yes.length() > no.length() ? yes : no);
            
            // Example: screen width 128, text width 40 and selector width 8 give (88 >> 1) - 8 - 5
            // = 31.
            int x = (GameScreen2.getWidth() - textWidth >> 1)
            - selectorSprite.getWidth() - 5;

            y = menuIndex == 0 ? yesY : yesY + h;
            y += 2;
            selectorSprite.setPosition(x, y);
            selectorSprite.paint(GameScreen2.getGraphics());
            
            redraw = false;
        }
        
        if (!buttonConsumed)
        {
            if (GameScreen2.isUp())
            {
                menuIndex--;
                buttonConsumed = true;
                redraw = true;
            }
            else if (GameScreen2.isDown())
            {
                menuIndex++;
                buttonConsumed = true;
                redraw = true;
            }
            
            // Masking with 1 wraps the index: Up from 0 gives -1, and -1 & 1 is 1; Down from 1
            // gives 2, and 2 & 1 is 0.
            menuIndex &= 1;
            
            if (GameScreen2.isFire())
            {
                // Yes saves unless the round is over and the session is finished. Any exception
                // from the save is printed, and the game then leaves through state 19.
                if (menuIndex == 0)
                {
                    try
                    {
                        //Save if allowed
                        if (!session.isRoundOver()
                            || !session.finished)
                        {
                            session.save();
                        }
                        
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    setState(19);
                }
                else
                {
                    menuIndex = 0;
                    // No restores the state that showExitDialog pushed.
                    popState();
                    level.requestSetup();
                    
                    //Continue with previous screen
                    if (isInState(7) | isInState(6)
                        | isInState(11) | isInState(21) 
                        | isInState(10)
                        | isInState(20)
                        | isInState(15)
                        | isInState(12)
                        | isInState(8))
                    {
                        updateCamera();
                        updateSwingMeter(true);
                        redraw = true;
                        super.resetFrames();
                    }
                    // A pending swing is restarted as aiming with a reset meter. So is a flight
                    // whose ball is still under 1 from the current position, as distanceFromTee
                    // measures it.
                    if (isInState(17)
                            | (isInState(3) && distanceFromTee() < 1f))
                    { 
                           updateCamera();
                           updateSwingMeter(true);
                           swingMeter.reset();
                           setState(1);
                    }
                }

                buttonConsumed = true;
            }
            
        }
    }

    private void handleScoreSummary()
    {
        if (isFirstFrame())
        {
        	// session.finish and update(true) run once, on the first frame.
        	session.finish();
        	session.update(true);
        	
            setTrajectoryVisible(false);
            level.requestSetup();
            updateCamera();
            drawCourseGrid();
            
            TextRenderer.setTextColor(0xffffff);
            int height = TextRenderer.getLineHeight() + 4;
            // A single player uses 3 rows; otherwise it is 2 plus the player count, so 4 players
            // give 6 rows. startY centres that many rows of the given height.
            int rows = session.isSinglePlayer() ? 3 : 2
                + session.getPlayerCount();
            
            int startY = GameScreen2.getHeight() - height * rows >> 1;
            
            TextRenderer.drawCentered(startY, Tables.intToString(60));
            // Entries start two rows below the title.
            int y = startY + height * 2;
            
            if (session.isSinglePlayer())
            {
            	String status = Tables.formatInt(34, session.currentHole);
            	
            	// Right-to-left text swaps the sides: the hole label goes on the right and the
            	// score difference on the left.
            	if (Tables.rightToLeft)
            	{
            		TextRenderer.drawRightAligned(GameScreen2.getWidth() - 6, y, status);
            		TextRenderer.drawText(6, y, currentPlayer.getTotalDiffLabel());
            	}            	
            	else
            	{
            		TextRenderer.drawText(6, y, status);
            		TextRenderer.drawRightAligned(GameScreen2.getWidth() - 6, y,
                            currentPlayer.getTotalDiffLabel());
            	}
            }
            else
            {
            	Vector ranking = session.getSortedPlayers();
                for (int i = 0; i < ranking.size(); i++)
                {
                    PlayerCard row = (PlayerCard)ranking.elementAt(i);
                    
                    // Names get the screen width minus 52, leaving room for the medal and the
                    // difference label.
                    int maxTextWidth = GameScreen2.getWidth() - 52;
                    String text = TextRenderer.truncate(row.getName(), maxTextWidth);
                    TextRenderer.setTextColor(0xffffff);
                    
                    // space reserves the first medal's width plus 5, so the difference label
                    // clears the medal in either layout.
                    int space = ((Image)medalImages.elementAt(0)).getWidth()
                    	+ 5;
                    
                    // A result of -1 means no medal is drawn; any other value indexes medalImages.
                    int medal = session.getFinalRank(
                        row.getName(), row.getTotalStrokes());
                    
                    if (Tables.rightToLeft)
                    {
                    	if (medal != -1)
                        {
                            GameScreen2.drawImage(
                                (Image)medalImages.elementAt(medal), 6, y - 2);
                        }
                        TextRenderer.drawRightAligned(GameScreen2.getWidth() - 6, y, text);
                        TextRenderer.drawText(6 + space, y, row.getTotalDiffLabel());
                    }
                    else
                    {
                        if (medal != -1)
                        {
                            Image medalImage = (Image)medalImages.elementAt(medal);
                            GameScreen2.drawImage(medalImage,
                                GameScreen2.getWidth() - 6
                                - medalImage.getWidth(), y - 2);
                        }
                        TextRenderer.drawText(6, y, text);
                        TextRenderer.drawRightAligned(GameScreen2.getWidth() - 6 - space, y,
                            row.getTotalDiffLabel());
                    }
                    
                    y += height;
                }
            }
        }
        
        // Fire leaves the game through state 19.
        if (!buttonConsumed && GameScreen2.isFire())
        {
            showTransition(false);
            setState(19);
            buttonConsumed = true;
        }
    }
    
    /** Show over par text and either end hole or go to next player */
    private void handleHoleEnd()
    {
        if (isFirstFrame())
        {
            // The score is recorded once, on the first frame, at whatever stroke count the player
            // reached.
            int holeNumber = session.currentHole;
            currentPlayer.recordScore(holeNumber,
                course.getHolePar(holeNumber));
            
            level.requestSetup();
            updateCamera();
            drawCourseGrid();
            
            String[] items = { Tables.intToString(40) };
            TextRenderer.drawLines(items);
        }
        
        if (!buttonConsumed && GameScreen2.isFire())
        {
            // Fire shows the scoreboard (8) once all players have completed the hole; otherwise
            // the next player goes.
            if (session.allHoleComplete())
            {
                setState(8);
            }
            else
            {
                selectNextPlayer();
            }
            buttonConsumed = true;
        }
    }
    
    
    /**
     * Updates the camera with the latest information available.
     */
    private void updateCamera()
    {
        Vec3 position = currentPlayer.getPrevious();
        Vec3 aimDirection = camera.getAimDirection(position, true);
        
        // level.update draws the ball only while aiming or swinging.
        boolean drawBall = isInState(1) || isInState(17);
        level.update(currentPlayer, aimDirection, drawBall);
    }
    
    /** Draw trajectory based on current settings. */
    public void drawTrajectory()
    {       
        if (!trajectoryVisible)
        {
            return;
        }
        
        Club club = clubTable.getClubForSituation(getSurfaceType());
        int holeNumber = session.currentHole;
        
        Vec3 pos = currentPlayer.getCurrent();
        // The surface type at the ball's current spot is passed to the HUD as holeType.
        int holeType = level.evaluate(pos.x, 0, pos.z);
        Vec3 cameraPosition = camera.getAimDirection(currentPlayer.getCurrent(), false);
        
        // The club's carry is truncated to an int for display.
        hud.drawHud(getDistanceToPin(),
            course.getWindSpeed(),
            club.getName(),
            (int)club.getCarry(),
            club.getIcon(),
            holeType, 
            course.getWindDirection(),
            course.getGreenSlope(holeNumber));
    }
    
    /** Continue with the next hole by loading a new level. */
    private void startNewRound()
    {
        // Order matters here. The hole number advances first, so loadLevel builds the new hole.
        // The balls are then placed on its tee before selectPlayer(true) picks who starts.
        session.nextHole();
        course.randomizeWind();
        loadLevel(false);
        session.placeBalls(level.getTeePosition());
        selectPlayer(true);
    }

    /** Select next player based on distance to pin. */
    private void selectNextPlayer()
    {
        selectPlayer(false);
    }
    
    /** Select players for upcoming hole based on rules. */
    private void selectPlayer(boolean newHole)
    {
        // Starts far below any length, so the first unfinished player always qualifies.
        float maxDistance = -1E08f;
        PlayerCard nextPlayer = null;
        int holeNumber = session.currentHole;
        
        //Select player based on overall rules
        if (newHole)
        {
            // If the current player has played no holes, player 1 starts. Otherwise the lowest
            // getScore on the previous hole wins, and because the test is strict, a tie keeps the
            // lower-numbered player.
            if (currentPlayer.countPlayed() == 0) //First time in round
            {
                currentPlayer = session.getPlayer(1);
            }
            else
            {
                int minDiff = Integer.MAX_VALUE;
                
                for (int i = 0; i < session.getPlayerCount(); i++)
                {
                    // Players are numbered from 1. currentPlayer is reassigned inside the loop
                    // because the helpers read it.
                    currentPlayer = session.getPlayer(i + 1);
                    int diff = currentPlayer.getScore(holeNumber - 1);
                    if (diff < minDiff)
                    {
                        nextPlayer = currentPlayer;
                        minDiff = diff;
                    }
                }
                
                currentPlayer = nextPlayer != null ? nextPlayer :
                    currentPlayer;
            }
        }
        //Select player based on local rules
        else
        {
            for (int i = 0; i < session.getPlayerCount(); i++)
            {
                currentPlayer = session.getPlayer(i + 1);
                // getDistanceToPin measures from the player just assigned to currentPlayer.
                float distance = getDistanceToPin();
                
                // Among players who have not finished this hole, the one farthest from the pin
                // goes next, and ties keep the lower number. If all have finished, the last player
                // scanned stays current.
                if (!currentPlayer.isPlayed(holeNumber)
                    && distance > maxDistance)
                {
                	nextPlayer = currentPlayer;
                    maxDistance = distance;
                }
            }
            
            currentPlayer = nextPlayer != null ? nextPlayer :
                currentPlayer;
        }
        // Common turn setup: the shot starts at the chosen player's previous position and the
        // level returns to state 1. A club is then chosen by distance and surface, and course info
        // (20) follows.
        swingMeter.reset();
        
        shot.setPosition(currentPlayer.getPrevious());
        currentPlayer.savePrevious();
        
        level.setState(1);
        
        clubTable.chooseByDistance(getDistanceToPin(),
            isOnSurface(3), isOnSurface(2),
            isOnTee());
        
        level.getWorld().refreshVisible(currentPlayer.getCurrent());
        
        setState(20);
    }
    
    
    /** Open the in-game menu if it may be entered. */
    public void showExitDialog()
    {
        // The current state is saved first so that popState in the menu can return to it.
        if (isNotTerminalState(18))
        {
            GameScreen2.resetClip();
            pushState();
            setState(18);
        }
    }
    
    /** Draw the empty panel background. */
    private void drawCourseGrid()
    {
        Graphics g = GameScreen2.getGraphics();
        g.setColor(0);
        g.drawRoundRect(4, 20, 120, 120, 2, 2);
        
        // 15 by 15 tiles of 8 pixels cover 120x120 from (4, 20). The last tile starts at 4 + 14*8
        // = 116 and ends at 124.
        for (int y = 0; y < 15; y++)
        {
            for (int x = 0; x < 15; x++)
            {
                panelTile.setPosition(4 + x * 8, 20 + y * 8);
                panelTile.paint(g);
            }
        }
    }
        
    /** Finish one turn. */
    private void finishShot()
    {
        int holeNumber = session.currentHole;
        int par = course.getHolePar(holeNumber);
        
        // Adds one stroke. A multiplayer player who is then over par goes to 21; otherwise the
        // position is saved and aiming (1) follows. Callers may replace this state right
        // afterwards.
        currentPlayer.addStroke(session.currentHole);
        
        if (currentPlayer.isOverPar(holeNumber, par)
            && !session.isSinglePlayer())
        {
            setState(21);
        }
        else
        {
            currentPlayer.savePrevious();
        	setState(1);
        }
    }
    
    public GameSession getSession()
    {
        return session;
    }
    
    public void clear()
    {
        // State 19 makes the next runFrame return 2.
        setState(19);
    }
    
    /** Load a level based on session and player information */
    private void loadLevel(boolean firstTime)
    {
        SplashScreen.showSplash(firstTime ? 11000 : 9000);
        
        int courseID = session.courseNum;
        int holeNumber = session.currentHole;
        
        // CourseData is rebuilt only when the course id changes, so a new hole on the same course
        // keeps the same object.
        if (course == null
            || course.getCourseId() != courseID)
        {
            course = new CourseData(courseID);
        }
        
        // Dropping the old level, shot and camera before System.gc leaves them unreachable, so
        // they can be collected before the new hole is allocated.
        level = null;
        shot = null;
        camera = null;
        
        System.gc();
        level = new HoleScreen(holeNumber,
            tileset,
            tinyTileset,
            treeSprites,
            miniTreeImage,
            treeShadowSprites);
        
        // shot uses the new level's world, and the camera follows the level. level.setPath(shot)
        // links the level back to the shot.
        shot = new VehiclePhysics(level.getWorld(), level);
        camera = new Camera(level);
        level.setPath(shot);
        course.getGreenSlope(holeNumber);

        SplashScreen.hideSplash();
        
        showTransition(false);
        // Drops any key left pending from before or during the load.
        GameScreen2.expirePendingKey();
    }
    
    /** Show/Hide trajectory during animation. */ 
    public void setTrajectoryVisible(boolean visible)
    {
        trajectoryVisible = visible;
        
        // The HUD scroll goes back to 0 each time the HUD is shown again.
        if (trajectoryVisible)
        {
            hud.resetScroll(0);
        }
    }    
    
    /** Show the current player's name for the first seconds of the turn */
    private void drawIntroHint()
    {
        if (session.getPlayerCount() == 1)
        {
            return;
        }
        
        // While getElapsedTime is under 5000, the name is drawn near the top. The first frame
        // after that requests one level setup, and introHintDone prevents a repeat.
        if (getElapsedTime() < 5000)
        {
            String introText = TextRenderer.truncate(
                currentPlayer.getName(), GameScreen2.getWidth());

            TextRenderer.drawCentered(20, introText);

            introHintDone = false;
        }
        else if (!introHintDone)
        {
            level.requestSetup();
            introHintDone = true;
        }
    }
    
    private boolean introHintDone;
    private boolean redraw;
    
    /** Get distance left */
    private float getDistanceToPin()
    {
        Vec3 ballPosition = new Vec3(
            currentPlayer.getCurrent());

        // Distance from the ball to level.getHolePosition().
        Vec3 pinPosition = new Vec3(level.getHolePosition());
        pinPosition.subtract(ballPosition);
        
        // The length includes any height difference between the ball and the hole.
        return pinPosition.length();
    }
    
    private float distanceFromTee()
    {
        // The menu uses this to tell whether a flight has barely moved from
        // currentPlayer.getCurrent().
        Vec3 startPosition = new Vec3(
            currentPlayer.getCurrent());

        Vec3 ballPosition = new Vec3(shot.getPosition());
        // Both heights are zeroed, so only the horizontal distance counts.
        ballPosition.y = 0;
        startPosition.y = 0;
        ballPosition.subtract(startPosition);
        
        return ballPosition.length();
    }
    
    private int getSurfaceType()
    {
        Vec3 position = currentPlayer.getCurrent();
        return level.evaluate(position.x, 0, position.z);        
    }
    
    private int getTeeSurfaceType()
    {
        // Reads the surface at the previous position, which flight updates every frame.
        // getSurfaceType reads the current position instead.
        Vec3 position = currentPlayer.getPrevious();
        return level.evaluate(position.x, 0, position.z);        
    }
    
    private boolean isOnTee()
    {
        Vec3 coordinates = new Vec3();
        coordinates.setDifference(currentPlayer.getCurrent(), level.getTeePosition());
        
        // The ball counts as on the tee within 0.5 of level.getTeePosition().
        return coordinates.length() < 0.5f;
    }
    
    private boolean isOnSurface(int type)
    {
        boolean isOnSurface = getSurfaceType() == type;
        
        // Surface 3 also counts as true while currentPlayer.isFinished(), whatever the terrain.
        if (type == 3)
        {
            isOnSurface |= currentPlayer.isFinished();
        }
        
        return isOnSurface;
    }
    
    /** Run a transition intro/outro*/
    private void showTransition(boolean intro)
    {
        // Blocks for four fader frames, with a flush and a 40 sleep after each one.
        for (int i = 0; i < 4; i++)
        {
            FaderBackground.drawFader();
            GameScreen2.flush();
            GameScreen2.sleep(40);
        }
    }
    
    /** Perform action during state switch */
    public void setState(int state)
    {
        // Every state change clears the Tables keyed cache and sets redraw, so handlers that
        // repaint on redraw show their screen on entry.
        super.enterState(state);
        Tables.clearKeyedCache();
        redraw = true;
    }
    
    public float getAdjustedDistance()
    {
        // The club chosen for the current surface scales getDistanceToPin.
        return clubTable.getClubForSituation(getSurfaceType())
                        .getAdjustedDistance(getDistanceToPin());
    }
    
    public int getClubId()
    {
        return clubTable.getClubForSituation(getSurfaceType()).getType();
    }
    
    public Vec3 getAimPoint()
    {
        Vec3 playerPosition = new Vec3(currentPlayer.getCurrent());
        Vec3 aimPoint = camera.getAimDirection(playerPosition, true);
        // The aim point lies the club's adjusted distance from the player along the aim direction.
        aimPoint.normalize();
        
        // Example: facing along +z from (10, 0, 10) with an adjusted distance of 50 gives (10, 0,
        // 60).
        float adjustedDistance = getAdjustedDistance();
        aimPoint.scale(adjustedDistance);
        aimPoint.add(playerPosition);
        return aimPoint;
    }

    public void update()
    {
        // Only in state 6 does this copy the resting ball position and revert, the same step
        // handleDistanceMessage runs after its delay.
        if (isInState(6))
        {
            currentPlayer.setPrevious(shot.getPosition());
            currentPlayer.revertToPrevious();
        }        
    }
    
    /** Get power multiplier based on surface and club */
    private float getPowerMultiplier()
    {
        int surfaceType = getSurfaceType();
        int clubId = getClubId();
        float multiplier = 1.0f;
        boolean addLightPower = clubId == 4;
        
        // Surface 0 gives 1.3, and surface 2 gives 3, or 1 with club 4. Surface 3 gives 0, so the
        // required power becomes 0, and any other surface gives 1.
        switch (surfaceType)
        {
            case 0:
                multiplier = 1.3f;
                break;
            case 2:
                multiplier = addLightPower ? 1f : 3f;
                break;
            case 3:
                multiplier = 0;
                break;
            default: //Any other surface
                multiplier = 1.0f;
                break;
        }
        
        return multiplier;
    }
    
    /** Scales the given value based on club and surface */
    private float adjustForSurface(float power)
    {
        int clubId = getClubId();
        int surfaceType = getSurfaceType();
        
        // Surface 2 scales club 1 by 0.6 and clubs 2, 3 and 5 by 0.8, leaving other clubs
        // unchanged. Surface 0 scales club 1 by 0.85 and other clubs by 0.9, and other surfaces
        // leave power as it is. Example: 0.5 on surface 0 with club 2 gives 0.45.
        if (surfaceType == 2)
        {
            switch (clubId)
            {
                case 1:
                    return power * 0.6f;
                case 2:
                case 5:
                    return power * 0.8f;
                case 3:
                    return power * 0.8f;
                default:
                    return power;
            }
        }
        else if (surfaceType == 0)
        {
            switch (clubId)
            {
                case 1:
                    return power * 0.85f;
                default:
                    return power * 0.9f;
            }
        }
        else
        {
            return power;
        }
    }
    
    /**
     * All course images are loaded at once ahead of level loading.
     */
    private void loadCourseSprites()
    {
        // Tileset frames are 16x16 pixels, the tiny tileset's 2x2 and the splash's 8x8.
        tileset = new Sprite(GameScreen2.loadImage(
            "/courses/1/tileset.png"), 16, 16);
        tinyTileset = new Sprite(GameScreen2.loadImage(
            "/courses/1/tileset_tiny.png"), 2, 2);
        
        treeSprites = new Sprite[4];
        treeShadowSprites = new Sprite[4];
        
        // Each of the four trees gets a sprite and a shadow built by PixelBuffer.
        for (int i = 0; i < treeSprites.length; i++)
        {
            Image treeImage = GameScreen2.loadImage(
                "/courses/trees/tree" + (i + 1) + ".png");
                      
            PixelBuffer treeBuilder = new PixelBuffer(treeImage);
            treeBuilder.applyCheckerboard();
            treeSprites[i] = new Sprite(treeImage);
            // treeShadowSprites[i] pairs by index with treeSprites[i].
            treeShadowSprites[i] = new Sprite(treeBuilder.toImage(true));
        }
        
        miniTreeImage = GameScreen2.loadSprite(
            "/courses/trees/tree_mini.png");
        
        waterSplash = new Sprite(GameScreen2.loadImage(
            "/courses/events/watersplash.png"), 8, 8);
    }
    
    private void updateSwingMeter(boolean visible)
    {
        // The meter gets the surface-3 flag, the club's adjusted distance, whether club 5 is
        // chosen, the distance to the pin and the visibility flag. It reads currentPlayer, so a
        // player must already be selected.
        swingMeter.draw(isOnSurface(3),
        	getAdjustedDistance(), getClubId() == 5,
        	getDistanceToPin(), visible);
    }
}
