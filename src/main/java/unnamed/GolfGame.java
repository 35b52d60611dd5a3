package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Transform;

public final class GolfGame extends Widget implements Updatable
{
    private CourseState currentBall;
    private CourseRenderer scene;
    private TerrainModel terrain;
    private PhysicsWorld physics;
    private CameraController stateMachine;
    private CourseData swing;
    private CoursePars pars;
    private CourseSession course;
    private Scoreboard scoreboard;
    private HudOverlay hud;
    private PowerMeter swingMeter;
    private Aimer aimer;
    private ClubSet clubs;    
    private Sprite panel;
    private Rect panelBounds;
    private Vector medalImages;
    
    private boolean inputLatched = true;
    private boolean stateChanged = false;
    private boolean onGreen;
    private boolean nearHole;
    private float lastDistance;
    
    public boolean running = true;
    
    public GolfGame (Hashtable args)
    {
        super();
        course = new CourseSession(args);
        
        // The error handler runs before loadFailed is checked again, so only a failure still set
        // after handling ends the game.
        if (course.loadFailed)
        {
            course.errorHandler.handle(null);
        }
        if (course.loadFailed)
        {
            setState(19);
            return;
        }
        
        hud = new HudOverlay();        
        swingMeter = new PowerMeter();
        clubs = new ClubSet();
        scoreboard = new Scoreboard();
        resetHole();
        
        panel = new Sprite(Assets.loadImage("/gamegui/GUI_Panel.png"));
        Assets.centerSprite(panel);
        panelBounds = new Rect(panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight());
        Hud.setColor(0xffffff);
        //load medal images
        medalImages = new Vector();
        // Five medals with indices 0 to 4, which getMedal results index into.
        for (int i=0; i<5; i++)
        {
            medalImages.addElement(Assets.loadImage("/gamegui/medal" + (i+1) + ".png"));
        }
        
        //if resuming a saved game, continue from previous position
        if (course.resuming == true)
        {
            finishHole();
        }
        else
        {
            //set scene state for new course
            course.initScene(scene.getTeePosition());
            // advanceTurn leaves the game in state 20, and setState(10) afterwards puts the hole
            // intro ahead of the player intro.
            advanceTurn();
            stateMachine.setMode(5);
            setState(10);
        }
    }

    //continue a hole restored from a saved game
    private void finishHole()
    {
        // An unfinished restored hole resumes play, and a finished one goes straight to the final
        // scores (state 15).
        if (course.confirmHoleOver(false) == false)
        {
            //current hole is unfinished - continue
            if (course.savedWindSpeed != 0)
            {
                pars.windSpeed = course.savedWindSpeed;
                pars.windDirection = new Vector3(course.savedWindDirection);
            }
            stateMachine.setMode(5);
            running = false;
            Enumeration enumeration = course.players.elements();
            int holeIdx = course.hole;
            while (enumeration.hasMoreElements())
            {
                CourseState ball = (CourseState)enumeration.nextElement();
                // Players with no strokes on this hole go to the tee; the others keep their
                // restored positions.
                if (ball.getStrokes(holeIdx) == 0)
                {
                    //player has not started this hole yet: put it on the tee
                    ball.placeAt(scene.getTeePosition());
                    ball.prepareShot();
                }
            }
            selectNextBall(false);
            return; 
        }
        
        stateMachine.setMode(5);
        running = false;
        setState(15);
    }
    
    public final int tick()
    {
        long startTime = System.currentTimeMillis();
        Hud.setColor(0xffffff);
        // 1 keeps the loop going, and only state 19 returns 2.
        int result = 1;
        
        int stateId;
        PowerMeter powerMeter;
        
        switch (getState())
        {
            case 1:
                PowerMeter spinner = swingMeter;
                spinner.reset();
                spinner.setState(1);
                
                stateId = stateMachine.getMode();
                // Mode 1 is the slope view and modes 8 and 15 the first-person views. In these,
                // fire returns to mode 2 and no swing starts.
                boolean slopeCamera = (stateId == 1);
                boolean fpCamera = ((stateId == 8) || (stateId == 15));
                
                currentBall.setAction(1);
                Point3 ballPos = currentBall.getFocusPosition();
                scene.focusOn(ballPos);
                aimer.follow(ballPos, getDistanceToBall());
                scene.aimCamera(currentBall.getPosition(), currentBall.getHeading());
                chooseShotType();
                drawScene();
                
                if (slopeCamera == false && fpCamera == false)
                {
                    // The meter only advances outside the slope and first-person views.
                    swingMeter.update(currentBall, isOnGreen(), getClubRange(), getClubType() == 5, getDistanceToHole());
                }
                clubs.autoSelect(isBallNearHole());
                
                //if we have multiple local players, show the player name for a few seconds
                stateId = stateMachine.getMode();
                boolean showPlayerPrompt = false;
                // The name shows only with several players, during the first 5000 ms of
                // tickElapsed, and in mode 13 or 2. Mode 13 draws it at y 88 and mode 2 at 43.
                if (course.getPlayerCount() > 1 && tickElapsed() < 5000 && (stateId == 13 || stateId == 2))
                {
                    showPlayerPrompt = true;
                }
                
                if (showPlayerPrompt == true)
                {
                    int textY = (stateId == 13) ? 88 : 43;
                    Hud.drawCentered(textY, Hud.fitText(currentBall.getDisplayName(), Assets.getWidth()));        
                }        
                
                // Everything above is drawn every tick, but input is ignored until the keys are
                // released.
                if (inputLatched)
                    break;
                    
                if (Assets.isFirePressed())
                {
                    boolean interactSave = ((slopeCamera == true) || (fpCamera == true));
                    
                    if (interactSave)
                    {
                        stateMachine.setMode(2);
                    }
                    else
                    {
                        //start the swing
                        spinner.swinging = true;
                        spinner.startTime = System.currentTimeMillis();
                        spinner.setState(2);         
                        setState(17);
                    }
                    inputLatched = true;
                }
                
                stateId = stateMachine.getMode();
                if (Assets.isCameraKeyPressed())
                {
                    // The camera key toggles between 15 and 13 on the green, and between 8 and 2
                    // elsewhere.
                    if (isOnGreen())
                    {
                        if (stateId != 15)
                        {
                            stateMachine.setMode(15);
                        }
                        else
                        {
                            stateMachine.setMode(13);
                        }
                    }
                    else 
                    {
                        if (stateId != 8)
                        {
                            stateMachine.setMode(8);                        
                        }
                        else
                        {
                            stateMachine.setMode(2);
                        }
                    }
                    inputLatched = true;
                }
                
                if (Assets.isViewKeyPressed())
                {
                    // The view key leaves slope view 1 for 13 on the green or 2 elsewhere, and
                    // enters it from any other mode.
                    int state = (stateId != 1) ? 1 : (isOnGreen() ? 13 : 2);
                    stateMachine.setMode(state);
                    inputLatched = true;
                }
                break;

            case 2:
            case 5:
            case 13:
            case 14:
            case 16:
                //do nothing
                break;
                
            case 3:
                powerMeter = swingMeter;
                chooseShotType();
                drawScene();
                swingMeter.update(currentBall, isOnGreen(), getClubRange(), getClubType() == 5, getDistanceToHole());
                
                if (powerMeter.getState() == 4)
                {
                    float error = swingMeter.timingError;
                    //modulate timing error based on terrain
                    switch (getTerrain())
                    {
                        case 0:
                            error *= 1.3f;
                            break;
                        case 2:
                            error *= (getClubType() == 4) ? 1.0f : 3.0f;
                            break;
                        case 3:
                            error *= 0.0f;
                            break;
                    }
                    
                    //apply timing error
                    swing.appliedError = error;
                    // State 4 holds across ticks, so errorApplied limits the power cut to once per
                    // shot, while appliedError is still refreshed every tick. Example: error 2
                    // gives factor 1 - 2 * 0.15 = 0.7.
                    if (swing.errorApplied == false)
                    {
                        //reduce power based on error
                        float factor = 1.0f - MathUtil.abs(error) * 0.15f;
                        swing.velocity.scale(factor);
                    }
                    swing.errorApplied = true;
                }
                
                if (stateChanged)
                {
                    swing.cameraChangeTime = System.currentTimeMillis();
                    stateChanged = false;
                }
                scene.aimCamera(currentBall.getPosition(), currentBall.getHeading());
                // These checks are not exclusive and each setState overwrites the last. Within one
                // tick, water beats the cup, out-of-bounds beats both, and any of them beats the
                // stopped-ball state 6.
                if (swing.isMoving())
                {
                    scene.focusOn(swing.getBallPosition());
                }
                else
                {
                    setState(6);
                }
                if (swing.isInCup() == true)
                {
                    Messages.post("cup");
                    setState(7);
                }    
                if (swing.isInWater() == true)
                {
                    scene.showSplash(swing.getBallPosition(), aimer.getAngleTo(currentBall.getPosition()));
                    Messages.post("water");
                    setState(11);
                }
                if (swing.outOfBounds == true)
                {
                    setState(12);
                }
                break;
                
            case 6:
                drawScene();
                drawPanel();
                Vector3 successRot = new Vector3(currentBall.getPosition());
                successRot.subtract(swing.getBallPosition());
                float dist = successRot.length();
                stateId = 27;
                // Under 10 units the other label is used and the value is tripled, matching
                // drawHud. Example: 4.2 is shown as 13.
                if (dist < 10f)
                {
                    stateId = 47;
                    dist *= 3f;
                }
                Hud.drawLines(new String[] {Icons.formatNumber(stateId, MathUtil.round(dist))});
                // The result stays on screen until tickElapsed passes 2000 ms, before the ball is
                // moved and the turn passes.
                if (tickElapsed() > 2000)
                {
                    currentBall.moveTo(swing.getBallPosition());                //set the ball position
                    currentBall.updateStats();    //update stats: swings, etc
                    int holeIdx = course.getHoleNumber();
                    int definedPar = pars.getPar(holeIdx);
                    // Reaching the stroke limit ends this player's hole, except in practice.
                    if ((currentBall.reachedStrokeLimit(holeIdx, definedPar) == true) && (course.isPractice() == false))
                    {
                        setState(21);
                        break;
                    }
                    advanceTurn();
                }
                break;
                
            case 7:
                drawScene();
                drawPanel();
                int holeIdx = course.getHoleNumber();
                stateId = currentBall.getStrokes(holeIdx);
                String scoreIcon;
                int relative = stateId - pars.getPar(holeIdx);
                // A hole in one is checked first so it outranks any par-relative icon. Relative
                // scores from -3 to 4 each have their own icon, and anything else uses the
                // fallback. Example: 3 strokes on par 4 gives -1.
                if (stateId == 1) scoreIcon = Icons.text(36);
                else if (relative == -3) scoreIcon = Icons.text(49);
                else if (relative == -2) scoreIcon = Icons.text(48);
                else if (relative == -1) scoreIcon = Icons.text(52);
                else if (relative == 0) scoreIcon = Icons.text(34);
                else if (relative == 1) scoreIcon = Icons.text(51);
                else if (relative == 2) scoreIcon = Icons.text(50);
                else if (relative == 3) scoreIcon = Icons.text(29);
                else if (relative == 4) scoreIcon = Icons.text(33);
                else scoreIcon = Icons.text(53);
                Hud.drawLines(new String[] {scoreIcon});
                if (tickElapsed() > 3000)
                {
                    //proceed to next hole, or end game
                    currentBall.recordHole(holeIdx, pars.getPar(holeIdx));  //record the score for this hole
                    if (course.allHoled() == true)
                    {
                        stateMachine.setMode(3);
                        // Practice skips the between-holes scoreboard (state 8) and goes straight
                        // to the final scores.
                        if (course.isPractice() == true)
                        {
                            course.confirmHoleOver(true);
                            setState(15);
                            break;
                        }
                        course.confirmHoleOver(true);
                        setState(8);
                        break;
                    }
                    advanceTurn();
                }
                break;
                
            case 8:
                stopRunning();
                scene.setBallVisible(false);
                drawScene();
                drawPanel();
                scoreboard.draw(course.getScores(), panelBounds);
                if (inputLatched == false && Assets.isFirePressed() == true)
                {
                    if (course.isLastHole() == true)  //on last hole?
                    {
                        stateMachine.setMode(5);
                        inputLatched = true;
                        scene.setBallVisible(false);
                        setState(15);
                        break;
                    }
                    //advance to the next hole
                    course.hole++;
                    pars.reset();
                    resetHole();
                    course.initScene(scene.getTeePosition());
                    // selectNextBall ends in state 20, so the setState(10) below must come after
                    // it for the hole intro to show first.
                    selectNextBall(true);
                    
                    stateMachine.setMode(5);
                    inputLatched = true;
                    scene.setBallVisible(false);
                    
                    // The scoreboard scroll restarts at the top for the next hole.
                    scoreboard.scrollOffset = 0;
                    setState(10);
                }
                break;
                
            case 10:
                stopRunning();
                scene.setBallVisible(false);
                drawScene();
                currentBall.placeAt(scene.getTeePosition());
                currentBall.moveTo(scene.getTeePosition());
                String[] infoLabels = new String[]
                {
                    Icons.text(39),
                    Icons.text(38),
                    Icons.formatPlain(37, "")
                };
                String[] greenFeeIcons = new String[]
                {
                    infoLabels[course.getIntroType()-1],
                    Icons.formatNumber(40, course.getHoleNumber())
                };
                Hud.setFont(2);
                Hud.drawBackdrop();
                Hud.drawLines(greenFeeIcons);
                Hud.setFont(1);
                if (inputLatched || Assets.isFirePressed() == false)
                {
                    break;
                }
                stateMachine.setMode(2);
                inputLatched = true;
                scene.setBallVisible(true);
                setState(20);
                break;
                
            case 11:
                showWaterHazard();
                break;
                
            case 12:
                showOutOfBounds();
                break;
                
            case 15:
                showFinalScores();
                break;
                
            case 17:
                updateSwing();
                break;
                
            case 18:
                saveAndExit();
                break;
                
            case 19:
                result = 2;
                break;
                
            case 20:
                showPlayerIntro();
                break;
                
            case 21:
                showStrokeLimit();
                break;
                
            // Any state id not listed here is rejected.
            default:
                throw new IllegalArgumentException("");
        }
        
        // drawHud runs after every state, including the empty ones, but returns early in state 10
        // or once running is false.
        drawHud();
        long elapsed = System.currentTimeMillis() - startTime;
        // Frames are paced to 40 ms, and an overrun frame still sleeps 10 ms.
        long sleep = 40 - elapsed;
        
        if (sleep > 0) 
        {
            Assets.sleep(sleep);
        }
        else 
        {
            Assets.sleep(10); //min 10ms timeout...
        }
        
        //handle midlet ansynchronous events
        Assets.pollInput();
        // Key code -7 requests a save, and saveState ignores repeats while already in state 18.
        if (Assets.getKeyCode() == -7)
        {
            saveState();
        }
        // Each consumed press sets inputLatched, so a held key acts only once until the keys are
        // released.
        if (Assets.keysReleased() == true)
        {
            inputLatched = false;  //accept input again once keys are released
        }
        Assets.clearInput();
        endTick();
        return result;
    }
    
    //shows the current player, stroke and hole before the shot
    private void showPlayerIntro()
    {
        //update ball position from scene
        Point3 startPos = currentBall.groundPosition;
        scene.focusOn(startPos);
        aimer.followBall(startPos, getDistanceToBall(), false);
        
        chooseShotType();
        scene.aimCamera(currentBall.ballPosition, 0);
        drawScene();
        drawPanel();
        
        int hole = course.hole;
        // The +1 shows the number of the stroke about to be played.
        String strokeLabel = Icons.formatNumber(41, currentBall.getStrokes(hole) + 1);
        String parLabel = Icons.formatNumber(40, hole);
        String distanceLabel = Icons.formatNumber(43, pars.getPar(hole));
        
        String playerName = currentBall.name;
        // Names are cut to 10 characters, and practice omits the name line.
        if (playerName.length() > 10)
        {
            playerName = playerName.substring(0, 10);
        }
        
        String[] postTeeLabels = 
        {
            playerName, "",
            strokeLabel, "",
            parLabel, distanceLabel
        };

        String[] practiceLabels = new String[] 
        {
            strokeLabel, "",
            parLabel, distanceLabel
        };
        
        Hud.drawLines(course.isPractice() ? practiceLabels : postTeeLabels);
        
        if (inputLatched == false && Assets.isFirePressed())
        {
            scene.setBallVisible(true);
            inputLatched = true;
            setState(1);
        }
    }
    
    //swing in progress; launch the ball once the swing animation has finished
    private void updateSwing()
    {
        chooseShotType();
        drawScene();
        swingMeter.update(currentBall, isOnGreen(), getClubRange(), getClubType() == 5, getDistanceToHole());
        
        if (swingMeter.isState(2))
        {
            clubs.autoSelect(isBallNearHole());
        }
        scene.aimCamera(currentBall.ballPosition, currentBall.getHeading());
        
        boolean swingFinished = false;
        // Ball state 1 always waits. Any other state waits until swingAnimation exists and has
        // finished.
        switch (currentBall.state)
        {
            case 1:
                swingFinished = false;
                break;
            default:
                if ((currentBall.swingAnimation != null) && (currentBall.swingAnimation.finished == true))
                {
                    swingFinished = true;
                }
                break;
        }
        
        if (swingFinished == false)
        {
            Vector3 ball2cup = new Vector3(currentBall.groundPosition);
            aimer.followBall(ball2cup, getDistanceToBall(), true);
            return;
        }

        Vector3 ballAimDir = new Vector3(currentBall.groundPosition);
        if (isInBunker() == true)
        {
            scene.showBunkerSpray(currentBall.ballPosition, aimer.getAngleTo(currentBall.ballPosition));
        }
        {
            int holeIdx = course.hole;
            boolean isPuttShot = getClubType() == 5;
            // clubScale never starts below 0.05, so even a minimal swing launches the ball before
            // the terrain cuts apply.
            float clubScale = (swingMeter.pointerFraction > 0.05f) ? swingMeter.pointerFraction : 0.05f;  //club PR
            int type = getClubType();
            int terrainType = getTerrain();
            //friction
            switch (terrainType)
            {
                // In a bunker, club type 1 keeps 0.2 of its power, types 2 and 5 keep 0.4, type 3
                // keeps 0.6, and others keep full power. In rough, type 1 keeps 0.5 and the rest
                // 0.7. Example: pointerFraction 0.8 with type 3 in a bunker gives 0.48.
                case 2:
                    switch (type)
                    {   
                        case 1:
                            clubScale *= 0.19999999f;
                            break;
                        case 2:
                        case 5:
                            clubScale *= 0.39999998f;
                            break;
                        case 3:
                            clubScale *= 0.6f;
                            break;
                        default:
                            break;
                    }
                    break;
                case 0:
                    switch (type)
                    {   
                        case 1:
                            clubScale *= 0.5f;
                            break;
                        default:
                            clubScale *= 0.7f;
                            break;
                    }
                    break;
            }
            Vector3 aimVector = aimer.getAimVector(ballAimDir, true);
            float range = getClubRange();
            float loft = clubs.getClub(getTerrain()).loft;
            
            //wind vector pointing along the hole heading
            Transform transform = new Transform();
            transform.setIdentity();
            // M3G postRotate takes degrees, so the hole heading is an angle in degrees about the Y
            // axis. The translate then moves one unit along the rotated -Z.
            transform.postRotate(pars.getHoleHeading(holeIdx), 0.0f, 1.0f, 0.0f);
            transform.postTranslate(0.0f, 0.0f, -1.0f);
            float[] matrix = new float[16];
            transform.get(matrix);
            pars.windVector = MatrixUtil.toVector(matrix);
            // Normalizing and then scaling fixes this vector's length at 0.2 whatever the heading.
            pars.windVector.normalize();
            pars.windVector.scale(0.2f);
            
            // The putt flag is set on the green, or whenever the putter (type 5) is selected.
            swing.launch(ballAimDir, aimVector, range, clubScale, loft, pars.windSpeed, pars.windDirection, pars.windVector, isOnGreen() || isPuttShot);
            // The stroke is counted at launch, before the shot's outcome is known.
            currentBall.addStroke(course.hole);
            setState(3);

            //hide marker temporarily
            aimer.rotation = 0f;
            aimer.marker.setVisible(false);
            Vector3 toHole = new Vector3();
            toHole.between(currentBall.ballPosition, getAimDirection());
            // lastDistance feeds the camera thresholds in chooseShotType. Example: an aim point
            // 200 away with clubScale 0.5 gives 200 * 0.5 * 0.8 = 80.
            lastDistance = (toHole.length() * clubScale) * 0.8f;
        }
    }
    
    //ball went into the water
    private void showWaterHazard()
    {
        drawScene();
        // The prompt and its input wait until tickElapsed passes 2000 ms, so the splash is seen.
        if (tickElapsed() > 2000)
        {
            drawPanel();
            String puttConfirm[] = new String[] {Icons.text(30),Icons.text(28)};
            Hud.drawLines(puttConfirm);
            if (Assets.isFirePressed() && inputLatched == false)
            {
                inputLatched = true;
                prepareNextShot();
            }
        }
    }    
    
    //ball left the course
    private void showOutOfBounds()
    {
        drawScene();
        drawPanel();
        String[] postSwing = new String[] {Icons.text(30), Icons.text(35)};
        Hud.drawLines(postSwing);
        
        if (Assets.isFirePressed() && inputLatched == false)
        {
            inputLatched = true;
            prepareNextShot();
        }
    }    
    
    private void saveAndExit()
    {
        //store the game unless the course has been finished
        try
        {
            // Saves unless the hole is over and the course finished. A failed save is only
            // printed, and the exit to state 19 still happens.
            if ((course.confirmHoleOver(false) == false) || (course.finished == false))
            {
                course.save();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }                
        setState(19);
    }
    
    //final leaderboard
    private void showFinalScores()
    {
        // The finishing bookkeeping runs only when isStateReady reports true, not on every redraw.
        if (isStateReady() == true)
        {
            course.finished = true;
            course.confirmHoleOver(true);
        }
        running = false;
        scene.setBallVisible(false);
        drawScene();
        currentBall.placeAt(scene.getTeePosition());
        currentBall.moveTo(scene.getTeePosition());
        drawPanel();
        Hud.setColor(0xffffff);
        
        int fontHeight = Hud.getLineHeight();
        fontHeight += 4;
        
        int leftGapWidth = (Assets.getWidth() - panel.getWidth()) / 2;
        int x = leftGapWidth + 10;
        //y starts at scoreboard logo
        int y = (Assets.getHeight() - (fontHeight * ((course.isPractice() ? 3 : course.players.size() + 2)))) >> 1;
        
        String scoreboardIcon = Icons.text(10);
        Hud.drawCentered(y, scoreboardIcon); //show scoreboard logo
        // The logo takes two rows.
        y += fontHeight << 1;
        
        // In right-to-left layouts each row is mirrored: medal and score on the left, name
        // right-aligned.
        boolean leftRightAlign = Icons.rightToLeft;
        if (course.isPractice())
        {
            //a single line with the hole and the player's score
            String scoreLabel = Icons.formatNumber(40, course.hole);
            if (leftRightAlign)
            {
                Hud.drawTextRight(Assets.getWidth() - x, y, scoreLabel);
                Hud.drawText(x, y, currentBall.getScoreText());
            }
            else
            {
                Hud.drawText(x, y, scoreLabel);
                Hud.drawTextRight(Assets.getWidth() - x, y, currentBall.getScoreText());
            }
        }
        else
        {
            //show sorted player names, scores and medals
            if (course.rankedPlayers == null)
            {
                //sort by total strokes on completed holes; the low 16 bits keep the player index
                long[] keys = new long[course.players.size()];
                for (int i = 0; i < course.players.size(); i++)
                {
                    CourseState player = (CourseState)course.players.elementAt(i);
                    int total = 0;
                    for (int hole = 0; hole < player.strokes.length; hole++)
                    {
                        if (player.holeCompleted[hole])
                        {
                            total += player.strokes[hole];
                        }
                    }
                    // '+' binds tighter than '<<', so this is ((total + 1000) << 16) | i, computed
                    // in int and then widened. Example: total 72 for player 2 gives (1072 << 16) |
                    // 2 = 70254594. Sorting ascending orders by total and breaks ties by lower
                    // index. The index must fit in 16 bits, and total + 1000 must stay under 32768
                    // or the shifted int turns negative.
                    keys[i] = total + 1000 << 16 | i;
                }
                Sorter.sort(keys);
                course.rankedPlayers = new Vector();
                for (int i = 0; i < keys.length; i++)
                {
                    // The cast keeps the low 32 bits, and the mask recovers the player index
                    // packed into the low 16.
                    int index = (int)keys[i] & 0xffff;
                    course.rankedPlayers.addElement(course.players.elementAt(index));
                }
            }
            Vector courseWinners = course.rankedPlayers;
            
            for (int i = 0; i < courseWinners.size(); i++)
            {
                CourseState player = (CourseState)courseWinners.elementAt(i);
                
                // 40 px are kept for the medal, in addition to the x margin on each side.
                int nameLength = Assets.getWidth() - ((x << 1) + 40);  //reserve for medal + margin on both sides
                
                String name = Hud.fitText(player.name, nameLength);
                Hud.setColor(0xffffff);
                
                int medalIconWidth = ((Image)medalImages.elementAt(0)).getWidth();
                int leftGapBallIconWidth = medalIconWidth + 5;  //medal + margin                
                int medalServing = course.getMedal(player.name, player.getTotal());  //-1 if no medal
                
                if (leftRightAlign)
                {
                    if (medalServing != -1)
                    {
                        Assets.drawImage((Image)medalImages.elementAt(medalServing), x, y + 3);
                    }
                    Hud.drawTextRight(Assets.getWidth() - x, y, name);
                    Hud.drawText(x + leftGapBallIconWidth, y, player.getScoreText());
                }
                else
                {
                    if (medalServing != -1)
                    {
                        Image medal = (Image)medalImages.elementAt(medalServing);
                        Assets.drawImage(medal, Assets.getWidth() - x - medal.getWidth(), y + 3);
                    }
                    Hud.drawText(x, y, name); 
                    Hud.drawTextRight(Assets.getWidth() - x - leftGapBallIconWidth, y, player.getScoreText());
                }
                y += fontHeight;
            }
        }
        
        if (inputLatched == false)
            if (Assets.isFirePressed())
            {
                setState(19);
                inputLatched = true;
            }
    }
    
    private void showStrokeLimit()
    {
        // The hole is recorded only when isStateReady reports true, so redraws do not record it
        // again.
        if (isStateReady())
        {
            int holeIdx = course.hole;
            int par = pars.getPar(holeIdx);
            currentBall.recordHole(holeIdx,par);  //score last hole before reporting
        }
        scene.setBallVisible(false);
        drawScene();
        drawPanel();
        String text = Icons.text(31);
        Hud.drawLines(new String[] {text});
        if (inputLatched == true)
        {
            return;
        }
        
        if (Assets.isFirePressed())
        {
            // When everyone has holed, the scoreboard follows; otherwise the next player is
            // chosen.
            if (course.allHoled() == true)
            {
                stateMachine.setMode(3);
                setState(8);
            }
            else
            {
                selectNextBall(false);
            }
            inputLatched = true;
        }
    }
    
    private void resetHole()
    {
        // The old hole's objects are released before Memory.begin so they need not coexist with
        // the new ones.
        stateMachine = null;
        swing = null;
        physics = null;
        terrain = null;
        scene = null;
        aimer = null;
        
        Memory.begin();
        // holeIdx holds course.courseIndex and playerIdx holds course.hole. Both go to the
        // renderer and terrain in that order.
        int holeIdx = course.courseIndex;
        int playerIdx = course.hole;
        // Pars are rebuilt only when the course index changes. A hole change within one course
        // calls pars.reset instead.
        if (pars == null || pars.courseIndex != holeIdx)
        {
            pars = new CoursePars(holeIdx);
            course.pars = pars;
        }
        scene = new CourseRenderer(holeIdx, playerIdx);
        terrain = new TerrainModel(holeIdx, playerIdx);
        
        // Construction follows the dependencies: physics uses the scene's terrain mesh, swing
        // needs physics and terrain, and the camera controller needs the scene, ball and swing.
        physics = new PhysicsWorld(scene.getTerrainMesh());
        swing = new CourseData(physics, terrain);
        
        currentBall = course.getPlayer(1);
        stateMachine = new CameraController(scene, currentBall, swing);
        aimer = new Aimer(scene);
        Memory.end();
    }
    
    private void drawScene()
    {
        Image sceneRender = scene.render(stateMachine, swing.inFlight, swing.landed, getDistanceToBall(), this);
        Assets.drawImage(sceneRender, 0, 0);
        
        // isBall is true only while the swing is neither hidden nor landed.
        boolean isBall = !swing.hidden & !swing.landed;
        scene.drawOverlay(stateMachine, currentBall.ballPosition, getAimDirection(), swing.flightPosition, getDistanceToHole(), isBallInCup(), isOnGreen(), isBall, swing.inFlight, getClubType() == 5, isState(1));
    }
    
    //draws distance, wind, club and terrain panels
    public final void drawHud()
    {
    	if (state == 10 || running == false)
    		return;
    		
        Coord coord = clubs.getClub(getTerrain());
        
        int terrainType = terrain.getTerrainAt(currentBall.ballPosition);
        int curHole = course.hole;
        Vector3 ball2view = null;
        if (stateMachine.mode == 1 || stateMachine.mode == 15)
        {
            ball2view = new Vector3(0.0f, 0.0f, -1.0f);
        }
        else
        {
            ball2view = aimer.getAimVector(currentBall.groundPosition, false);
        }
        scene.setWind(pars.windDirection, ball2view);
        scene.aimCamera(currentBall.ballPosition, pars.getHoleHeading(curHole));
        
        HudOverlay overlay = hud;
        float distance = getDistanceToHole();
        int windSpeed = pars.windSpeed;
        String clubName = coord.name;
        int clubRange = (int)coord.range;
        Image clubIcon = coord.icon;
        
        Hud.setFont(1);
        Hud.setColor(overlay.textColor);
        
        //short distances use the other label and are scaled by 3
        int labelId = 45;
        if (distance < 10.0f)
        {
            labelId = 46;
            distance *= 3.0f;
        }
        if (distance < 1.0f)
        {
            distance = 1.0f;
        }
        overlay.distancePanel.paint(Assets.getGraphics());
        int rounded = MathUtil.round(distance);
        // Pads to three digits: 7 becomes "007" and 42 "042". Values of 100 and above print
        // unpadded.
        String distanceText;
        if (rounded < 10)
        {
            distanceText = "00" + rounded;
        }
        else if (rounded < 100)
        {
            distanceText = "0" + rounded;
        }
        else
        {
            distanceText = "" + rounded;
        }
        Hud.drawText(24, 4, Icons.format(labelId, distanceText));
        
        overlay.windPanel.paint(Assets.getGraphics());
        Hud.drawText(228, 4, Icons.formatNumber(44, windSpeed));
        
        overlay.clubPanel.paint(Assets.getGraphics());
        // The putter is shown without a range number.
        if (!clubName.equals("PUTT"))
        {
            Hud.drawText(50, 214, clubName + " " + clubRange);
        }
        else
        {
            Hud.drawText(50, 214, clubName);
        }
        if (clubIcon != null)
        {
            Assets.drawImage(clubIcon, 12, 208);
        }
        
        Sprite terrainIcon;
        switch (terrainType)
        {
            case 0:
                terrainIcon = (Sprite)overlay.terrainIcons.get("rough");
                break;
            case 1:
                terrainIcon = (Sprite)overlay.terrainIcons.get("fairway");
                break;
            case 2:
                terrainIcon = (Sprite)overlay.terrainIcons.get("bunker");
                break;
            case 3:
                terrainIcon = (Sprite)overlay.terrainIcons.get("green");
                break;
            // Unknown terrain codes fall back to the fairway icon.
            default:
                terrainIcon = (Sprite)overlay.terrainIcons.get("fairway");
                Debug.log();
                break;
        }
        terrainIcon.paint(Assets.getGraphics());
        overlay.holePanel.paint(Assets.getGraphics());
        Hud.drawText(243, 213, Labels.get(42));
        scene.flush();
    }
    
    private float getDistanceToHole()
    {
        Vector3 holeDistVector = new Vector3(currentBall.groundPosition);
        Vector3 holePos = new Vector3(scene.getHolePosition());
        holePos.subtract(holeDistVector);
        return holePos.length();
    }
    
    /**
     * Measures from swing.flightPosition to the hole, not from the ball's lie.
     */
    private float getDistanceToBall()
    {
        Vector3 pos = new Vector3(swing.flightPosition);
        Vector3 holePos = new Vector3(scene.getHolePosition());
        holePos.subtract(pos);
        return holePos.length();
    }
    
    private float getDistanceFlat()
    {
        //distance from the ball's lie to the ball in flight, ignoring height
        Vector3 pos = new Vector3(currentBall.ballPosition);
        Vector3 dist = new Vector3(swing.flightPosition);
        // Only the flight position's height is zeroed before subtracting, so the lie's height
        // still counts.
        dist.y = 0f;
        dist.subtract(pos);
        return dist.length();
    }
    
    private boolean isOnGreen()
    {
        return 3 == getTerrain();
    }
    
    private boolean isBallInCup()
    {
        // True whenever the flight position lies on terrain 3, the green.
        return 3 == terrain.getTerrainAt(swing.flightPosition);
    }

    private int getTerrain()
    {
        return terrain.getTerrainAt(currentBall.ballPosition);
    }
    
    private boolean isInBunker()
    {
        return 2 == getTerrain();
    }
    
    private void advanceTurn()
    {
        selectNextBall(false);
    }
    
    //newHole selects by the previous hole's score instead of by distance
    private void selectNextBall(boolean serverUpdate)
    {
        swing.reset();
        
        CourseState min = null;
        CourseState max = null;
        float maxDist = -1e8f;
        int minRank = Integer.MAX_VALUE;
        int hole = course.hole;
        // Both branches reassign currentBall inside the loop because getDistanceToHole and
        // getScore read it. The chosen player is set only after the loop.
        if (serverUpdate == false)
        {
            for (int i = 0; i < course.players.size(); i++)
            {
                //select ball that isn't in the cup and is farthest from the hole
                currentBall = course.getPlayer(i + 1);
                float dist = getDistanceToHole();
                // Players who have already holed are skipped, and strict '>' keeps the earlier
                // player when distances are equal.
                if ((!currentBall.hasHoled(hole)) && (dist > maxDist))
                {
                    maxDist = dist;
                    max = currentBall;
                }
            }
            // If every player has holed, max stays null and currentBall remains the last player
            // visited.
            currentBall = (max != null) ? max : currentBall;
        }
        else
        {
            // With no completed hole there is no previous score to rank by, so player 1 starts.
            if (currentBall.getCompletedHoles() != 0)
            {
                for (int i = 0; i < course.players.size(); i++)
                {
                    //lowest score on the previous hole plays first
                    currentBall = course.getPlayer(i + 1);    // +1 because indexing is 1-based
                    // Uses the score of hole - 1. The lower score plays first, and ties keep the
                    // earlier player.
                    int rank = currentBall.getScore(hole - 1);
                    if (rank < minRank)
                    {
                        minRank = rank;
                        min = currentBall;
                    }                    
                }
                currentBall = (min != null) ? min : currentBall; 
            }
            else
            {
                currentBall = course.getPlayer(1);
            }
        }
        String debugMessage = new StringBuffer().append("switch to ").append(currentBall.name).toString();
        Debug.log();
        
        ClubSet clubs = this.clubs;
        clubs.choose(getDistanceToHole(), isOnGreen(), isInBunker(), isBallNearHole());
        scene.focusOn(currentBall.groundPosition);
        scene.aimCamera(currentBall.ballPosition, 0f);
        
        CourseData swing = this.swing;
        Point3 visThreshold = currentBall.ballPosition;
        swing.flightPosition.set(visThreshold);
        
        //move state machine
        stateMachine.target = currentBall;
        stateMachine.setMode(2);
        
        //rewind physics to ball location
        physics.placeBall(currentBall.ballPosition);
        scene.moveBall(currentBall.ballPosition);
        setState(20);
    }
    
    private void stopRunning()
    {
        running = false;
    }
    
    private void saveState()
    {
        // Repeated save requests push only one history entry.
        if (state != 18)
        {
            if (history == null) 
            {
                history = new Stack(); 
            }
            history.push(new HistoryEntry((byte)0));
            setState(18);
        }
    }
    
    private void drawPanel()
    {
    	panel.paint(Assets.getGraphics());  
    }
    
    private void chooseShotType()
    {
        // Modes 1, 8 and 15 are set from the player's keys, and automatic selection leaves them
        // alone.
        int ss = stateMachine.mode;
        if(ss == 1 || ss == 8 || ss == 15)
        	return;
        
        int newSs = -1;
        float distance = getDistanceToBall();
        float distanceToHole = getDistanceToHole();
        
        boolean isBallInCup = isBallInCup();
        boolean swingComplete = swing.inFlight;
        boolean isAboutHole = swing.flightPosition.y < 10f;

        if(onGreen == false && isBallInCup == true)
                onGreen = true;

        if (distance > 15f && isBallInCup == false && onGreen == false)
        {
                newSs = 2;  //approach shot
        }
        
        boolean farFromHole = lastDistance > 40f;
        boolean didBigDrive = lastDistance > 150f;

        // Later assignments override earlier ones, so the last matching rule picks the camera
        // mode. Example: lastDistance 180 enables both drive rules; a flat distance of 70 gives
        // mode 10 (over 60), and 130 gives mode 14 (over 120).
        if (swingComplete == true && isBallInCup == false)
        {
            if (farFromHole)
            {
               if (getDistanceFlat() > lastDistance / 2)
               {
                  newSs = 10;
               }
            }
            if (didBigDrive)
            {
               if (getDistanceFlat() > lastDistance / 3)
               {
                  newSs = 10;
               }
            }
            if (didBigDrive)
            {
               if (getDistanceFlat() > (lastDistance * 2) / 3)
               {
                  newSs = 14; 
               }
            }
        }

        if (isBallInCup == true && isOnGreen() == true)
        {
            newSs = 13;
        }

        // nearHole latches when a ball in flight passes within 3 of the hole below height 10, from
        // a lie more than 2 away. Leaving that radius again while still in flight switches to mode
        // 16.
        if (distance < 3f && swingComplete == true && isAboutHole && distanceToHole > 2f)
        {
            newSs = 11;
            if (nearHole == false)
            {
                nearHole = true;
            }
        }

        if (distance > 3f && nearHole == true && swingComplete == true)
        {
            newSs = 16;
        }

        // Both latches clear whenever nothing is in flight, so each shot starts fresh.
        if (swingComplete != true)
        {
            nearHole = false;
            onGreen = false;
        }

        if (newSs != -1)
        {
            // setMode runs only on an actual change, so stateChanged marks a real switch for state
            // 3 to timestamp.
            if (stateMachine.mode != newSs)
            {
                stateMachine.setMode(newSs);
                stateChanged = true;
            }
        }
    }
    
    //add the penalty stroke and hand the ball back for the next shot
    private void prepareNextShot()
    {
        int holeIdx = course.hole;
        int par = pars.getPar(holeIdx);
        
        swing.reset();
        currentBall.addStroke(course.hole);
        
        boolean overLimit = currentBall.reachedStrokeLimit(holeIdx, par);
        
        if (overLimit == true && course.isPractice() == false)
        {
            setState(21);
            return;
        }
        stateMachine.setMode(2);
        currentBall.prepareShot();
        setState(1);
    }
    
    private float getClubRange()
    {
        Coord selectedClub = clubs.getClub(getTerrain());
        float distance = getDistanceToHole();
        
        if (selectedClub.type == 5)
        {
            //putter range depends on distance
            if (distance < 3f)
                return 5f;
            if (distance < 5f)
                return 10f;
            if (distance < 10f)
                return 15f;
            if (distance < 20f)
                return 25f;
            if (distance < 25f)
                return 30f;
            if (distance < 30f)
                return 40f;
            return 50f;
        }
        return selectedClub.range;
    }
    
    private int getClubType()
    {
        return clubs.getClub(getTerrain()).type;
    }
    
    public final CourseSession getCourse()
    {
        return course;
    }
    
    private Point3 getAimDirection()
    {
        // Returns a point, not a direction: the ball position plus the unit aim vector scaled by
        // the club range.
        Vector3 ball = new Vector3(currentBall.ballPosition);
        Vector3 direction = aimer.getAimVector(ball, true);
        direction.normalize();
        direction.scale(getClubRange());
        direction.add(ball);
        
        return direction;
    }
    
    private boolean isBallNearHole()
    {
        Vector3 ball2cup = new Vector3();
        // True when the ball lies within 0.5 units of the tee position.
        ball2cup.between(currentBall.ballPosition, scene.getTeePosition());
        if (ball2cup.length() < 0.5f)
        {
            return true;
        }
        return false;
    }
    
    public final void requestExit()
    {
    	setState(19);
    }
    
    public final void setState(int newState)
    {
        // Icons are refreshed after every state change.
        super.setState(newState);
        Icons.refresh();
    }
    
    public final void commitBallPosition()
    {
        // Applies only while a stopped ball's result is showing (state 6).
        if (isState(6))
        {
            currentBall.moveTo(swing.flightPosition);
            currentBall.updateStats();
        }
    }
}
