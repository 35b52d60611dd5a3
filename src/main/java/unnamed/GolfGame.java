/*
 * Runs one golf round as a state machine driven by frames. The constructor builds the course, HUD,
 * swing meter, club selector and scoreboard, then either resumes a saved hole or starts at the
 * tee. Each call to tick dispatches on the widget state id: it draws the scene, reads the fire, A
 * and B keys, launches and steps the ball's flight, scores holes and shows result screens.
 * resetHole rebuilds the per-hole objects together (scene, terrain, physics, swing, camera state
 * machine, aimer), and selectNextBall picks currentBall. inputLatched makes one press act only
 * once. Every tick ends with the overlay, a sleep aiming at a 40 ms frame, a screen flush and
 * pending-key handling.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import baselib.vecmath.Rect;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Transform;

public final class GolfGame extends Widget implements Updatable
{
    /**
     * The player whose turn it is. resetHole resets it to player 1 and selectNextBall reassigns
     * it; the distance helpers all measure from this ball.
     */
    private CourseData currentBall;
    private CameraView scene;
    private LieMap terrain;
    private Wind physics;
    /**
     * Camera and shot mode machine, rebuilt each hole. tick and chooseShotType switch it between
     * numbered modes, and drawScene and scene.updateScene read it.
     */
    private ShotState stateMachine;
    private Swing swing;
    private CourseData2 pars;
    private Course course;
    private Scoreboard scoreboard;
    private Hud hud;
    private BallController swingMeter;
    private AimController aimer;
    private ClubSelector clubs;    
    /**
     * Background panel shown behind every result screen; it is centered once in the constructor.
     */
    private Sprite panel;
    /**
     * Screen rectangle of the centered panel, which the scoreboard paints inside in state 8.
     */
    private Rect panelBounds;
    /**
     * Holds the five medal images, indexed by the value course.findScore returns in
     * showFinalScores.
     */
    private Vector medalImages;
    
    /**
     * Starts true so a key already held when the game opens is ignored. Each handled press sets it
     * again, and tick clears it only on a frame where no keys are down, so a held key cannot
     * trigger two actions.
     */
    private boolean inputLatched = true;
    /**
     * Set by chooseShotType when it switches the camera mode; state 3 then restarts
     * swing.lastUpdateTime from the clock and clears it.
     */
    private boolean stateChanged = false;
    /**
     * Latches once the flight position reaches the green, so the approach mode is not chosen again
     * mid-flight; chooseShotType clears it when the swing stops moving.
     */
    private boolean onGreen;
    /**
     * Latches when the ball flies within 3 units of the target close to the ground, so mode 16 can
     * follow once it moves away again; cleared when the swing stops.
     */
    private boolean nearHole;
    /**
     * Set at launch to club range times clubScale times 0.8. chooseShotType compares the flat
     * flight distance against fractions of it to pick the follow camera.
     */
    private float lastDistance;
    
    /**
     * Args go straight to Course. resetHole must run before the resume and new-course branches,
     * because they read the tee position, pars and scene that it creates.
     */
    public GolfGame (Hashtable args)
    {
        super();
        course = new Course(args);
        
        // A failed load first passes null scores to the menu manager. The same flag then stops
        // construction, leaving every other field unset.
        if (course.loadFailed)
        {
            course.menuManager.recordScores(null);
        }
        if (course.loadFailed)
        {
            // With updating off and state 19, the first tick returns 2 without touching the
            // unbuilt objects.
            updating = false;
            setState(19);
            return;
        }
        
        hud = new Hud();        
        swingMeter = new BallController();
        clubs = new ClubSelector();
        scoreboard = new Scoreboard();
        // Creates pars, scene, terrain, swing and the state machine for the current hole and sets
        // currentBall to player 1.
        resetHole();
        
        panel = new Sprite(Renderer.loadImage("/gamegui/GUI_Panel.png"));
        Renderer.centerSprite(panel);
        // Takes the rectangle after centering, so it holds the panel's final screen position.
        panelBounds = new Rect(panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight());
        CreditsScreen.setTextColor(0xffffff);
        //load medal images
        medalImages = new Vector();
        // Loads medal1 to medal5 in that order. An index of 5 or more from findScore would make
        // elementAt throw.
        for (int i=0; i<5; i++)
        {
            medalImages.addElement(Renderer.loadImage("/gamegui/medal" + (i+1) + ".png"));
        }
        
        //if resuming a saved game, continue from previous position
        if (course.resumed == true)
        {
            // A resumed game either continues the saved hole or, if the round is already over,
            // goes straight to final scores.
            finishHole();
        }
        else
        {
            //set scene state for new course
            course.placeBalls(scene.getTeePosition());
            advanceTurn();
            stateMachine.setMode(5);
            setState(10);
        }
    }

    //continue a hole restored from a saved game
    private void finishHole()
    {
        // tryFinishRound(false) returning false means the round is not over. Saved wind is
        // restored only when its strength is non-zero; otherwise the wind pars already has is
        // kept.
        if (course.tryFinishRound(false) == false)
        {
            //current hole is unfinished - continue
            if (course.windStrength != 0)
            {
                pars.windStrength = course.windStrength;
                pars.windDirection = new UnitVector(course.wind);
            }
            // updating is turned off on both branches, so drawOverlay stays silent until state
            // changes turn it back on elsewhere.
            stateMachine.setMode(5);
            updating = false;
            Enumeration enumeration = course.players.elements();
            int holeIdx = course.currentHole;
            while (enumeration.hasMoreElements())
            {
                CourseData ball = (CourseData)enumeration.nextElement();
                // Only players with zero strokes on this hole go back to the tee. Players already
                // mid-hole keep their saved positions.
                if (ball.getStrokes(holeIdx) == 0)
                {
                    //player has not started this hole yet: put it on the tee
                    ball.setBallPosition(scene.getTeePosition());
                    ball.setAimToBall();
                }
            }
            // Picks the unholed ball farthest from the hole and enters state 20 for its intro.
            selectNextBall(false);
            return; 
        }
        
        // Finished round: straight to the final leaderboard.
        stateMachine.setMode(5);
        updating = false;
        setState(15);
    }
    
    /**
     * Handles one frame for the current state and returns 1, or 2 in state 19 to signal exit; an
     * unknown state throws IllegalArgumentException. Every branch falls through to the shared
     * overlay, frame pacing and input bookkeeping below the switch.
     */
    public final int tick()
    {
        long startTime = System.currentTimeMillis();
        CreditsScreen.setTextColor(0xffffff);
        int result = 1;
        
        int stateId;
        
        switch (getStateId())
        {
            // State 1 is aiming. The meter is reset and re-entered every frame until the swing
            // starts.
            case 1:
                swingMeter.reset();
                swingMeter.enter(1);
                
                stateId = stateMachine.getMode();
                // Modes 1, 8 and 15 are views the player picks with A and B. In them the meter is
                // not drawn, and fire returns to mode 2 instead of swinging.
                boolean slopeCamera = (stateId == 1);
                boolean fpCamera = ((stateId == 8) || (stateId == 15));
                
                currentBall.enter(1);
                // The camera follows the aim position, not the ball's lie, so it tracks where the
                // shot will start.
                Vector3 ballPos = currentBall.getAimPosition();
                scene.setBallPosition(ballPos);
                aimer.update(ballPos, getTargetDistance());
                scene.moveBall(currentBall.getBallPosition(), currentBall.getCurrentSwingValue());
                chooseShotType();
                drawScene();
                
                if (slopeCamera == false && fpCamera == false)
                {
                    swingMeter.update(currentBall, isOnGreen(), getClubRange(), getClubType() == 5, getDistanceToHole());
                }
                clubs.update(isBallOnTee());
                
                //if we have multiple local players, show the player name for a few seconds
                stateId = stateMachine.getMode();
                boolean showPlayerPrompt = false;
                // The name shows only with several players, during the first 5000 ms of
                // getElapsedTime, and in mode 13 or 2. Mode 13 draws it at y 88 and mode 2 at 43.
                if (course.getPlayerCount() > 1 && getElapsedTime() < 5000 && (stateId == 13 || stateId == 2))
                {
                    showPlayerPrompt = true;
                }
                
                if (showPlayerPrompt == true)
                {
                    int textY = (stateId == 13) ? 88 : 43;
                    CreditsScreen.drawCentered(textY, CreditsScreen.truncate(currentBall.getName(), Renderer.getWidth()));        
                }        
                
                // When latched, the key checks below are skipped, but the frame above is still
                // drawn.
                if (inputLatched)
                    break;
                    
                if (Renderer.isFirePressed())
                {
                    if ((slopeCamera == true) || (fpCamera == true))
                    {
                        stateMachine.setMode(2);
                    }
                    else
                    {
                        //start the swing
                        swingMeter.start();
                        // State 17 runs the swing animation; updateSwing launches the ball once it
                        // finishes.
                        setState(17);
                    }
                    inputLatched = true;
                }
                
                // Re-read because a fire press may just have changed the mode.
                stateId = stateMachine.getMode();
                if (Renderer.isGameAPressed())
                {
                    // A toggles between the aiming mode and a look view: on the green 13 and 15,
                    // elsewhere 2 and 8.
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
                
                if (Renderer.isGameBPressed())
                {
                    // B enters mode 1 from any other mode. From mode 1 it returns to 13 on the
                    // green or 2 elsewhere.
                    int state = (stateId != 1) ? 1 : (isOnGreen() ? 13 : 2);
                    stateMachine.setMode(state);
                    inputLatched = true;
                }
                break;

            // These states have no per-frame work of their own; only the overlay and pacing run.
            case 2:
            case 5:
            case 13:
            case 14:
            case 16:
                //do nothing
                break;
                
            // State 3 is the ball in flight. The camera mode is re-chosen every frame from the
            // flight position.
            case 3:
                chooseShotType();
                drawScene();
                swingMeter.update(currentBall, isOnGreen(), getClubRange(), getClubType() == 5, getDistanceToHole());
                
                // Meter state 4 carries the timing error. Terrain codes (0 rough, 2 bunker, 3
                // green) scale it: rough by 1.3, bunker by 3 unless club type 4 (then 1), the
                // green to zero, others unchanged. Example: error 0.5 in rough gives 0.65.
                if (swingMeter.getStateId() == 4)
                {
                    float error = swingMeter.timing;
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
                    swing.slopeFactor = error;
                    // State 4 holds across ticks, so tiltEnabled limits the power cut to once per
                    // shot, while slopeFactor is still refreshed every tick. Example: error 2
                    // gives factor 1 - 2 * 0.15 = 0.7.
                    if (swing.tiltEnabled == false)
                    {
                        //reduce power based on error
                        float factor = 1.0f - MathUtil.abs(error) * 0.15f;
                        swing.velocity.scale(factor);
                    }
                    swing.tiltEnabled = true;
                }
                
                // Restarts the swing's timing from the current clock after chooseShotType has
                // switched the camera mode.
                if (stateChanged)
                {
                    swing.lastUpdateTime = System.currentTimeMillis();
                    stateChanged = false;
                }
                scene.moveBall(currentBall.getBallPosition(), currentBall.getCurrentSwingValue());
                // When step returns false, the flight has ended and the landing screen is chosen.
                // The checks after it can still replace that state, and the last setState call
                // made in the frame is the one that remains.
                if (swing.step())
                {
                    scene.setBallPosition(swing.getPosition());
                }
                else
                {
                    setState(6);
                }
                // Stuck marks the ball in the cup, so the hole-out screen (state 7) follows.
                if (swing.isStuck() == true)
                {
                    SoundPlayer.playSound("cup");
                    setState(7);
                }    
                if (swing.isHazardHit() == true)
                {
                    // The splash is placed at the flight position, facing the aim angle from the
                    // ball's lie.
                    scene.updateWaterSplash(swing.getPosition(), aimer.getAngle(currentBall.getBallPosition()));
                    SoundPlayer.playSound("water");
                    setState(11);
                }
                if (swing.outOfBounds == true)
                {
                    setState(12);
                }
                break;
                
            // State 6 shows how far the shot went, measured from the old lie to the landing point.
            case 6:
                drawScene();
                drawPanel();
                UnitVector shotOffset = new UnitVector(currentBall.getBallPosition());
                shotOffset.subtract(swing.getPosition());
                float dist = shotOffset.length();
                stateId = 27;
                // Under 10 units the other label is used and the value is tripled, matching
                // drawOverlay. Example: 4.2 is shown as 13.
                if (dist < 10f)
                {
                    stateId = 47;
                    dist *= 3f;
                }
                CreditsScreen.drawLines(new String[] {Tables.formatInt(stateId, MathUtil.round(dist))});
                // The result stays on screen until getElapsedTime passes 2000 ms, before the ball is
                // moved and the turn passes.
                if (getElapsedTime() > 2000)
                {
                    // Only now does the ball move to the landing point. prepareNextShot's paths
                    // never do this, so after water or out of bounds the ball is replayed from its
                    // old lie.
                    currentBall.setAimPosition(swing.getPosition());                //set the ball position
                    currentBall.setBallToAim();
                    int holeIdx = course.getCurrentHole();
                    int definedPar = pars.getMeta(holeIdx);
                    // Past the stroke limit in a game with more than one player, the player is
                    // stopped in state 21. A single player plays on.
                    if ((currentBall.isWayOver(holeIdx, definedPar) == true) && (course.isSinglePlayer() == false))
                    {
                        setState(21);
                        break;
                    }
                    // Changes state to 20, so this branch runs only once.
                    advanceTurn();
                }
                break;
                
            // State 7 is the hole-out screen. stateId holds the stroke count here.
            case 7:
                drawScene();
                drawPanel();
                int holeIdx = course.getCurrentHole();
                stateId = currentBall.getStrokes(holeIdx);
                String scoreText;
                int relative = stateId - pars.getMeta(holeIdx);
                // One stroke gets its own label whatever the par. Otherwise the label comes from
                // strokes minus par, from -3 to +4, and any other difference gets label 53.
                // Example: par 5 in 3 strokes gives -2 and label 48.
                if (stateId == 1) scoreText = Tables.intToString(36);
                else if (relative == -3) scoreText = Tables.intToString(49);
                else if (relative == -2) scoreText = Tables.intToString(48);
                else if (relative == -1) scoreText = Tables.intToString(52);
                else if (relative == 0) scoreText = Tables.intToString(34);
                else if (relative == 1) scoreText = Tables.intToString(51);
                else if (relative == 2) scoreText = Tables.intToString(50);
                else if (relative == 3) scoreText = Tables.intToString(29);
                else if (relative == 4) scoreText = Tables.intToString(33);
                else scoreText = Tables.intToString(53);
                CreditsScreen.drawLines(new String[] {scoreText});
                // After 3000 ms the score is recorded once and the game moves on; every branch
                // leaves state 7.
                if (getElapsedTime() > 3000)
                {
                    //proceed to next hole, or end game
                    currentBall.recordScore(holeIdx, pars.getMeta(holeIdx));  //record the score for this hole
                    if (course.allPlayersDone() == true)
                    {
                        stateMachine.setMode(3);
                        // A single player skips the scoreboard and goes straight to final scores.
                        // Either way the round-finish check runs with true.
                        if (course.isSinglePlayer() == true)
                        {
                            course.tryFinishRound(true);
                            setState(15);
                            break;
                        }
                        course.tryFinishRound(true);
                        setState(8);
                        break;
                    }
                    advanceTurn();
                }
                break;
                
            // State 8 is the scoreboard between holes. stopRunning turns updating off, so the
            // overlay is hidden here.
            case 8:
                stopRunning();
                scene.setEnabled(false);
                drawScene();
                drawPanel();
                scoreboard.paint(course.getPlayers(), panelBounds);
                if (inputLatched == false && Renderer.isFirePressed() == true)
                {
                    if (course.isRoundComplete() == true)  //on last hole?
                    {
                        stateMachine.setMode(5);
                        inputLatched = true;
                        scene.setEnabled(false);
                        setState(15);
                        break;
                    }
                    //advance to the next hole
                    course.currentHole++;
                    pars.randomizeWind();
                    resetHole();
                    course.placeBalls(scene.getTeePosition());
                    // With true, the player who scored lowest on the previous hole goes first. It
                    // sets state 20, which setState(10) below overrides with the hole intro.
                    selectNextBall(true);
                    
                    stateMachine.setMode(5);
                    inputLatched = true;
                    scene.setEnabled(false);
                    
                    scoreboard.selected = 0;
                    setState(10);
                }
                break;
                
            // State 10 is the hole intro. The ball is held on the tee until fire is pressed.
            case 10:
                stopRunning();
                scene.setEnabled(false);
                drawScene();
                currentBall.setBallPosition(scene.getTeePosition());
                currentBall.setAimPosition(scene.getTeePosition());
                // Indexed by getCourseNum() minus 1, so the course number must be 1 to 3.
                String[] courseNames = new String[]
                {
                    Tables.intToString(39),
                    Tables.intToString(38),
                    Tables.formatKeyed(37, "")
                };
                String[] introLines = new String[]
                {
                    courseNames[course.getCourseNum()-1],
                    Tables.formatInt(40, course.getCurrentHole())
                };
                // The intro is drawn in style 2, and style 1 is restored afterwards for the other
                // screens.
                CreditsScreen.setStyle(2);
                CreditsScreen.resetOutlineColor();
                CreditsScreen.drawLines(introLines);
                CreditsScreen.setStyle(1);
                if (inputLatched || Renderer.isFirePressed() == false)
                {
                    break;
                }
                // Leaving the intro enables the scene and shows the player intro (state 20).
                stateMachine.setMode(2);
                inputLatched = true;
                scene.setEnabled(true);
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
                
            default:
                throw new IllegalArgumentException("");
        }
        
        // drawOverlay runs after every state, including the empty ones, but returns early in state 10
        // or once updating is false.
        drawOverlay();
        // Paces frames to 40 ms. Example: 25 ms of work sleeps 15 ms; 45 ms still sleeps 10 ms, so
        // slow frames always yield.
        long elapsed = System.currentTimeMillis() - startTime;
        long sleep = 40 - elapsed;
        
        if (sleep > 0) 
        {
            Renderer.sleep(sleep);
        }
        else 
        {
            Renderer.sleep(10); //min 10ms timeout...
        }
        
        //show the frame
        Renderer.flushScreen();
        // Pending key code -7 pushes the current state and moves to state 18, which saves and
        // exits.
        if (Renderer.getPendingKey() == -7)
        {
            saveState();
        }
        // Input is unlatched only on a frame with no keys down, so holding a key cannot repeat an
        // action.
        if (Renderer.noKeysPressed() == true)
        {
            inputLatched = false;  //accept input again once keys are released
        }
        Renderer.expirePendingKey();
        countEntry();
        return result;
    }
    
    //shows the current player, stroke and hole before the shot
    private void showPlayerIntro()
    {
        //update ball position from scene
        Vector3 startPos = currentBall.aimPosition;
        scene.setBallPosition(startPos);
        aimer.update(startPos, getTargetDistance(), false);
        
        chooseShotType();
        scene.moveBall(currentBall.ballPosition, 0);
        drawScene();
        drawPanel();
        
        int hole = course.currentHole;
        // Strokes so far plus one: the number of the stroke about to be played.
        String strokeLabel = Tables.formatInt(41, currentBall.getStrokes(hole) + 1);
        String parLabel = Tables.formatInt(40, hole);
        String distanceLabel = Tables.formatInt(43, pars.getMeta(hole));
        
        String playerName = currentBall.name;
        // Names longer than 10 characters are cut to their first 10.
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
        
        // A single-player game leaves out the player name.
        CreditsScreen.drawLines(course.isSinglePlayer() ? practiceLabels : postTeeLabels);
        
        if (inputLatched == false && Renderer.isFirePressed())
        {
            scene.setEnabled(true);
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
            clubs.update(isBallOnTee());
        }
        scene.moveBall(currentBall.ballPosition, currentBall.getCurrentSwingValue());
        
        boolean swingFinished = false;
        // While the ball's own state is 1 the swing never counts as finished. In any other state
        // it needs a non-null currentSwing with finished set.
        switch (currentBall.stateId)
        {
            case 1:
                swingFinished = false;
                break;
            default:
                if ((currentBall.currentSwing != null) && (currentBall.currentSwing.finished == true))
                {
                    swingFinished = true;
                }
                break;
        }
        
        // Until then only the aim arrow is refreshed, with true as its extra flag.
        if (swingFinished == false)
        {
            Vector3 aimPos = new Vector3(currentBall.aimPosition);
            aimer.update(aimPos, getTargetDistance(), true);
            return;
        }

        UnitVector launchPos = new UnitVector(currentBall.aimPosition);
        // The bunker blast effect plays at the lie before the launch.
        if (isInBunker() == true)
        {
            scene.updateBunkerBlast(currentBall.ballPosition, aimer.getAngle(currentBall.ballPosition));
        }
        {
            int holeIdx = course.currentHole;
            boolean isPuttShot = getClubType() == 5;
            // Meter position sets shot power, floored at 0.05 so even a weak swing moves the ball.
            float clubScale = (swingMeter.meterPosition > 0.05f) ? swingMeter.meterPosition : 0.05f;  //club PR
            int type = getClubType();
            int terrainType = getTerrain();
            //friction
            switch (terrainType)
            {
                // In a bunker, club type 1 keeps 0.2 of its power, types 2 and 5 keep 0.4, type 3
                // keeps 0.6, and others keep full power. In rough, type 1 keeps 0.5 and the rest
                // 0.7. Example: meterPosition 0.8 with type 3 in a bunker gives 0.48.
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
            // Launch direction comes from the aimer at the aim position, and loft from the club's
            // margin for the current lie.
            UnitVector aimVector = aimer.getDirection(launchPos, true);
            float range = getClubRange();
            float loft = clubs.getClub(getTerrain()).margin;
            
            //wind vector pointing along the hole heading
            Transform transform = new Transform();
            transform.setIdentity();
            transform.postRotate(pars.getSlopeAngle(holeIdx), 0.0f, 1.0f, 0.0f);
            transform.postTranslate(0.0f, 0.0f, -1.0f);
            float[] matrix = new float[16];
            transform.get(matrix);
            pars.slopeNormal = Matrix4.toDirection(matrix);
            pars.slopeNormal.normalize();
            pars.slopeNormal.scale(0.2f);
            
            // The last flag selects putting physics, used on the green or with club type 5.
            swing.launch(launchPos, aimVector, range, clubScale, loft, pars.windStrength, pars.windDirection, pars.slopeNormal, isOnGreen() || isPuttShot);
            // The stroke is counted at launch, so a hole-out on the first shot reads 1 stroke in
            // state 7.
            currentBall.addStroke(course.currentHole);
            setState(3);

            //hide marker temporarily
            aimer.yaw = 0f;
            aimer.scene.setAimArrowVisible(false);
            UnitVector toHole = new UnitVector();
            toHole.setDifference(currentBall.ballPosition, getAimPoint());
            // getAimPoint lies exactly club range from the lie, so this is range times clubScale
            // times 0.8. Example: range 200 and clubScale 0.5 give 80.
            lastDistance = (toHole.length() * clubScale) * 0.8f;
        }
    }
    
    //ball went into the water
    private void showWaterHazard()
    {
        drawScene();
        // The prompt and its input wait until getElapsedTime passes 2000 ms, so the splash is seen.
        if (getElapsedTime() > 2000)
        {
            // Fire then adds a penalty stroke through prepareNextShot.
            drawPanel();
            String waterLines[] = new String[] {Tables.intToString(30),Tables.intToString(28)};
            CreditsScreen.drawLines(waterLines);
            if (Renderer.isFirePressed() && inputLatched == false)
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
        String[] outOfBoundsLines = new String[] {Tables.intToString(30), Tables.intToString(35)};
        CreditsScreen.drawLines(outOfBoundsLines);
        
        if (Renderer.isFirePressed() && inputLatched == false)
        {
            inputLatched = true;
            prepareNextShot();
        }
    }    
    
    /**
     * State 18. Saves when the round is not finished or the course is not ready. A failing save is
     * printed and ignored, and the game exits through state 19 either way.
     */
    private void saveAndExit()
    {
        //store the game unless the course has been finished
        try
        {
            if ((course.tryFinishRound(false) == false) || (course.ready == false))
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
        // The finishing bookkeeping runs only when isFirstEntry reports true, not on every redraw.
        if (isFirstEntry() == true)
        {
            course.ready = true;
            course.tryFinishRound(true);
        }
        updating = false;
        scene.setEnabled(false);
        drawScene();
        currentBall.setBallPosition(scene.getTeePosition());
        currentBall.setAimPosition(scene.getTeePosition());
        drawPanel();
        CreditsScreen.setTextColor(0xffffff);
        
        // Row spacing is the font line height plus 4 pixels.
        int fontHeight = CreditsScreen.getLineHeight();
        fontHeight += 4;
        
        int leftGapWidth = (Renderer.getWidth() - panel.getWidth()) / 2;
        int x = leftGapWidth + 10;
        //y starts at scoreboard logo
        int y = (Renderer.getHeight() - (fontHeight * ((course.isSinglePlayer() ? 3 : course.players.size() + 2)))) >> 1;
        
        String scoreboardIcon = Tables.intToString(10);
        CreditsScreen.drawCentered(y, scoreboardIcon); //show scoreboard logo
        y += fontHeight << 1;
        
        boolean leftRightAlign = Tables.rightToLeft;
        if (course.isSinglePlayer())
        {
            //a single line with the hole and the player's score
            String scoreLabel = Tables.formatInt(40, course.currentHole);
            if (leftRightAlign)
            {
                CreditsScreen.drawRightAligned(Renderer.getWidth() - x, y, scoreLabel);
                CreditsScreen.drawText(x, y, currentBall.getTotalScoreText());
            }
            else
            {
                CreditsScreen.drawText(x, y, scoreLabel);
                CreditsScreen.drawRightAligned(Renderer.getWidth() - x, y, currentBall.getTotalScoreText());
            }
        }
        else
        {
            //show sorted player names, scores and medals
            if (course.ranking == null)
            {
                //sort by total strokes on completed holes; the low 16 bits keep the player index
                long[] keys = new long[course.players.size()];
                for (int i = 0; i < course.players.size(); i++)
                {
                    CourseData player = (CourseData)course.players.elementAt(i);
                    int total = 0;
                    // Only holes marked played count towards the total.
                    for (int hole = 0; hole < player.strokes.length; hole++)
                    {
                        if (player.played[hole])
                        {
                            total += player.strokes[hole];
                        }
                    }
                    // Addition binds tighter than the shift, so the key is (total + 1000) shifted
                    // 16 bits, OR the index. Sorting the keys orders players by total and breaks
                    // ties by index. Example: total 72 for player 2 gives 1072 * 65536 + 2.
                    keys[i] = total + 1000 << 16 | i;
                }
                Sorter.sort(keys);
                course.ranking = new Vector();
                for (int i = 0; i < keys.length; i++)
                {
                    // The low 16 bits give back the player index.
                    int index = (int)keys[i] & 0xffff;
                    course.ranking.addElement(course.players.elementAt(index));
                }
            }
            Vector courseWinners = course.ranking;
            
            for (int i = 0; i < courseWinners.size(); i++)
            {
                CourseData player = (CourseData)courseWinners.elementAt(i);
                
                // Name width leaves the margin on both sides plus 40 pixels for the medal.
                int nameLength = Renderer.getWidth() - ((x << 1) + 40);  //reserve for medal + margin on both sides
                
                String name = CreditsScreen.truncate(player.name, nameLength);
                CreditsScreen.setTextColor(0xffffff);
                
                int medalIconWidth = ((Image)medalImages.elementAt(0)).getWidth();
                int medalSpace = medalIconWidth + 5;  //medal + margin                
                int medalIndex = course.findScore(player.name, player.getTotalStrokes());  //-1 if no medal
                
                // With Tables.rightToLeft the columns swap: the medal and score go on the left and
                // the name is right-aligned.
                if (leftRightAlign)
                {
                    if (medalIndex != -1)
                    {
                        Renderer.drawImage((Image)medalImages.elementAt(medalIndex), x, y + 3);
                    }
                    CreditsScreen.drawRightAligned(Renderer.getWidth() - x, y, name);
                    CreditsScreen.drawText(x + medalSpace, y, player.getTotalScoreText());
                }
                else
                {
                    if (medalIndex != -1)
                    {
                        Image medal = (Image)medalImages.elementAt(medalIndex);
                        Renderer.drawImage(medal, Renderer.getWidth() - x - medal.getWidth(), y + 3);
                    }
                    CreditsScreen.drawText(x, y, name); 
                    CreditsScreen.drawRightAligned(Renderer.getWidth() - x - medalSpace, y, player.getTotalScoreText());
                }
                y += fontHeight;
            }
        }
        
        if (inputLatched == false)
            if (Renderer.isFirePressed())
            {
                setState(19);
                inputLatched = true;
            }
    }
    
    /**
     * State 21: the player passed the stroke limit on this hole.
     */
    private void showStrokeLimit()
    {
        // The hole is recorded only when isFirstEntry reports true, so redraws do not record it
        // again.
        if (isFirstEntry())
        {
            int holeIdx = course.currentHole;
            int par = pars.getMeta(holeIdx);
            currentBall.recordScore(holeIdx,par);  //score last hole before reporting
        }
        scene.setEnabled(false);
        drawScene();
        drawPanel();
        String text = Tables.intToString(31);
        CreditsScreen.drawLines(new String[] {text});
        if (inputLatched == true)
        {
            return;
        }
        
        if (Renderer.isFirePressed())
        {
            // When everyone has finished, go to the scoreboard with mode 3; otherwise the next
            // unholed player takes over.
            if (course.allPlayersDone() == true)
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
    
    /**
     * Builds the scene, terrain, wind physics, swing, state machine and aimer for
     * course.currentHole. Callers must update currentHole first, and currentBall is reset to
     * player 1.
     */
    private void resetHole()
    {
        // The old hole's objects are released before Assets.start so they need not coexist with
        // the new ones.
        stateMachine = null;
        swing = null;
        physics = null;
        terrain = null;
        scene = null;
        aimer = null;
        
        Assets.start();
        // The course number and the hole go to the renderer and terrain in that order.
        int courseNum = course.courseNum;
        int hole = course.currentHole;
        // Pars are rebuilt only when the course index changes. A hole change within one course
        // calls pars.randomizeWind instead.
        if (pars == null || pars.courseId != courseNum)
        {
            pars = new CourseData2(courseNum);
            course.courseInfo = pars;
        }
        scene = new CameraView(courseNum, hole);
        terrain = new LieMap(courseNum, hole);
        
        // Construction follows the dependencies: physics uses the scene's objects, swing
        // needs physics and terrain, and the camera controller needs the scene, ball and swing.
        physics = new Wind(scene.getObjects());
        swing = new Swing(physics, terrain);
        
        // getPlayer is 1-based, as selectNextBall's comment notes.
        currentBall = course.getPlayer(1);
        stateMachine = new ShotState(scene, currentBall, swing);
        // Assets.start and Assets.stop bracket all loading for the hole.
        aimer = new AimController(scene);
        Assets.stop();
    }
    
    /**
     * Renders the 3D frame for the current camera mode and draws it at the top-left corner, then
     * feeds the scene the ball, aim point, flight position and green flags for the next frame.
     */
    private void drawScene()
    {
        Image sceneRender = scene.renderFrame(stateMachine, swing.moving, swing.hitHazard, getTargetDistance(), this);
        Renderer.drawImage(sceneRender, 0, 0);
        
        // isBall is true only while the swing is neither stuck nor in a hazard.
        boolean isBall = !swing.stuck & !swing.hitHazard;
        scene.updateScene(stateMachine, currentBall.ballPosition, getAimPoint(), swing.position, getDistanceToHole(), isTargetOnGreen(), isOnGreen(), isBall, swing.moving, getClubType() == 5, isState(1));
    }
    
    //draws distance, wind, club and terrain panels
    public final void drawOverlay()
    {
    	// Skipped on the hole intro and whenever updating is off, as on the scoreboard and final
    	// screens.
    	if (stateId == 10 || updating == false)
    		return;
    		
        ClubInfo club = clubs.getClub(getTerrain());
        
        int terrainType = terrain.getTerrainAt(currentBall.ballPosition);
        int curHole = course.currentHole;
        UnitVector ball2view = null;
        // Modes 1 and 15 use a fixed -z view direction for the wind arrow; other modes use the aim
        // direction from the aim position.
        if (stateMachine.mode == 1 || stateMachine.mode == 15)
        {
            ball2view = new UnitVector(0.0f, 0.0f, -1.0f);
        }
        else
        {
            ball2view = aimer.getDirection(currentBall.aimPosition, false);
        }
        scene.updateWind(pars.windDirection, ball2view);
        scene.updateTiltArrow(currentBall.ballPosition, pars.getSlopeAngle(curHole));
        
        Hud overlay = hud;
        float distance = getDistanceToHole();
        int windSpeed = pars.windStrength;
        String clubName = club.name;
        int clubRange = (int)club.distance;
        Image clubIcon = club.icon;
        
        CreditsScreen.setStyle(1);
        CreditsScreen.setTextColor(overlay.color);
        
        //short distances use the other label and are scaled by 3
        int labelId = 45;
        // Example: 3.1 units shows label 46 with 9.3, rounded to 9 and padded to "009". Values
        // below 1 after scaling show as 1.
        if (distance < 10.0f)
        {
            labelId = 46;
            distance *= 3.0f;
        }
        if (distance < 1.0f)
        {
            distance = 1.0f;
        }
        overlay.distanceIcon.paint(Renderer.getGraphics());
        int rounded = MathUtil.round(distance);
        String distanceText;
        // Pads to three digits; values of 100 or more are shown as they are.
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
        // All HUD items are drawn at fixed pixel coordinates, not positions taken from the screen
        // size.
        CreditsScreen.drawText(24, 4, Tables.formatKeyed(labelId, distanceText));
        
        overlay.windIcon.paint(Renderer.getGraphics());
        CreditsScreen.drawText(228, 4, Tables.formatInt(44, windSpeed));
        
        overlay.clubIcon.paint(Renderer.getGraphics());
        // The putter shows only its name; other clubs add their whole-number distance.
        if (!clubName.equals("PUTT"))
        {
            CreditsScreen.drawText(50, 214, clubName + " " + clubRange);
        }
        else
        {
            CreditsScreen.drawText(50, 214, clubName);
        }
        if (clubIcon != null)
        {
            Renderer.drawImage(clubIcon, 12, 208);
        }
        
        Sprite terrainIcon;
        // Terrain codes 0 to 3 map to rough, fairway, bunker and green icons. Any other code falls
        // back to the fairway icon and calls Debug.trace.
        switch (terrainType)
        {
            case 0:
                terrainIcon = (Sprite)overlay.terrainSprites.get("rough");
                break;
            case 1:
                terrainIcon = (Sprite)overlay.terrainSprites.get("fairway");
                break;
            case 2:
                terrainIcon = (Sprite)overlay.terrainSprites.get("bunker");
                break;
            case 3:
                terrainIcon = (Sprite)overlay.terrainSprites.get("green");
                break;
            default:
                terrainIcon = (Sprite)overlay.terrainSprites.get("fairway");
                Debug.trace();
                break;
        }
        terrainIcon.paint(Renderer.getGraphics());
        overlay.pauseIcon.paint(Renderer.getGraphics());
        CreditsScreen.drawText(243, 213, Tables.intToString(42));
        scene.renderOverlay();
    }
    
    /**
     * Measures from the aim position, which is where the next shot starts.
     */
    private float getDistanceToHole()
    {
        Vector3 holeDistVector = new Vector3(currentBall.aimPosition);
        UnitVector holePos = new UnitVector(scene.getHolePosition());
        holePos.subtract(holeDistVector);
        return holePos.length();
    }
    
    /**
     * Measures from swing.position to the hole, not from the ball's lie.
     */
    private float getTargetDistance()
    {
        Vector3 pos = new Vector3(swing.position);
        UnitVector holePos = new UnitVector(scene.getHolePosition());
        holePos.subtract(pos);
        return holePos.length();
    }
    
    /**
     * Compares horizontal travel against lastDistance in chooseShotType.
     */
    private float getDistanceFlat()
    {
        //distance from the ball's lie to the ball in flight, ignoring height
        Vector3 pos = new Vector3(currentBall.ballPosition);
        UnitVector dist = new UnitVector(swing.position);
        // Both heights are zeroed before subtracting.
        pos.y = 0f;
        dist.y = 0f;
        dist.subtract(pos);
        return dist.length();
    }
    
    /**
     * Terrain code 3 at the ball's lie marks the green.
     */
    private boolean isOnGreen()
    {
        return 3 == getTerrain();
    }
    
    /**
     * Tests the flight position, not the lie.
     */
    private boolean isTargetOnGreen()
    {
        return 3 == terrain.getTerrainAt(swing.position);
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
    private void selectNextBall(boolean newHole)
    {
        swing.clearFlags();
        
        CourseData min = null;
        CourseData max = null;
        float maxDist = -1e8f;
        int minRank = Integer.MAX_VALUE;
        int hole = course.currentHole;
        if (newHole == false)
        {
            // currentBall is assigned inside the loop because getDistanceToHole measures from it.
            // Only balls not yet holed count, and ties keep the earlier player. If all are holed,
            // the last player in the loop remains current.
            for (int i = 0; i < course.players.size(); i++)
            {
                //select ball that isn't in the cup and is farthest from the hole
                currentBall = course.getPlayer(i + 1);
                float dist = getDistanceToHole();
                if ((!currentBall.isPlayed(hole)) && (dist > maxDist))
                {
                    maxDist = dist;
                    max = currentBall;
                }
            }
            currentBall = (max != null) ? max : currentBall;
        }
        else
        {
            // Checks whatever ball is current. After resetHole that is player 1; if it has no
            // played holes, player 1 tees off first.
            if (currentBall.countPlayed() != 0)
            {
                for (int i = 0; i < course.players.size(); i++)
                {
                    //lowest score on the previous hole plays first
                    currentBall = course.getPlayer(i + 1);    // +1 because indexing is 1-based
                    // Lowest score on the previous hole wins, and ties keep the earlier player.
                    // Example: scores 5, 4 and 6 select player 2.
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
        Debug.trace();
        
        // Picks a club suited to the new ball's distance, lie and tee status before anything is
        // drawn.
        clubs.selectForDistance(getDistanceToHole(), isOnGreen(), isInBunker(), isBallOnTee());
        scene.setBallPosition(currentBall.aimPosition);
        scene.moveBall(currentBall.ballPosition, 0);
        
        // Places the flight position at the lie, so getTargetDistance starts equal to the
        // lie-to-hole distance.
        swing.position.copyFrom(currentBall.ballPosition);
        
        //move state machine
        stateMachine.player = currentBall;
        stateMachine.setMode(2);
        
        //rewind physics to ball location
        physics.filterTrees(currentBall.ballPosition);
        scene.updateTreeVisibility(currentBall.ballPosition);
        setState(20);
    }
    
    private void stopRunning()
    {
        updating = false;
    }
    
    /**
     * The guard stops a repeated key from pushing the state twice.
     */
    private void saveState()
    {
        if (stateId != 18)
        {
            pushState();
            setState(18);
        }
    }
    
    private void drawPanel()
    {
    	panel.paint(Renderer.getGraphics());  
    }
    
    /**
     * Chooses the follow camera for flight or aiming. It returns at once in the view modes 1, 8
     * and 15, and later rules override earlier ones in the order written.
     */
    private void chooseShotType()
    {
        int mode = stateMachine.mode;
        if(mode == 1 || mode == 8 || mode == 15)
        	return;
        
        int newMode = -1;
        float distance = getTargetDistance();
        float distanceToHole = getDistanceToHole();
        
        boolean targetOnGreen = isTargetOnGreen();
        boolean flying = swing.moving;
        boolean isAboutHole = swing.position.y < 10f;

        if(onGreen == false && targetOnGreen == true)
                onGreen = true;

        // Approach view (mode 2) while the target is beyond 15 units and neither it nor the flight
        // has reached the green.
        if (distance > 15f && targetOnGreen == false && onGreen == false)
        {
                newMode = 2;  //approach shot
        }
        
        boolean farFromHole = lastDistance > 40f;
        boolean didBigDrive = lastDistance > 150f;

        // For shots beyond 40, the camera switches to mode 10 past half of lastDistance. Beyond
        // 150 it switches to 10 past a third and to 14 past two thirds. Example: lastDistance 180
        // with 70 flown gives 10, with 130 flown gives 14.
        if (flying == true && targetOnGreen == false)
        {
            if (farFromHole)
            {
               if (getDistanceFlat() > lastDistance / 2)
               {
                  newMode = 10;
               }
            }
            if (didBigDrive)
            {
               if (getDistanceFlat() > lastDistance / 3)
               {
                  newMode = 10;
               }
            }
            if (didBigDrive)
            {
               if (getDistanceFlat() > (lastDistance * 2) / 3)
               {
                  newMode = 14; 
               }
            }
        }

        if (targetOnGreen == true && isOnGreen() == true)
        {
            newMode = 13;
        }

        // Mode 11 when the flying ball is within 3 units of the target below height 10 and more
        // than 2 from the hole from the lie.
        if (distance < 3f && flying == true && isAboutHole && distanceToHole > 2f)
        {
            newMode = 11;
            if (nearHole == false)
            {
                nearHole = true;
            }
        }

        // After such a pass, moving more than 3 away while still flying gives mode 16.
        if (distance > 3f && nearHole == true && flying == true)
        {
            newMode = 16;
        }

        if (flying != true)
        {
            nearHole = false;
            onGreen = false;
        }

        // Mode is only set on a change, and stateChanged tells state 3 to restart the swing
        // timing.
        if (newMode != -1)
        {
            if (stateMachine.mode != newMode)
            {
                stateMachine.setMode(newMode);
                stateChanged = true;
            }
        }
    }
    
    //add the penalty stroke and hand the ball back for the next shot
    private void prepareNextShot()
    {
        int holeIdx = course.currentHole;
        int par = pars.getMeta(holeIdx);
        
        swing.clearFlags();
        currentBall.addStroke(course.currentHole);
        
        boolean overLimit = currentBall.isWayOver(holeIdx, par);
        
        // Past the limit in a game with more than one player, the stroke-limit screen takes over;
        // otherwise aiming (state 1) resumes.
        if (overLimit == true && course.isSinglePlayer() == false)
        {
            setState(21);
            return;
        }
        stateMachine.setMode(2);
        currentBall.setAimToBall();
        setState(1);
    }
    
    private float getClubRange()
    {
        ClubInfo selectedClub = clubs.getClub(getTerrain());
        float distance = getDistanceToHole();
        
        // A putter's range is set by distance to the hole. Example: 7 units gives 15, and 30 or
        // more gives 50.
        if (selectedClub.category == 5)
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
        return selectedClub.distance;
    }
    
    private int getClubType()
    {
        return clubs.getClub(getTerrain()).category;
    }
    
    public final Course getCourse()
    {
        return course;
    }
    
    /**
     * Returns the point one club range from the lie along the aim direction.
     */
    private Vector3 getAimPoint()
    {
        Vector3 ball = new Vector3(currentBall.ballPosition);
        UnitVector direction = aimer.getDirection(ball, true);
        direction.normalize();
        direction.scale(getClubRange());
        direction.add(ball);
        
        return direction;
    }
    
    private boolean isBallOnTee()
    {
        UnitVector ballToTee = new UnitVector();
        ballToTee.setDifference(currentBall.ballPosition, scene.getTeePosition());
        // The ball counts as on the tee within 0.5 units of it.
        if (ballToTee.length() < 0.5f)
        {
            return true;
        }
        return false;
    }
    
    public final void requestExit()
    {
    	// State 19 makes the next tick return 2.
    	setState(19);
    }
    
    /**
     * Every state change passes through here, which also resets the elapsed time and first-entry
     * checks.
     */
    public final void setState(int newState)
    {
        // The keyed text cache is cleared after every state change.
        super.enter(newState);
        Tables.clearKeyedCache();
    }
    
    /**
     * Only acts in state 6. It moves the ball to the landing point early, as state 6 does itself
     * after 2000 ms.
     */
    public final void commitBallPosition()
    {
        if (isState(6))
        {
            currentBall.setAimPosition(swing.position);
            currentBall.setBallToAim();
        }
    }
}
