package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Per-frame state machine for one golf game. getIndex dispatches on the state: 1 aim, 3 ball
 * flight, 6 distance message, 7 cup, 8 scoreboard, 10 tee-off, 11 water, 12 out of bounds, 15
 * final summary, 17 swing, 18 menu, 19 leave, 20 course info, 21 over par. States 2, 13, 14 and 16
 * do nothing.
 */
public class GameScreen3 extends BaseRecord implements Stage
{
    public Scorecard currentPlayer;
    public CourseData course;
    public GameSession session;
    
    private SwingMeter swingMeter;
    private ClubTable clubTable;
    public ScoreboardView scoreboard;
    private Vector medalImages;
    /**
     * A press is handled at most once. The flag clears only when no key is held, so a held fire
     * key cannot also confirm the next screen.
     */
    private boolean buttonConsumed = true;
    private int menuIndex = 0;
    private Sprite panelTile;
    private Bounds viewport;
    
    private boolean trajectoryVisible = true;
    private Sprite selectorSprite;
    
    private HoleScreen level;
    private Hud renderer;
    private Shot shot;
    private Camera camera;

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
        session = new GameSession(saveState);
        
        loadCourseSprites();
        
        // A finished session stops construction here, so only the session and course sprites
        // exist, and state 19 makes getIndex report 2.
        if (session.isFinished())
        {
            setState(19);
            return;
        }

        renderer = new Hud();
        
        loadLevel(true);
        
        camera = new Camera(level);
        swingMeter = new SwingMeter();
        clubTable = new ClubTable();
        scoreboard = new ScoreboardView();
        
        panelTile = new Sprite(GameScreen2.loadImage(
        		"/gamegui/GUI_Panel_tile.png"));
        
        // Same rectangle that drawCourseGrid fills.
        viewport = new Bounds(4, 20, 120, 120);
        
        TextRenderer.setColor(0xffffff);
        selectorSprite = new Sprite(GameScreen2.loadImage(
                "/gamegui/scoreboard_selector.png"));
        
        //Load medals
        medalImages = new Vector();
        
        // Files medal1 to medal5 fill indices 0 to 4.
        for (int i = 0; i < 5; i++)
        {
            medalImages.addElement(
                GameScreen2.loadImage("/gamegui/medal" + (i + 1) + ".png"));
        }
        
        //Restore state based on saved state and initiate next turn
        boolean isContinue = session.hasSavedGame() && !session.isLastHole();
        boolean isResumed = session.hasSavedGame() && session.isLastHole();
        
        if (isContinue)
        {
            //Set course time of day
            if (session.getTimeOfDay() != 0)
            {
                course.setTimeOfDay(session.getTimeOfDay(), session.getTimeOffset());
            }
            
            setTrajectoryVisible(false);

            //Set save states to course positions
            for (Enumeration e = session.getPlayers().elements();
	            e.hasMoreElements();)
	        {
            	Scorecard scorecard = (Scorecard)e.nextElement();
            	
	            // Only players with no strokes on this hole are moved to the start point; the
	            // others keep their saved positions.
	            if (scorecard.getStrokes(session.getHoleNumber()) == 0)
	            {
	                scorecard.setCurrent(level.getAimPoint());
	                scorecard.savePrevious();
	            }
	        }
            
            selectNextPlayer();
        }
        else if (isResumed)
        {
            for (Enumeration e = session.getPlayers().elements();
                e.hasMoreElements();)
            {
                Scorecard scorecard = (Scorecard)e.nextElement();
                
                if (scorecard.getStrokes(session.getHoleNumber()) == 0)
                {
                    scorecard.setCurrent(level.getAimPoint());
                    scorecard.savePrevious();
                }
            }
            
            selectNextPlayer();
            level.setShotState(1);
            setTrajectoryVisible(false);
            setState(15);
        }
        else
        {
            session.setStartPosition(level.getAimPoint());
            selectNextPlayer();
            setTrajectoryVisible(false);
            setState(10);
        }
    }
    
    public int getIndex()
    {
        long startTime = System.currentTimeMillis();
        int state = 1;

        TextRenderer.setColor(0xffffff);
        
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
                handlePostShot();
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
                // Only state 19 makes getIndex return 2; every other state returns 1.
                state = 2;
                break;
            case 20:
                handleCourseInfo();
                break;
            case 21:
                handleHoleEnd();                
                break;
            default:
                throw new IllegalArgumentException("");
        }
        
        // The trajectory overlay is drawn after the state handler so it lies on top of the frame.
        boolean needsCombinedDraw =
            isState(1) && isOnSurface(3);
        
        if (level.isShotDone() || level.isPutting() || needsCombinedDraw)
        {
            drawTrajectory();
        }
        
        long renderTime = System.currentTimeMillis() - startTime;
        GameScreen2.flush();
        GameScreen2.sleep(10);
        
        // Key code -7 opens the in-game menu from any state that allows it.
        if (GameScreen2.getPendingKey() == -7)
        {
            showExitDialog();
        }
        
        // Releasing every key re-arms input for the next press.
        if (GameScreen2.noKeysPressed())
        {
            buttonConsumed = false;
        }
        
        GameScreen2.expirePendingKey();
        
        endFrame();
        return state;
    }
    
    /** Show the tee-off message and wait for a button press. */
    private void handleTeeOff()
    {
        if (isStateEntered())
        {
            setTrajectoryVisible(false);
            GameScreen2.clearScreen(0x0);
            
            currentPlayer.setCurrent(level.getAimPoint());
            currentPlayer.setPrevious(level.getAimPoint());
            
            level.setShotState(3);
            level.lookAt(new Vec3(0f, 0f, 0f));
            
            updateCamera();
            
            String[] items =
            {
                Labels.get(35),
                Labels.format(34, session.getHoleNumber())
            };
            
            TextRenderer.setAlign(2);
            TextRenderer.setBoxColor(0x3b6c15);
            TextRenderer.drawMessage(items);
            TextRenderer.setAlign(1);
        }

        if (!buttonConsumed)
        {
            if (GameScreen2.isFire())
            {
                buttonConsumed = true;
                setTrajectoryVisible(true);
                level.lookAt(level.getAimPoint());
                showTransition(false);
                level.resetView();
                setState(20);
            }
        }
    }

    /** Handle showing course/player/par */
    private void handleCourseInfo()
    {
        if (isStateEntered())
        {
            swingMeter.reset();
            level.onTurn(swingMeter.getMeterState());
            
            if (isOnSurface(3))
            {
                level.setShotState(2);
            }
            else
            {
                level.setShotState(1);
            }
            
            level.lookAt(currentPlayer.getCurrent());
            
            updateCamera();
            drawCourseGrid();
            
            //Show info on hole
            int holeNumber = session.getHoleNumber();
            
            // Shows the stroke about to be played; 2 strokes taken reads as 3.
            String times = Labels.format(32,
                currentPlayer.getStrokes(holeNumber) + 1);
            String hole = Labels.format(34, holeNumber);
            String par = Labels.format(31,
                course.getPar(holeNumber));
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
            
            TextRenderer.drawMessage(items);
        }
        
        if (!buttonConsumed)
        {
            if (GameScreen2.isFire())
            {
                buttonConsumed = true;
                level.resetView();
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
        level.setAimMode(1);
        
        boolean viewJustSwitched =
            GameScreen2.isUp() || GameScreen2.isDown();
        
        if (viewJustSwitched)
        {
            level.resetView();
        }

        //Compute various display properties
        Vec3 previousPosition = currentPlayer.getPrevious();
        camera.update(previousPosition, getDistanceToPin());
        camera.getDirection(previousPosition, true);
        clubTable.updateSelection(getSurfaceType(), isBallInCup());
        
        updateCamera();
        
        //Render position indicators for putting view
        if (level.isPutting())
        {
            level.drawAimMarkers(
                currentPlayer.getCurrent(),
                getAimPoint());
        }
        
        //Show player name for the first seconds of the turn
        drawIntroHint();
        
        //Update and render power meter
        if (!level.isPutting())
        {
            updateSwingMeter(shot.isMoving());
        }

        if (!buttonConsumed)
        {
            if (GameScreen2.isFire())
            {
                // While putting, fire does not start a swing; it changes the shot state and stays
                // in aiming.
                if (level.isPutting())
                {
                    showTransition(true);
                    level.setShotState(isOnSurface(3) ? 2 : 1);
                    level.lookAt(currentPlayer.getCurrent());
                    level.resetView();
                }
                else
                {
                    level.resetView();
                    setState(17);
                }

                buttonConsumed = true;
            }
            
            // Key code -6 or game key A switches the view without swinging.
            boolean shortcut =
                GameScreen2.consumeKey(-6) || GameScreen2.isGameA();
            
            if (shortcut)
            {
                showTransition(true);
                
                if (level.isPutting())
                {
                    level.setShotState(isOnSurface(3) ? 2 : 1);
                    level.lookAt(currentPlayer.getCurrent());
                    level.resetView();
                }
                else
                {
                    level.resetView();
                    level.setShotState(3);
                }

                buttonConsumed = true;
            }
        }
    }
    
    /** Show aiming and power bar on screen and wait for fire.  */
    private void handleSwing()
    {
        if (isStateEntered())
        {
            GameScreen2.resetClip();
            //Show trajectory
            setTrajectoryVisible(true);
            updateCamera();
            
            updateSwingMeter(false);
            
            swingMeter.start();
        }
        else
        {
            Sprite meterSprite = swingMeter.getSprite();
            // Clips drawing to the meter sprite, so each swing frame repaints only the meter.
            GameScreen2.setClip(meterSprite.getX(), meterSprite.getY(),
                meterSprite.getWidth(), meterSprite.getHeight());
            
            updateSwingMeter(shot.isMoving());
            
            if (swingMeter.isHit())
            {
            	GameScreen2.flush();
            	
                SoundManager.play("swinghit");

                //Initiate ball motion
                int holeNumber = session.getHoleNumber();
                
                DistanceCheck cameraPosition = new DistanceCheck(
                    currentPlayer.getPrevious());
                
                Club club = clubTable.getClub(getSurfaceType());

                // The multiplier is 0 on surface 3, so the required power is 0 there. On surface 2
                // with any club but 4, a power of 0.5 gives 1.5.
                float required = getPowerMultiplier() * swingMeter.getPower();
                // Accuracy is scaled down on surfaces 2 and 0; for example, 1.0 with club 1 on
                // surface 2 becomes 0.6.
                float impact = adjustForSurface(swingMeter.getAccuracy());
                
                shot.launch(cameraPosition,
                    camera.getTarget(cameraPosition),
                    getAdjustedDistance(), required, impact, club.getSpin(),
                    course.getStrokeCount(), course.getBall(),
                    course.createShot(holeNumber),
                    isOnSurface(3));
                
                // The stroke is counted when the ball is struck, before the flight starts.
                currentPlayer.addStroke(session.getHoleNumber());
                GameScreen2.resetClip();
                
                level.resetView();
                
                setState(3);

                camera.reset();
            }
        }       
    }
    
    /** Move ball in flight or bounce and roll.  */
    private void handleBallFlight()
    {
        setTrajectoryVisible(false);
        level.setAimMode(2);
        level.onTurn(swingMeter.getMeterState());
        
        updateCamera();
        
        level.placeBall(shot.getBallPosition());
        updateSwingMeter(true);
        
        //Check for rollout
        if (shot.isRolling())
        {
            // While the ball rolls, previous follows it, and updateCamera tracks previous.
            currentPlayer.setPrevious(shot.getBallPosition());
        }
        else
        {
            setState(6);
        }
        
        if (getTeeSurfaceType() == 3)
        {
            if (level.getViewMode() != 2)
            {
                level.startFlight(currentPlayer);
            }
        }
        
        if (shot.isInCup()) //Cup potted
        {
            SoundManager.play("cup");
            
            setState(7);
        }

        if (shot.isInWater()) //Ball in water
        {
            SoundManager.play("water");
            setState(11);
        }
        
        if (shot.isOutOfBounds()) //Out of bounds
        {
            setState(12);
        }
    }
    
    private void handleDistanceMessage()
    {
        if (isStateEntered())
        {
            updateCamera(); 
            updateSwingMeter(true);
            drawCourseGrid();
            
            // Distance from the player's current position to where the ball stopped. The current
            // position only moves to the ball after this message has been shown.
            DistanceCheck distance = new DistanceCheck(
                currentPlayer.getCurrent());
            distance.subtract(shot.getBallPosition());
            
            float distanceToPin = distance.length();
            int resourceKey = 44;
            
            // Short distances use a different label and are scaled by 3; 4.2 becomes 12.6, which
            // rounds to 13.
            if (distanceToPin < 10f)
            {
                resourceKey = 26;
                distanceToPin *= 3;
            }
            
            String[] text =
            {
                Labels.format(resourceKey, MathUtil.round(distanceToPin))
            };
            
            TextRenderer.drawMessage(text);
        }
        
        // Order matters: previous is set to the ball position before revertToPrevious runs, so the
        // player continues from where the ball stopped.
        if (getStateTime() > 2000)
        {
            currentPlayer.setPrevious(shot.getBallPosition());
            currentPlayer.revertToPrevious();
            int holeNumber = session.getHoleNumber();
            int par = course.getPar(holeNumber);
            
            if (currentPlayer.isOverPar(holeNumber, par)
                && !session.isSingleHole())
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
        if (isStateEntered())
        {
            level.setBallVisible(false);
            updateCamera();
            drawCourseGrid();
            int holeNumber = session.getHoleNumber();
            int strokes = currentPlayer.getStrokes(holeNumber);
            String label = course.scoreName(holeNumber, strokes);
            
            String[] items = {label};
            TextRenderer.drawMessage(items);
        }
        
        if (getStateTime() > 3000)
        {
            // Marks input as used so a press held through the message cannot skip the next screen.
            buttonConsumed = true;
            
            int holeNumber = session.getHoleNumber();
            currentPlayer.recordScore(holeNumber,
                course.getPar(holeNumber));
            
            //Determine if all players have finished the hole
            if (session.allPlayersDone())
            {
            	// Once every player is done, a single-hole game goes straight to the summary and
            	// others show the scoreboard.
            	if (session.isSingleHole())
            	{
            		session.setHoleComplete(true);
            		setState(15);
            	}
            	else
            	{
            		session.setHoleComplete(true);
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
        if (getStateTime() < 2000)
        {
            level.setBallVisible(false);
            updateCamera();
            
            // Kept true during the animation so the background is redrawn once when the message
            // appears.
            redraw = true;
            
            //Draw splash
            int splashFrames = waterSplash.getRawFrameCount();
            // The splash plays over 2000 ms. With 6 frames, 1000 ms gives frame 3, and 1999 ms
            // rounds to 6 and is clamped to 5.
            float time = (float)getStateTime() / 2000;
            int splashFrame = MathUtil.round(
                time * splashFrames);
            splashFrame = MathUtil.clamp(splashFrame, 0, splashFrames - 1);
            
            // Drawn 4 pixels right of and below the ball sprite's top-left corner.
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
            
            int cy = GameScreen2.getHeight() >> 1;
            
            String[] items = { Labels.get(41),
                Labels.get(43) };
            
            TextRenderer.drawMessage(items);
            
            // finishShot adds the penalty stroke and picks a state, but that state is replaced
            // below. Play therefore resumes at course info (20), or ends the hole (21) once over
            // par in a multi-hole game.
            if (GameScreen2.isFire() && !buttonConsumed)
            {
                currentPlayer.savePrevious();
                shot.reset(currentPlayer.getPrevious());
                buttonConsumed = true;
                
                swingMeter.reset();
                level.placeBall(currentPlayer.getCurrent());
                finishShot();
                level.setBallVisible(true);
                level.resetView();
                setTrajectoryVisible(true);
                
                int holeNumber = session.getHoleNumber();
                int par = course.getPar(holeNumber);
                if (currentPlayer.isOverPar(holeNumber, par)
                    && !session.isSingleHole())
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
    private void handlePostShot()
    {
        if (redraw)
        {
            setTrajectoryVisible(false);
            level.resetView();
            updateCamera();
            drawCourseGrid();
            
            scoreboard.draw(session.getPlayers(), session.getHoleNumber(), viewport);
            
            redraw = false;
        }
        
        if (!buttonConsumed && GameScreen2.isFire())
        {
            if (session.isLastHole()) //Last hole
            {
                showTransition(false);
                buttonConsumed = true;
                level.resetView();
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
        if (isStateEntered())
        {
            updateCamera();
            drawCourseGrid();
            
            int cy = GameScreen2.getHeight() >> 1;
            
            String[] items = { Labels.get(41),
                Labels.get(36) };
            
            TextRenderer.drawMessage(items);
        }
        
        // Same penalty path as water: finishShot's state is replaced below, and the over-par check
        // sees the penalty stroke.
        if (GameScreen2.isFire() && !buttonConsumed)
        {
        	buttonConsumed = true;
            swingMeter.reset();
            level.placeBall(currentPlayer.getCurrent());
            finishShot();
            currentPlayer.savePrevious();
            shot.reset(currentPlayer.getPrevious());
            
            level.resetView();
            setTrajectoryVisible(true);
            
            int holeNumber = session.getHoleNumber();
            int par = course.getPar(holeNumber);
            if (currentPlayer.isOverPar(holeNumber, par) 
                && !session.isSingleHole())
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
            level.resetView();
            updateCamera();
            drawCourseGrid();
            
            /*
             * Layout of the menu: title, yes option, no option.
             * Both options are drawn with a shadow.
             */
            int offset = 3;
            int h = TextRenderer.getLineHeight() + offset;
            // Centres four lines vertically; the shift binds looser than the subtraction.
            int y = GameScreen2.getHeight() - 4 * h >> 1;
            
            String title = Labels.get(29);
            String yes = Labels.get(67);
            String no = Labels.get(65);
            
            TextRenderer.setColor(0xffffff);
            TextRenderer.drawCentered(y, title);
            y += h;
            
            //Yes title
            int index = y;
            TextRenderer.setColor(0x0);
            TextRenderer.drawCenteredOffset(y, yes, 1, 1);
            TextRenderer.setColor(menuIndex == 0 ? 0xffffff : 0x888888);
            TextRenderer.drawCentered(y, yes);
            y += h;
            
            //No title
            TextRenderer.setColor(0x0);
            TextRenderer.drawCenteredOffset(y, no, 1, 1);
            TextRenderer.setColor(menuIndex == 1 ? 0xffffff : 0x888888);
            TextRenderer.drawCentered(y, no);
            y += h;
            
            //Draw selection box
            int textWidth = TextRenderer.getTextWidth(
                yes.length() > no.length() ? yes : no);
            
            // The left edge of the centred longer option, minus the selector width and a 5-pixel
            // gap.
            int x = (GameScreen2.getWidth() - textWidth >> 1)
            - selectorSprite.getWidth() - 5;

            y = menuIndex == 0 ? index : index + h;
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
            
            // Wraps the two-entry menu in two's complement: -1 becomes 1 and 2 becomes 0, so up
            // and down cycle between yes and no.
            menuIndex &= 1;
            
            if (GameScreen2.isFire())
            {
                if (menuIndex == 0)
                {
                    try
                    {
                        //Save if allowed
                        if (!session.isLastHole()
                            || !session.isSaved())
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
                    restoreState();
                    level.resetView();
                    
                    //Continue with previous screen
                    if (isState(7) | isState(6)
                        | isState(11) | isState(21) 
                        | isState(10)
                        | isState(20)
                        | isState(15)
                        | isState(12)
                        | isState(8))
                    {
                        updateCamera();
                        updateSwingMeter(true);
                        redraw = true;
                        super.resumeState();
                    }
                    // A flight that is still within 1 unit of the player's current position counts
                    // as not yet under way, so play returns to aiming rather than resuming the
                    // flight.
                    if (isState(17)
                            | (isState(3) && distanceFromTee() < 1f))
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
        if (isStateEntered())
        {
        	session.finishGame();
        	session.setHoleComplete(true);
        	
            setTrajectoryVisible(false);
            level.resetView();
            updateCamera();
            drawCourseGrid();
            
            TextRenderer.setColor(0xffffff);
            int height = TextRenderer.getLineHeight() + 4;
            // The conditional operator binds looser than +, so a single hole reserves 3 rows and
            // otherwise the rows are 2 plus one per player; with 4 players that is 6 rows.
            int rows = session.isSingleHole() ? 3 : 2
                + session.getPlayerCount();
            
            // The shift binds looser than the subtraction, so this centres the block vertically;
            // with a line height of 12 (row height 16) and 6 rows on a 160-pixel screen, startY is
            // (160 - 96) / 2 = 32.
            int startY = GameScreen2.getHeight() - height * rows >> 1;
            
            TextRenderer.drawCentered(startY, Labels.get(60));
            int y = startY + height * 2;
            
            if (session.isSingleHole())
            {
            	String status = Labels.format(34, session.getHoleNumber());
            	
            	// Right-to-left layouts swap the columns.
            	if (Labels.rightToLeft)
            	{
            		TextRenderer.drawRight(GameScreen2.getWidth() - 6, y, status);
            		TextRenderer.drawLeft(6, y, currentPlayer.getTotalDiffLabel());
            	}            	
            	else
            	{
            		TextRenderer.drawLeft(6, y, status);
            		TextRenderer.drawRight(GameScreen2.getWidth() - 6, y,
                            currentPlayer.getTotalDiffLabel());
            	}
            }
            else
            {
            	Vector scoreboard = session.getRanking();
                for (int i = 0; i < scoreboard.size(); i++)
                {
                    Scorecard row = (Scorecard)scoreboard.elementAt(i);
                    
                    // Reserves 52 pixels of the row for the medal and score.
                    int maxTextWidth = GameScreen2.getWidth() - 52;
                    String text = TextRenderer.truncate(row.getName(), maxTextWidth);
                    TextRenderer.setColor(0xffffff);
                    
                    // Assumes every medal is as wide as the first, plus a 5-pixel gap.
                    int space = ((Image)medalImages.elementAt(0)).getWidth()
                    	+ 5;
                    
                    // -1 means no medal; other values index the five loaded medals.
                    int medal = session.getMedal(
                        row.getName(), row.getTotalStrokes());
                    
                    if (Labels.rightToLeft)
                    {
                    	if (medal != -1)
                        {
                            GameScreen2.drawImage(
                                (Image)medalImages.elementAt(medal), 6, y - 2);
                        }
                        TextRenderer.drawRight(GameScreen2.getWidth() - 6, y, text);
                        TextRenderer.drawLeft(6 + space, y, row.getTotalDiffLabel());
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
                        TextRenderer.drawLeft(6, y, text);
                        TextRenderer.drawRight(GameScreen2.getWidth() - 6 - space, y,
                            row.getTotalDiffLabel());
                    }
                    
                    y += height;
                }
            }
        }
        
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
        // The score is recorded once on entry. Fire then shows the scoreboard if everyone is done,
        // or passes the turn.
        if (isStateEntered())
        {
            int holeNumber = session.getHoleNumber();
            currentPlayer.recordScore(holeNumber,
                course.getPar(holeNumber));
            
            level.resetView();
            updateCamera();
            drawCourseGrid();
            
            String[] items = { Labels.get(40) };
            TextRenderer.drawMessage(items);
        }
        
        if (!buttonConsumed && GameScreen2.isFire())
        {
            if (session.allPlayersDone())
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
        DistanceCheck distance = camera.getDirection(position, true);
        
        // The ball sprite is drawn only while aiming or swinging.
        boolean drawBall = isState(1) || isState(17);
        level.render(currentPlayer, distance, drawBall);
    }
    
    /** Draw trajectory based on current settings. */
    public void drawTrajectory()
    {       
        if (!trajectoryVisible)
        {
            return;
        }
        
        Club club = clubTable.getClub(getSurfaceType());
        int holeNumber = session.getHoleNumber();
        
        Vec3 pos = currentPlayer.getCurrent();
        int holeType = level.getSurfaceAt(pos.x, 0, pos.z);
        DistanceCheck cameraPosition = camera.getDirection(currentPlayer.getCurrent(), false);
        
        renderer.draw(getDistanceToPin(),
            course.getStrokeCount(),
            club.getLabel(),
            (int)club.getRange(),
            club.getAngle(),
            course.getPar(holeNumber),
            holeNumber,
            holeType, 
            course.getBall(),
            cameraPosition,
            course.createShot(holeNumber));
    }
    
    /** Continue with the next hole by loading a new level. */
    private void startNewRound()
    {
        // nextHole must run before loadLevel so the new hole is loaded, and player selection uses
        // the previous hole's scores.
        session.nextHole();
        course.resetBall();
        loadLevel(false);
        session.setStartPosition(level.getAimPoint());
        selectPlayer(true);
    }

    /** Select next player based on distance to pin. */
    private void selectNextPlayer()
    {
        selectPlayer(false);
    }
    
    /** Select players for upcoming hole based on rules. */
    private void selectPlayer(boolean overall)
    {
        // Starts far below any real distance, so the first unfinished player always beats it.
        float maxDistance = -1E08f;
        Scorecard nextPlayer = null;
        int holeNumber = session.getHoleNumber();
        
        //Select player based on overall rules
        if (overall)
        {
            if (currentPlayer.countPlayed() == 0) //First time in round
            {
                currentPlayer = session.getPlayer(1);
            }
            else
            {
                // Lowest score difference on the previous hole tees off first. Strict < means a
                // tie goes to the lower-numbered player. Players are numbered from 1.
                int minDiff = Integer.MAX_VALUE;
                
                for (int i = 0; i < session.getPlayerCount(); i++)
                {
                    currentPlayer = session.getPlayer(i + 1);
                    int diff = currentPlayer.getDiff(holeNumber - 1);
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
                float distance = getDistanceToPin();
                
                // getDistanceToPin reads currentPlayer, which is why the loop assigns it. The
                // player farthest away who has not finished the hole goes next. If every player
                // has finished, currentPlayer is left as the last one iterated, not the one who
                // held the turn.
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
        // Each new turn resets the meter and shot, picks a club from distance and surface, and
        // opens with course info (20).
        swingMeter.reset();
        
        shot.reset(currentPlayer.getPrevious());
        currentPlayer.savePrevious();
        
        level.setShotState(1);
        
        clubTable.selectClub(getDistanceToPin(),
            isOnSurface(3), isOnSurface(2), isOnSurface(0),
            isBallInCup());
        
        level.getObjects().setBallPosition(currentPlayer.getCurrent());
        
        setState(20);
    }
    
    
    /** Open the in-game menu if it may be entered. */
    public void showExitDialog()
    {
        // The current state is saved first so that restoreState in the menu can return to it.
        if (canSwitchTo(18))
        {
            saveState();
            setState(18);
        }
    }
    
    /** Draw the empty panel background. */
    private void drawCourseGrid()
    {
        // 15 x 15 tiles of 8 pixels fill 120 x 120 from (4, 20), the same area as viewport.
        Graphics g = GameScreen2.getGraphics();
        g.setColor(0);
        g.drawRoundRect(4, 20, 120, 120, 2, 2);
        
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
        // Adds a stroke; past par in a multi-hole game ends the hole, otherwise the position is
        // saved and aiming resumes.
        int holeNumber = session.getHoleNumber();
        int par = course.getPar(holeNumber);
        
        currentPlayer.addStroke(session.getHoleNumber());
        
        if (currentPlayer.isOverPar(holeNumber, par)
            && !session.isSingleHole())
        {
            setState(21);
        }
        else
        {
            currentPlayer.savePrevious();
        	setState(1);
        }
    }
    
    public GameSession getNext()
    {
        return session;
    }
    
    public void clear()
    {
        setState(19);
    }
    
    /** Load a level based on session and player information */
    private void loadLevel(boolean firstTime)
    {
        // The first load is given a larger memory budget than later holes.
        MemoryManager.beginLoad(firstTime ? 11000 : 9000);
        
        int courseID = session.getCourseId();
        int holeNumber = session.getHoleNumber();
        
        // Course data is rebuilt only when the course id changes.
        if (course == null
            || course.getCourseId() != courseID)
        {
            course = new CourseData(courseID);
        }
        
        // Old references are dropped before System.gc so the previous hole can be freed before the
        // new one is allocated.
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
        
        shot = new Shot(level.getObjects(), level);
        camera = new Camera(level);
        level.setShot(shot);
        level.setHoleParameters(course.createShot(holeNumber), course.getRollFactor(holeNumber));

        MemoryManager.endLoad();
        
        showTransition(false);
        // Keys pressed during loading are discarded.
        GameScreen2.expirePendingKey();
    }
    
    /** Show/Hide trajectory during animation. */ 
    public void setTrajectoryVisible(boolean visible)
    {
        trajectoryVisible = visible;
        
        // The overlay's y offset is reset only when it is shown.
        if (trajectoryVisible)
        {
            renderer.setYOffset(0);
        }
    }    
    
    /** Show the current player's name for the first seconds of the turn */
    private void drawIntroHint()
    {
        // With one player there is no name to announce.
        if (session.getPlayerCount() == 1)
        {
            return;
        }
        
        // Shows the name for the first 5000 ms of the state; after that, introHintDone limits the
        // view reset to one frame.
        if (getStateTime() < 5000)
        {
            String introText = TextRenderer.truncate(
                currentPlayer.getName(), GameScreen2.getWidth());

            TextRenderer.drawCentered(20, introText);

            introHintDone = false;
        }
        else if (!introHintDone)
        {
            level.resetView();
            introHintDone = true;
        }
    }
    
    private boolean introHintDone;
    private boolean redraw;
    
    /** Get distance left */
    private float getDistanceToPin()
    {
        DistanceCheck ballDistance = new DistanceCheck(
            currentPlayer.getCurrent());

        // Distance from the ball to level.getStartPosition().
        DistanceCheck pinPosition = new DistanceCheck(level.getStartPosition());
        pinPosition.subtract(ballDistance);
        
        return pinPosition.length();
    }
    
    private float distanceFromTee()
    {
        DistanceCheck ballDistance = new DistanceCheck(
            currentPlayer.getCurrent());

        DistanceCheck pinPosition = new DistanceCheck(shot.getBallPosition());
        // Only the ball's height is zeroed, not the player position's.
        pinPosition.y = 0;
        pinPosition.subtract(ballDistance);
        
        return pinPosition.length();
    }
    
    private int getSurfaceType()
    {
        Vec3 position = currentPlayer.getCurrent();
        return level.getSurfaceAt(position.x, 0, position.z);        
    }
    
    private int getTeeSurfaceType()
    {
        Vec3 position = currentPlayer.getPrevious();
        return level.getSurfaceAt(position.x, 0, position.z);        
    }
    
    private boolean isBallInCup()
    {
        DistanceCheck coordinates = new DistanceCheck();
        coordinates.setDifference(currentPlayer.getCurrent(), level.getAimPoint());
        
        // The ball counts as in the cup within 0.5 of level.getAimPoint().
        return coordinates.length() < 0.5f;
    }
    
    private boolean isOnSurface(int type)
    {
        boolean isOnSurface = getSurfaceType() == type;
        
        // Surface 3 also counts as true while currentPlayer.isActive(), whatever the terrain.
        if (type == 3)
        {
            isOnSurface |= currentPlayer.isActive();
        }
        
        return isOnSurface;
    }
    
    /** Run a transition intro/outro*/
    private void showTransition(boolean intro)
    {
        // The intro flag is not used; every call runs 4 fade steps at 40 ms each.
        for (int i = 0; i < 4; i++)
        {
            ScreenFader.step();
            GameScreen2.flush();
            GameScreen2.sleep(40);
        }
    }
    
    /** Perform action during state switch */
    public void setState(int state)
    {
        // Every state change clears the label cache and forces a redraw; handlers that test redraw
        // rely on this to draw once on entry.
        super.setState(state);
        Labels.resetCache();
        redraw = true;
    }
    
    public float getAdjustedDistance()
    {
        return clubTable.getClub(getSurfaceType())
                        .scaleDistance(getDistanceToPin());
    }
    
    public int getClubId()
    {
        return clubTable.getClub(getSurfaceType()).getId();
    }
    
    public Vec3 getAimPoint()
    {
        DistanceCheck playerPosition = new DistanceCheck(currentPlayer.getCurrent());
        DistanceCheck aimPoint = camera.getDirection(playerPosition, true);
        // The aim point ignores height and lies the club's adjusted distance from the player.
        aimPoint.flatten(); //Discard y
        
        float adjustedDistance = getAdjustedDistance();
        aimPoint.scale(adjustedDistance);
        aimPoint.add(playerPosition);
        return aimPoint;
    }

    /**
     * In state 6 the player is moved to where the ball stopped.
     */
    public void update()
    {
        if (isState(6))
        {
            currentPlayer.setPrevious(shot.getBallPosition());
            currentPlayer.revertToPrevious();
        }        
    }
    
    /** Get power multiplier based on surface and club */
    private float getPowerMultiplier()
    {
        int surfaceType = getSurfaceType();
        int clubId = getClubId();
        float multiplier = 1.0f;
        // Club 4 keeps a 1x multiplier on surface 2 instead of 3x.
        boolean addLightPower = clubId == 4;
        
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
    private float adjustForSurface(float distance)
    {
        int clubId = getClubId();
        int surfaceType = getSurfaceType();
        
        if (surfaceType == 2)
        {
            switch (clubId)
            {
                case 1:
                    return distance * 0.6f;
                case 2:
                case 5:
                    return distance * 0.8f;
                case 3:
                    return distance * 0.8f;
                default:
                    return distance;
            }
        }
        else if (surfaceType == 0)
        {
            switch (clubId)
            {
                case 1:
                    return distance * 0.85f;
                default:
                    return distance * 0.9f;
            }
        }
        else
        {
            return distance;
        }
    }
    
    /**
     * All course images are loaded at once ahead of level loading.
     */
    private void loadCourseSprites()
    {
        tileset = new Sprite(GameScreen2.loadImage(
            "/courses/1/tileset.png"), 16, 16);
        tinyTileset = new Sprite(GameScreen2.loadImage(
            "/courses/1/tileset_tiny.png"), 2, 2);
        
        treeSprites = new Sprite[4];
        treeShadowSprites = new Sprite[4];
        
        // Each of the four trees gets a sprite and a shadow built by TreeImageBuilder.
        for (int i = 0; i < treeSprites.length; i++)
        {
            Image treeImage = GameScreen2.loadImage(
                "/courses/trees/tree" + (i + 1) + ".png");
                      
            TreeImageBuilder treeBuilder = new TreeImageBuilder(treeImage);
            treeBuilder.process();
            treeSprites[i] = new Sprite(treeImage);
            treeShadowSprites[i] = new Sprite(treeBuilder.createImage(true));
        }
        
        miniTreeImage = GameScreen2.loadSprite(
            "/courses/trees/tree_mini.png");
        
        waterSplash = new Sprite(GameScreen2.loadImage(
            "/courses/events/watersplash.png"), 8, 8);
    }
    
    private void updateSwingMeter(boolean visible)
    {
        swingMeter.update(currentPlayer, isOnSurface(3),
        	getAdjustedDistance(), getClubId() == 5,
        	getDistanceToPin(), visible);
    }
}
