/*
 * Runs one golf round as a per-frame state machine: getIndex is called once per frame, dispatches
 * on the current state, draws that state's view and text, and returns 1 to keep running or 2 once
 * STATE_EXIT is reached. The states share the field ball, which is the PlayerScore whose turn it
 * is as chosen by selectNextBall, and the course, shotController and camera objects that initLevel
 * rebuilds for each hole. A turn runs from STATE_START_HOLE through aiming, the swing meter and
 * ball flight, then to stopped, cup, water or out of bounds. After that the next ball is picked,
 * or the hole scoreboard and round summary follow. Key presses act once each through actionDone,
 * and soft key -7 pushes the current state and opens a quit menu that either saves and exits or
 * pops back.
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
import quareza.common.GameState;
import quareza.common.PlayerScore;
import quareza.common.ScoreboardPanel;

public final class CourseScreen extends StateMachine implements quareza.common.Screen {
   /**
    * State numbers passed to enterState and read by getState. getIndex also accepts 2, 13, 14 and
    * 16 but does nothing for them, and throws for any other unlisted value.
    */
   private static final int STATE_AIMING       = 1;
   private static final int STATE_BALL_FLIES   = 3;
   private static final int STATE_BALL_STOPPED = 6;
   private static final int STATE_CUP          = 7;
   private static final int STATE_HOLE_STATS   = 8;
   private static final int STATE_START_ROUND  = 10;
   private static final int STATE_WATER        = 11;
   private static final int STATE_OB           = 12;
   private static final int STATE_ROUND_END    = 15;
   private static final int STATE_SWING        = 17;
   private static final int STATE_QUIT_MENU    = 18;
   private static final int STATE_EXIT         = 19;
   private static final int STATE_START_HOLE   = 20;
   private static final int STATE_OVER_LIMIT   = 21;

   /**
    * Number of fader frames pauseBriefly draws, each followed by a 40 ms sleep, so one pause lasts
    * about 160 ms plus drawing time.
    */
   private static final int TRANSITION_PAUSE = 4;

   /**
    * Rectangle handed to scoreBoard.draw. drawGrid uses HUD_TOP as its top, which has the same
    * value of 20 as BOARD_Y.
    */
   private static final int BOARD_X = 4;
   private static final int BOARD_Y = 20;
   private static final int BOARD_W = 120;
   private static final int BOARD_H = 120;

   private static final int HUD_TOP = 20;

   /**
    * Fifteen tiles per side at 8-pixel steps cover 120 pixels, matching BOARD_W and BOARD_H.
    */
   private static final int GRID_CELL_COUNT = 15;

   // ---- Main state fields ----
   private HoleScreen course;
   /**
    * Simulates the shot after a swing; its position is the ball's position during flight and where
    * the shot ended. initLevel replaces it for every hole.
    */
   private VehiclePhysics shotController;
   private Camera camera;
   private Rect boardRect; /* geometry of drawn UI board */
   /**
    * Set on every enterState. Draw-once states clear it after drawing, and scoreboard left/right
    * or quit-menu moves set it again to force a redraw.
    */
   private boolean needsRedraw;
   /**
    * Makes the course redraw request after the player-name banner expires happen once; it is reset
    * while the banner is still showing.
    */
   private boolean hintShown;

   private Sprite tileset, tinyTileset;
   private Sprite[] treeSprites, treeShadows;
   private Sprite miniTree; // small tree sprite
   private ClubSelector shotCalculator;
   private PlayerScore ball; // the ball of the currently playing player.
   private GameState round; // holds info about players and rules.
   private CourseData courseData;
   private PowerMeter swingMeter;
   private Sprite splashSprite; // splash for water hazard.
   private Sprite panelTile; // tile for scoreboard grid.
   private ShotHud hud; /* draws the shot info HUD */
   private ScoreboardPanel scoreBoard; /* panel visible after every hole */
   /**
    * True while the current key press has already been used. It starts true so a key held when the
    * screen opens does nothing, and getIndex clears it at the end of any frame with no key down.
    */
   private boolean actionDone = true;
   /**
    * Gates the shot HUD drawn after the state switch; turning it on also resets the HUD scroll.
    */
   private boolean cameraActive = true;

   /**
    * Quit-menu choice: 0 is quit and 1 is continue. It is masked with & 1, so stepping past either
    * end wraps to the other option.
    */
   private int selectedOption = 0;

   private Sprite scoreboardSelector;
   private Vector medalImages; // medal images


   /**
    * Creates the course screen, optionally restoring a saved round.
    */
   public CourseScreen(Hashtable savedGame) {
      // Assets are loaded before the load check below, but the gameplay objects are built only
      // after it passes.
      round = new GameState(savedGame);

      tileset = new Sprite(Screen.loadImage("/courses/1/tileset.png"), 16, 16);
      tinyTileset = new Sprite(Screen.loadImage("/courses/1/tileset_tiny.png"), 2, 2);

      treeSprites = new Sprite[4];
      treeShadows = new Sprite[4];

      for (int i = 0; i < treeSprites.length; i++) {
         Image img = Screen.loadImage("/courses/trees/tree" + (i + 1) + ".png");
         // The shadow sprite is built from the checkerboarded pixel buffer, while the tree sprite
         // is built from the loaded image.
         PixelBuffer pb = new PixelBuffer(img);

         pb.applyCheckerboard();
         treeSprites[i] = new Sprite(img);
         treeShadows[i] = new Sprite(pb.toImage(true));
      }

      miniTree = Screen.loadSprite("/courses/trees/tree_mini.png");
      splashSprite = new Sprite(Screen.loadImage("/courses/events/watersplash.png"), 8, 8);

      // On a failed load the screen goes straight to STATE_EXIT, leaving hud, course, camera and
      // the other gameplay fields unset. STATE_EXIT returns before any of them are touched.
      if (round.checkLoadFailed()) {
         enterState(STATE_EXIT);
         return;
      }

      // Initialize other fields used for gameplay.
      hud = new ShotHud();
      // initLevel creates courseData, course and shotController, so it must run before anything
      // below that reads course or courseData.
      initLevel(true);
      camera = new Camera(course);
      swingMeter = new PowerMeter();
      shotCalculator = new ClubSelector();
      scoreBoard = new ScoreboardPanel();
      panelTile = new Sprite(Screen.loadImage("/gamegui/GUI_Panel_tile.png"));
      // Passed to scoreBoard.draw each time the hole scoreboard redraws.
      boardRect = new Rect(BOARD_X, BOARD_Y, BOARD_W, BOARD_H);
      TextUtil.setTextColor(0xFFFFFF);
      scoreboardSelector = new Sprite(Screen.loadImage("/gamegui/scoreboard_selector.png"));

      medalImages = new Vector();
      // Loads medal1..medal5 into indices 0..4, the range findRank results are used with.
      for (int i = 0; i < 5; i++) {
         medalImages.addElement(Screen.loadImage("/gamegui/medal" + (i + 1) + ".png"));
      }

      // Three start cases: a resumed round still in progress, a resumed round that has already
      // ended, and a new round.
      boolean resumeIncomplete = round.isResumed() && !round.checkRoundEnd(false);
      boolean roundAlreadyOver = round.isResumed() && round.checkRoundEnd(false);

      if (resumeIncomplete) {
         // A wind speed of 0 leaves the wind as CourseData set it.
         if (round.getWindSpeed() != 0) {
            courseData.setWind(round.getWindSpeed(), round.getWind());
         }

         // The HUD stays hidden until a later state turns the camera back on.
         setCameraActive(false);

         // Players who have not played this hole yet start from the tee.
         Enumeration em = round.getPlayers().elements();
         int curHole = round.getCurrentHole();

         while (em.hasMoreElements()) {
            PlayerScore p = (PlayerScore)em.nextElement();
            // Players with no strokes on the current hole start at course.getTeePosition().
            // Everyone else keeps their saved position.
            if (p.getStrokesOnHole(curHole) == 0) {
               p.setBallPosition(course.getTeePosition());
               p.snapAimToBall();
            }
         }

         // Picks the farthest ball that has not holed out and enters STATE_START_HOLE.
         selectNextBall(false);

      } else if (roundAlreadyOver) {
         Enumeration em = round.getPlayers().elements();
         int curHole = round.getCurrentHole();

         while (em.hasMoreElements()) {
            PlayerScore p = (PlayerScore)em.nextElement();
            if (p.getStrokesOnHole(curHole) == 0) {
               p.setBallPosition(course.getTeePosition());
               p.snapAimToBall();
            }
         }

         selectNextBall(false);
         // selectNextBall has just entered STATE_START_HOLE; entering STATE_ROUND_END after it
         // replaces that state, so this order matters.
         course.setState(1);
         setCameraActive(false);
         enterState(STATE_ROUND_END);

      } else {
         // Every ball starts on the tee. STATE_START_ROUND then replaces the STATE_START_HOLE that
         // selectNextBall set.
         round.placeBalls(course.getTeePosition());
         selectNextBall(false);
         setCameraActive(false);
         enterState(STATE_START_ROUND);
      }
   }

   /**
    * Runs one frame. It handles the current state's input and drawing, then draws the shot HUD
    * when allowed, flushes, sleeps 10 ms, checks for the quit key and advances the frame counter.
    * It returns 1 for every state except STATE_EXIT, which returns 2 before any of that
    * post-switch work.
    */
   public final int getIndex() {
      System.currentTimeMillis();

      int result = 1;

      TextUtil.setTextColor(0xFFFFFF);

      switch (getState()) {
      case STATE_AIMING: {
         course.setOverlayMode(1);

         // Up or down asks the course for a redraw; the camera update below reacts to the keys.
         if (Screen.isUpPressed() || Screen.isDownPressed()) {
            course.requestSetup();
         }

         Vec32 p = ball.getAimPosition();
         // The camera follows the aim point, and the ball's distance to the hole is passed along
         // with it.
         camera.update(p, getBallDistance());
         camera.getAimDirection(p, true);

         getTerrainType();
         // Club choice is refreshed every aiming frame, with the tee flag from isBallOnTee.
         shotCalculator.updateSelection(isBallOnTee());

         updateBallPosition();

         // The line runs from the ball to the ball plus the camera's aim direction, normalised and
         // scaled to the club's shot power. For example, direction (3, 0, 4) becomes (0.6, 0,
         // 0.8), and a power of 100 puts the end point 60 along x and 80 along z from the ball.
         if (course.isOverview()) {
            // Draw the expected shot line from the ball.
            Vec32 ball = this.ball.getBallPosition();
            Vec3 point = new Vec3(this.ball.getBallPosition());
            Vec3 camDir = camera.getAimDirection(point, true);

            camDir.normalize();
            camDir.scale(getShotPower());
            camDir.add(point);

            course.drawDashedLine(ball, camDir);
         }

         // Display the player's name briefly at the top.
         if (round.getPlayerCount() != 1) {
            // With more than one player, the name is drawn during the first 5000 ms of the state.
            // After that, one redraw request removes it.
            if (getElapsedTime() < 5000L) {
               TextUtil.drawCentered(HUD_TOP, TextUtil.trimToWidth(ball.getName(), Screen.getWidth()));
               hintShown = false;
            } else if (!hintShown) {
               course.requestSetup();
               hintShown = true;
            }
         }

         if (!course.isOverview()) {
            // The swing meter is drawn outside the overview. Its label is hidden while
            // shotController is active.
            updateSwingMeter(shotController.isActive());
         }

         // Fire and the overview keys act only once per press, because each branch sets
         // actionDone.
         if (!actionDone) {
            if (Screen.isFirePressed()) {
               if (course.isOverview()) {
                  pauseBriefly();
                  // Cancels the overview, returning the course to state 2 on terrain 3 and to
                  // state 1 elsewhere.
                  course.setState(isTerrainMatch(3) ? 2 : 1);
                  course.resetBall(ball.getBallPosition());
                  course.requestSetup();
               } else {
                  course.requestSetup();
                  enterState(STATE_SWING);
               }
               actionDone = true;
            }

            // Key code -6 or game A toggles the same overview that fire cancels. Outside it,
            // course state 3 is entered instead of a swing.
            if (Screen.consumeBackKey(-6) || Screen.isGameAPressed()) {
               pauseBriefly();
               if (course.isOverview()) {
                  course.setState(isTerrainMatch(3) ? 2 : 1);
                  course.resetBall(ball.getBallPosition());
                  course.requestSetup();
               } else {
                  course.requestSetup();
                  course.setState(3);
               }
               actionDone = true;
            }
         }

         break;
      }

      case 2:
      case 13:
      case 14:
      case 16:
         break;

      case STATE_BALL_FLIES: {
         // The HUD is hidden during flight by turning the camera off.
         setCameraActive(false);
         course.setOverlayMode(2);
         swingMeter.press();
         updateBallPosition();

         // Draws the ball at the simulated position for this frame.
         course.resetBall(shotController.getPosition());

         updateSwingMeter(true);

         // shotController.update reports whether the ball is still moving. While it is, the aim
         // point tracks the ball. The first false result ends the flight.
         if (shotController.update()) {
            ball.setAimPosition(shotController.getPosition());
         } else {
            enterState(STATE_BALL_STOPPED);
         }

         Vec32 ballPos = ball.getAimPosition();
         // While the ball is over terrain 3 and the course is not in state 2, the green timer is
         // updated.
         if (course.evaluate(ballPos.x, 0.0F, ballPos.z) == 3 && course.getState() != 2) {
            course.updateGreenTimer(ball);
         }

         // These checks run in order after the update, and each enterState replaces the one
         // before. If more than one is true in a frame, water wins over the cup and out of bounds
         // wins over both.
         if (shotController.isHoled()) {
            quareza.common.SoundPlayer.playSound("cup");
            enterState(STATE_CUP);
         }

         if (shotController.isInWater()) {
            quareza.common.SoundPlayer.playSound("water");
            enterState(STATE_WATER);
         }

         if (shotController.checkOutOfBounds()) {
            enterState(STATE_OB);
         }

         break;
      }

      case STATE_BALL_STOPPED: {
         // Draws the board and shot length on the state's first frame; the text then stays on
         // screen until the state changes.
         if (isFirstFrame()) {
            updateBallPosition();
            updateSwingMeter(true);
            drawGrid();

            // Length of the last shot; short shots are shown in a smaller unit.
            Vec3 shot = new Vec3(ball.getBallPosition());
            shot.subtract(shotController.getPosition());
            float length = shot.length();
            int textId = 44;
            if (length < 10.0F) {
               textId = 26;
               length *= 3.0F;
            }

            TextUtil.drawLines(new String[] { quareza.common.TextCache.getTextWithNumber(textId, MathUtil.round(length)) });
         }

         // After 2 seconds the ball is moved to where the flight ended, matching what render does
         // in this state.
         if (getElapsedTime() > 2000L) {
            ball.setAimPosition(shotController.getPosition());
            ball.snapBallToAim();

            int holeNum = round.getCurrentHole();
            int p = courseData.getHolePar(holeNum);

            // In multiplayer a ball over the hole's limit is stopped here. A single player keeps
            // playing.
            if (ball.isOverLimit(holeNum, p) && !round.isSinglePlayer()) {
               enterState(STATE_OVER_LIMIT);
               break;
            }

            selectNextBall(false);
         }

         break;
      }

      case STATE_CUP: {
         if (isFirstFrame()) {
            course.setBallVisible(false);
            updateBallPosition();

            drawGrid();

            int holeNum = round.getCurrentHole();
            // A score of 1 is tested first, so a hole in one on a par 3 gets text 35 and not the
            // offset -2 text. Par 4 in 2 gives offset -2 and text 25. An offset beyond +4 or below
            // -3 falls through to text 20.
            int thisScore = ball.getStrokesOnHole(holeNum);
            int offset = thisScore - courseData.getHolePar(holeNum);

            String[] cupMessage = new String[1];

            cupMessage[0] = thisScore == 1 ? quareza.common.TextCache.getText(35)
                  : offset == -3 ? quareza.common.TextCache.getText(24)
                  : offset == -2 ? quareza.common.TextCache.getText(25)
                  : offset == -1 ? quareza.common.TextCache.getText(21)
                  : offset == 0 ? quareza.common.TextCache.getText(37)
                  : offset == 1 ? quareza.common.TextCache.getText(22)
                  : offset == 2 ? quareza.common.TextCache.getText(23)
                  : offset == 3 ? quareza.common.TextCache.getText(42)
                  : offset == 4 ? quareza.common.TextCache.getText(38)
                  : quareza.common.TextCache.getText(20);

            TextUtil.drawLines(cupMessage);
         }

         // After 3 seconds the hole is scored. Once every player has holed out, a single player
         // goes straight to the round summary and several players see the hole scoreboard.
         // Otherwise the next ball is chosen.
         if (getElapsedTime() > 3000L) {
            actionDone = true;
            int holeNum = round.getCurrentHole();
            ball.scoreHole(holeNum, courseData.getHolePar(holeNum));

            if (round.allHoleScored()) {
               if (round.isSinglePlayer()) {
                  round.checkRoundEnd(true);
                  enterState(STATE_ROUND_END);
               } else {
                  round.checkRoundEnd(true);
                  enterState(STATE_HOLE_STATS);
               }
            } else {
               course.setBallVisible(true);
               selectNextBall(false);
            }
         }

         break;
      }

      case STATE_HOLE_STATS: {
         // The scoreboard is drawn when needsRedraw is set, which happens on entry and on left or
         // right.
         if (needsRedraw) {
            setCameraActive(false);
            course.requestSetup();
            updateBallPosition();

            drawGrid();

            scoreBoard.draw(round.getPlayers(), round.getCurrentHole(), boardRect);
            needsRedraw = false;
         }

         if (!actionDone && Screen.isFirePressed()) {
            // checkRoundEnd(false) decides between the round summary and the next hole.
            if (round.checkRoundEnd(false)) {
               pauseBriefly();
               actionDone = true;
               course.requestSetup();
               enterState(STATE_ROUND_END);

            } else {
               // Next hole.
               pauseBriefly();

               // The order matters here. The hole number is advanced and the wind changed before
               // initLevel builds the new hole. The balls are placed only after that, because the
               // tee position comes from the new course.
               round.advanceHole();

               courseData.randomizeWind();
               initLevel(false);
               round.placeBalls(course.getTeePosition());

               // Sorted selection lets the best score on the previous hole tee off first. The
               // STATE_START_HOLE it enters is replaced by STATE_START_ROUND two lines down.
               selectNextBall(true);
               actionDone = true;
               scoreBoard.reset();
               enterState(STATE_START_ROUND);
            }

         } else if (!actionDone && Screen.isLeftPressed()) {
            needsRedraw = true;
            actionDone = true;

         } else if (!actionDone && Screen.isRightPressed()) {
            needsRedraw = true;
            actionDone = true;
         }

         // Runs every frame with the player count, whether or not the board was redrawn.
         scoreBoard.update(round.getPlayerCount());
         break;
      }

      case STATE_START_ROUND: {
         if (isFirstFrame()) {
            setCameraActive(false);
            Screen.clearScreen(0x000000);

            // Both ball and aim go to the tee so aiming starts from there.
            ball.setBallPosition(course.getTeePosition());
            ball.setAimPosition(course.getTeePosition());

            course.setState(3);
            // Before fire is pressed, the course is in state 3 with the ball reset to the origin;
            // fire moves it to the tee.
            course.resetBall(new Vec32(0.0F, 0.0F, 0.0F));
            updateBallPosition();

            String[] holeLabel = {
               quareza.common.TextCache.getText(34),
               quareza.common.TextCache.getTextWithNumber(33, round.getCurrentHole())
            };

            // Style 2 with the outline colour is used for the hole title, then style 1 is restored
            // for later text.
            TextUtil.setStyle(2);
            TextUtil.setOutlineColor(0x3B6C15);
            TextUtil.drawLines(holeLabel);
            TextUtil.setStyle(1);
         }

         if (!actionDone && Screen.isFirePressed()) {
            actionDone = true;
            setCameraActive(true);
            course.resetBall(course.getTeePosition());
            pauseBriefly();
            course.requestSetup();
            enterState(STATE_START_HOLE);
         }

         break;
      }

      case STATE_WATER: {
         // For the first 2 seconds the ball is hidden and a splash plays. The frame is round(t /
         // 2000 * frames), clamped to the last frame. With 6 frames, t = 1000 gives frame 3 and t
         // = 1999 gives round(5.997) = 6, which clamps to 5.
         if (getElapsedTime() < 2000L) {
            course.setBallVisible(false);
            updateBallPosition();
            needsRedraw = true;

            final int frames = splashSprite.getRawFrameCount();
            final int splashFrame = MathUtil.clamp(MathUtil.round(getElapsedTime() / 2000.0F * frames), 0, frames - 1);
            final int posX = course.getBallSprite().getX() + 4;
            final int posY = course.getBallSprite().getY() + 4;

            splashSprite.setFrame(splashFrame);
            splashSprite.setPosition(posX, posY);
            splashSprite.paint(Screen.getGraphics());

            updateSwingMeter(true);
            // Leaving the case early skips the message and input below, but the HUD and
            // end-of-frame work still run.
            break;
         }

         if (needsRedraw) {
            needsRedraw = false;
            drawGrid();
         }

         String[] msg = {
            quareza.common.TextCache.getText(41),
            quareza.common.TextCache.getText(43)
         };

         TextUtil.drawLines(msg);

         if (Screen.isFirePressed() && !actionDone) {
            // The ball position was not moved to the flight's end, so snapping the aim to it puts
            // the ball back where the shot was taken.
            ball.snapAimToBall();
            shotController.setPosition(ball.getAimPosition());

            actionDone = true;
            swingMeter.reset();
            course.resetBall(ball.getBallPosition());
            // finishShot adds a second stroke on top of the one added at the swing, so a shot into
            // water counts two. The enterState below replaces the state finishShot chose.
            finishShot();
            course.setBallVisible(true);
            course.requestSetup();
            setCameraActive(true);

            int holeNum = round.getCurrentHole();
            int p = courseData.getHolePar(holeNum);

            if (ball.isOverLimit(holeNum, p) && !round.isSinglePlayer()) {
               enterState(STATE_OVER_LIMIT);
            } else {
               enterState(STATE_START_HOLE);
            }
         }

         break;
      }

      // Out of bounds works like water without the splash: the ball returns to its pre-shot
      // position, gets an extra stroke and the next state is chosen by the limit check.
      case STATE_OB: {
         if (isFirstFrame()) {
            updateBallPosition();
            drawGrid();

            String[] msg = {
               quareza.common.TextCache.getText(41),
               quareza.common.TextCache.getText(36)
            };

            TextUtil.drawLines(msg);
         }

         if (Screen.isFirePressed() && !actionDone) {
            actionDone = true;

            swingMeter.reset();
            course.resetBall(ball.getBallPosition());
            finishShot();
            ball.snapAimToBall();
            shotController.setPosition(ball.getAimPosition());
            course.requestSetup();
            setCameraActive(true);

            int holeNum = round.getCurrentHole();
            int p = courseData.getHolePar(holeNum);

            if (ball.isOverLimit(holeNum, p) && !round.isSinglePlayer()) {
               enterState(STATE_OVER_LIMIT);
            } else {
               enterState(STATE_START_HOLE);
            }
         }

         break;
      }

      case STATE_ROUND_END: {
         if (isFirstFrame()) {
            // Marks the round finished before drawing, so a later quit does not save it again.
            round.markFinished();
            round.checkRoundEnd(true);
            setCameraActive(false);
            course.requestSetup();
            updateBallPosition();
            drawGrid();

            TextUtil.setTextColor(0xFFFFFF);
            int lineH = TextUtil.getFontHeight();
            lineH += 4;
            int lines = round.isSinglePlayer() ? 3 : round.getPlayerCount() + 2;
            // Shift binds looser than subtraction, so this is (height - lines * lineH) / 2. With a
            // height of 160, a 12-pixel font (lineH 16) and 3 players (5 lines), startY is 40 and
            // the first row is at 72.
            int startY = Screen.getHeight() - lines * lineH >> 1;
            TextUtil.drawCentered(startY, quareza.common.TextCache.getText(60));
            int y = startY + (lineH << 1);

            if (round.isSinglePlayer()) {
               String holeText = quareza.common.TextCache.getTextWithNumber(33, round.getCurrentHole());
               // When TextCache.enabled is set, the score goes on the left and the hole or name on
               // the right; otherwise the sides are swapped.
               if (quareza.common.TextCache.enabled) {
                  TextUtil.drawRightAligned(Screen.getWidth() - 6, y, holeText);
                  TextUtil.drawOutlined(6, y, ball.formatTotalDiff());
               } else {
                  TextUtil.drawOutlined(6, y, holeText);
                  TextUtil.drawRightAligned(Screen.getWidth() - 6, y, ball.formatTotalDiff());
               }
            } else {
               Vector sorted = round.getSortedPlayers();
               for (int i = 0; i < sorted.size(); i++) {
                  PlayerScore player = (PlayerScore) sorted.elementAt(i);
                  int nameWidth = Screen.getWidth() - 52;
                  String name = TextUtil.trimToWidth(player.getName(), nameWidth);
                  TextUtil.setTextColor(0xFFFFFF);
                  // A fixed column as wide as the first medal plus 5 pixels is reserved, so scores
                  // line up whether or not a player has a medal.
                  int medalSpace = ((Image) medalImages.elementAt(0)).getWidth() + 5;
                  // A result of -1 means no medal; any other value indexes medalImages.
                  int medal = round.findRank(player.getName(), player.getTotalStrokes());

                  if (quareza.common.TextCache.enabled) {
                     if (medal != -1) {
                        Image medalImage = (Image) medalImages.elementAt(medal);
                        Screen.drawImage(medalImage, 6, y - 2);
                     }
                     TextUtil.drawRightAligned(Screen.getWidth() - 6, y, name);
                     TextUtil.drawOutlined(medalSpace + 6, y, player.formatTotalDiff());
                  } else {
                     if (medal != -1) {
                        Image medalImage = (Image) medalImages.elementAt(medal);
                        Screen.drawImage(medalImage, Screen.getWidth() - 6 - medalImage.getWidth(), y - 2);
                     }
                     TextUtil.drawOutlined(6, y, name);
                     TextUtil.drawRightAligned(Screen.getWidth() - 6 - medalSpace, y, player.formatTotalDiff());
                  }

                  y += lineH;
               }
            }
         }

         if (!actionDone && Screen.isFirePressed()) {
            pauseBriefly();
            enterState(STATE_EXIT);
            actionDone = true;
         }

         break;
      }

      case STATE_SWING: {
         // The first frame draws the full view and starts the meter. Later frames clip drawing to
         // the meter sprite so only the meter is redrawn.
         if (isFirstFrame()) {
            Screen.resetClip();
            setCameraActive(true);
            updateBallPosition();
            updateSwingMeter(false);
            swingMeter.press();
            break;
         }

         Sprite meterSprite = swingMeter.getMeterSprite();
         Screen.setClip(meterSprite.getX(), meterSprite.getY(), meterSprite.getWidth(), meterSprite.getHeight());
         updateSwingMeter(shotController.isActive());

         if (swingMeter.isFinished()) {
            Screen.flushGraphics();
            quareza.common.SoundPlayer.playSound("swinghit");

            final int hole = round.getCurrentHole();
            Vec3 aimPoint = new Vec3(ball.getAimPosition());
            final Club c = shotCalculator.getClubForSituation(getTerrainType());

            // Timing influence depends on the terrain the ball lies on.
            int lie = getTerrainType();
            // Timing error is scaled by lie: terrain 0 by 1.3, terrain 2 by 3.0 (1.0 with a
            // class-4 club), terrain 3 by 0 so timing has no effect, and any other terrain by 1.0.
            boolean softClub = getShotClass() == 4;
            float timingScale;
            switch (lie) {
            case 0:
               timingScale = 1.3F;
               break;
            case 2:
               timingScale = softClub ? 1.0F : 3.0F;
               break;
            case 3:
               timingScale = 0.0F;
               break;
            default:
               timingScale = 1.0F;
               break;
            }
            final float timingOffset = timingScale * swingMeter.getTimingOffset();

            float power = swingMeter.getNormalizedPower();
            final int shotClass = getShotClass();
            final int terrain = getTerrainType();
            float shotForce;

            // Reduce the shot power depending on terrain and club type.
            if (terrain == 2) {
               switch (shotClass) {
               case 1: shotForce = power * 0.6F; break;
               case 2:
               case 5: shotForce = power * 0.8F; break;
               case 3: shotForce = power * 0.8F; break;
               default: shotForce = power; break;
               }
            } else if (terrain == 0) {
               switch (shotClass) {
               case 1: shotForce = power * 0.85F; break;
               default: shotForce = power * 0.9F; break;
               }
            } else {
               shotForce = power;
            }

            // The shot uses the same aim direction and club power as the dashed preview line, plus
            // wind, green slope and the terrain-3 flag.
            shotController.reset(aimPoint,
                                 camera.getAimDirection(aimPoint, true),
                                 getShotPower(),
                                 timingOffset,
                                 shotForce,
                                 c.getRoll(),
                                 courseData.getWindSpeed(),
                                 courseData.getWindDirection(),
                                 courseData.getGreenSlope(hole),
                                 isTerrainMatch(3));

            // The stroke is counted when the swing happens, before the result of the shot is
            // known.
            ball.addStroke(round.getCurrentHole());

            // The clip is reset so the redraw request covers the full screen again.
            Screen.resetClip();

            course.requestSetup();
            enterState(STATE_BALL_FLIES);
            // The camera heading is reset after the flight state is entered.
            camera.resetHeading();
         }

         break;
      }

      case STATE_QUIT_MENU: {
         if (needsRedraw) {
            course.requestSetup();
            updateBallPosition();
            drawGrid();

            int fh = TextUtil.getFontHeight() + 3;

            // Layout: title at top, 2 options below.
            int startY = Screen.getHeight() - fh * 4 >> 1;

            String title = quareza.common.TextCache.getText(29);
            String quitStr = quareza.common.TextCache.getText(67);
            String contStr = quareza.common.TextCache.getText(65);

            int colorActive = 0xFFFFFF;
            int colorInactive = 0x888888;

            TextUtil.setTextColor(colorActive);
            TextUtil.drawCentered(startY, title);

            int y = startY + fh;
            int firstOptionY = y;

            // Quit option.
            TextUtil.setTextColor(0x000000);
            TextUtil.drawCentered(y, quitStr, 1, 1);
            TextUtil.setTextColor(selectedOption == 0 ? colorActive : colorInactive);
            TextUtil.drawCentered(y, quitStr);

            y += fh;
            TextUtil.setTextColor(0x000000);
            TextUtil.drawCentered(y, contStr, 1, 1);
            TextUtil.setTextColor(selectedOption == 1 ? colorActive : colorInactive);
            TextUtil.drawCentered(y, contStr);

            // Draw selection indicator sprite.
            String wider = quitStr.length() > contStr.length() ? quitStr : contStr;
            int optW = TextUtil.textWidth(wider);
            int selX = (Screen.getWidth() - optW >> 1) - scoreboardSelector.getWidth() - 5;
            int selY = (selectedOption == 0) ? firstOptionY : firstOptionY + fh;
            selY += 2;
            scoreboardSelector.setPosition(selX, selY);
            scoreboardSelector.paint(Screen.getGraphics());

            needsRedraw = false;
         }

         if (!actionDone) {
            if (Screen.isUpPressed()) {
               selectedOption--;
               actionDone = true;
               needsRedraw = true;

            } else if (Screen.isDownPressed()) {
               selectedOption++;
               actionDone = true;
               needsRedraw = true;
            }

            // Stepping up from 0 gives -1, and -1 & 1 is 1, so the selection wraps.
            selectedOption &= 1;

            if (Screen.isFirePressed()) {
               if (selectedOption == 0) {
                  // The round is saved unless it has both ended and been marked finished. A failed
                  // save is printed, and the screen exits anyway.
                  try {
                     if (!round.checkRoundEnd(false) || !round.isFinished()) {
                        round.save();
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  enterState(STATE_EXIT);

               } else {
                  selectedOption = 0;

                  // Restores the state that was pushed when the menu opened.
                  popState();
                  course.requestSetup();

                  // The listed states draw on their first frame or on needsRedraw, so the frame
                  // count is reset and needsRedraw is set to make them redraw over the menu.
                  if (isInState(STATE_BALL_STOPPED) | isInState(STATE_CUP) | isInState(STATE_HOLE_STATS)
                        | isInState(STATE_START_ROUND) | isInState(STATE_WATER) | isInState(STATE_OB)
                        | isInState(STATE_ROUND_END) | isInState(STATE_START_HOLE) | isInState(STATE_OVER_LIMIT)) {
                     updateBallPosition();
                     updateSwingMeter(true);
                     needsRedraw = true;
                     super.resetFrames();
                  }

                  boolean refresh = isInState(STATE_SWING);
                  boolean ballAtRest;

                  // A flight whose horizontal position is still within 1 unit of the ball's start
                  // counts as not yet launched. That case, and a swing in progress, both go back
                  // to aiming with a fresh meter.
                  if (isInState(STATE_BALL_FLIES)) {
                     Vec3 ballPos = new Vec3(ball.getBallPosition());
                     Vec3 flightPos = new Vec3(shotController.getPosition());
                     flightPos.y = 0.0F;
                     ballPos.y = 0.0F;
                     flightPos.subtract(ballPos);
                     ballAtRest = flightPos.length() < 1.0F;
                  } else {
                     ballAtRest = false;
                  }

                  if (refresh | ballAtRest) {
                     updateBallPosition();
                     updateSwingMeter(true);
                     swingMeter.reset();
                     enterState(STATE_AIMING);
                  }
               }

               actionDone = true;
            }
         }

         break;
      }

      case STATE_EXIT:
         // Returning 2 ends this screen; every other state returns 1. It returns at once, as after a
         // failed load the course objects used below were never built.
         return 2;

      case STATE_START_HOLE: {
         if (isFirstFrame()) {
            swingMeter.reset();
            swingMeter.press();

            // Terrain 3, or a ball for which isPlaying is true, puts the course in state 2;
            // everything else uses state 1.
            if (isTerrainMatch(3)) {
               course.setState(2);
            } else {
               course.setState(1);
            }

            course.resetBall(ball.getBallPosition());
            updateBallPosition();
            drawGrid();

            int hole = round.getCurrentHole();
            // The stroke number shown is the one about to be played, which is the strokes so far
            // plus one.
            String strokeText = quareza.common.TextCache.getTextWithNumber(32, ball.getStrokesOnHole(hole) + 1);
            String holeText = quareza.common.TextCache.getTextWithNumber(33, hole);
            String parText = quareza.common.TextCache.getTextWithNumber(31, courseData.getHolePar(hole));
            String name = TextUtil.trimToWidth(ball.getName(), 120);

            TextUtil.drawLines(new String[] { name, "", strokeText, "", holeText, parText });
         }

         if (!actionDone && Screen.isFirePressed()) {
            actionDone = true;
            course.requestSetup();
            setCameraActive(true);
            enterState(STATE_AIMING);
         }

         break;
      }

      case STATE_OVER_LIMIT: {
         // The hole is scored right away at its limit, which marks it scored for selectNextBall
         // and allHoleScored.
         if (isFirstFrame()) {
            int hole = round.getCurrentHole();
            ball.scoreHole(hole, courseData.getHolePar(hole));
            course.requestSetup();
            updateBallPosition();
            drawGrid();

            TextUtil.drawLines(new String[] { quareza.common.TextCache.getText(40) });
         }

         if (!actionDone && Screen.isFirePressed()) {
            // If that was the last ball still playing the hole, the scoreboard follows; otherwise
            // the next ball is chosen.
            if (round.allHoleScored()) {
               enterState(STATE_HOLE_STATS);
            } else {
               selectNextBall(false);
            }
            actionDone = true;
         }

         break;
      }

      default:
         throw new IllegalArgumentException("");
      }

      // Draw the shot HUD once the view has settled.
      boolean aimingOnGreen = isInState(STATE_AIMING) && isTerrainMatch(3);

      // The shot HUD is drawn once the course step is done, during the overview, or while
      // aiming on terrain 3. It also requires the camera to be active.
      if (course.isStepDone() || course.isOverview() || aimingOnGreen) {
         if (cameraActive) {
            Club c = shotCalculator.getClubForSituation(getTerrainType());
            final int hole = round.getCurrentHole();

            Vec32 ball = this.ball.getBallPosition();
            int terrain = course.evaluate(ball.x, 0.0F, ball.z);

            camera.getAimDirection(this.ball.getBallPosition(), false);

            hud.drawHud(getBallDistance(),
                           courseData.getWindSpeed(),
                           c.getName(),
                           (int)c.getCarry(),
                           c.getIcon(),
                           terrain,
                           courseData.getWindDirection(),
                           courseData.getGreenSlope(hole));
         }
      }

      System.currentTimeMillis();

      // The frame is flushed, then a 10 ms sleep paces the loop.
      Screen.flushGraphics();
      Screen.sleep(10L);

      // Key -7 pushes the current state so the menu's continue option can pop back to it.
      if (Screen.getPendingKey() == -7) {
         if (isNotTerminalState(STATE_QUIT_MENU)) {
            Screen.resetClip();
            pushState();
            enterState(STATE_QUIT_MENU);
         }
      }
      // actionDone is cleared only in a frame with no key down, so each press acts once.
      if (Screen.isNoKeyPressed()) actionDone = false;

      // Reset key state at the end of each frame.
      Screen.expirePendingKey();
      // Called after all drawing and input handling for this frame.
      advanceFrame();
      return result;
   }


   /** Redraws the course around the ball at its aimed position. */
   private void updateBallPosition() {
      // The course redraws around the ball using the camera's aim direction. The last flag is true
      // during aiming and swinging.
      Vec32 p = ball.getAimPosition();
      Vec3 cameraDirection = camera.getAimDirection(p, true);
      course.update(ball, cameraDirection, isInState(STATE_AIMING) || isInState(STATE_SWING));
   }

   /**
    * Select next player's ball to play.
    */
   private void selectNextBall(boolean sorted) {
      // Sets ball to the next player and enters STATE_START_HOLE. When sorted and the current ball
      // has scored holes, it picks the lowest difference on the previous hole, with ties going to
      // the earlier player; otherwise it picks player 1. Unsorted, it picks the ball farthest from
      // the hole among those not yet holed. Because getBallDistance reads the field ball, the
      // loops assign ball as they go. If every ball has holed, ball is left on the last player
      // checked.
      float maxDist = -100000000f;
      final int hole = round.getCurrentHole();

      if (sorted) {
         if (ball.countScoredHoles() != 0) {
            PlayerScore next = null;
            int best = Integer.MAX_VALUE;

            for (int i = 0; i < round.getPlayerCount(); i++) {
               ball = round.getPlayer(i + 1);
               int diff;

               if ((diff = ball.getHoleDiff(hole - 1)) < best) {
                  next = ball;
                  best = diff;
               }
            }

            ball = next != null ? next : ball;

         } else {
            ball = round.getPlayer(1);
         }

      } else {
         // The player farthest from the hole plays next.
         PlayerScore next = null;

         for (int i = 0; i < round.getPlayerCount(); i++) {
            ball = round.getPlayer(i + 1);
            float dist = getBallDistance();

            if (!ball.isHoleScored(hole) && dist > maxDist) {
               next = ball;
               maxDist = dist;
            }
         }

         ball = next != null ? next : ball;
      }

      // Snap ball into the aiming position.
      swingMeter.reset();
      shotController.setPosition(ball.getAimPosition());
      ball.snapAimToBall();

      course.setState(1);

      float distance = getBallDistance();
      boolean onGreen = isTerrainMatch(3);
      boolean inSand = isTerrainMatch(2);
      isTerrainMatch(0);
      // The club is pre-chosen from the ball's distance, whether it lies on green or sand, and
      // whether it is on the tee.
      shotCalculator.chooseByDistance(distance, onGreen, inSand, isBallOnTee());

      course.getWorld().refreshVisible(ball.getBallPosition());
      enterState(STATE_START_HOLE);
   }

   /** Draw the grid pattern for the board. */
   private void drawGrid() {
      // Draws an outline, then covers it with 15 by 15 panel tiles at 8-pixel steps.
      Graphics g;
      (g = Screen.getGraphics()).setColor(0x000000);

      g.drawRoundRect(BOARD_X, HUD_TOP, BOARD_W, BOARD_H, 2, 2);

      for (int y = 0; y < GRID_CELL_COUNT; y++) {
         for (int x = 0; x < GRID_CELL_COUNT; x++) {
            panelTile.setPosition(BOARD_X + (x << 3), HUD_TOP + (y << 3));
            panelTile.paint(g);
         }
      }
   }

   /**
    * Adds a stroke. In multiplayer it stops the ball if it is now over the limit; otherwise it
    * snaps aim to ball and returns to aiming. The water and out-of-bounds callers then choose
    * their own state after it.
    */
   private void finishShot() {
      int hole = round.getCurrentHole();
      int hp = courseData.getHolePar(hole);

      ball.addStroke(round.getCurrentHole());

      if (ball.isOverLimit(hole, hp) && !round.isSinglePlayer()) {
         enterState(STATE_OVER_LIMIT);
         return;
      }

      ball.snapAimToBall();
      enterState(STATE_AIMING);
   }

   public final quareza.common.GameState getSelection() {
      return round;
   }

   /**
    * Forces STATE_EXIT, so the next getIndex returns 2.
    */
   public final void update() {
      enterState(STATE_EXIT);
   }

   /**
    * Shows a splash while the current hole is built, with a different splash argument depending on
    * playCameraTransition. CourseData is reused while the course number is unchanged, so wind set
    * on it before this call is kept.
    */
   private void initLevel(boolean playCameraTransition) {
      quareza.common.SplashScreen.showSplash(playCameraTransition ? 11000 : 9000);

      int courseNum = round.getCourseNumber();
      int hole = round.getCurrentHole();

      if (courseData == null || courseData.getCourseId() != courseNum) {
         courseData = new CourseData(courseNum);
      }

      // Release the previous hole before building the next one.
      course = null; shotController = null; camera = null;
      System.gc();
      course = new HoleScreen(hole, tileset, tinyTileset, treeSprites, miniTree, treeShadows);

      shotController = new VehiclePhysics(course.getWorld(), course);
      camera = new Camera(course);
      // The course is given the shot simulation as its path.
      course.setPath(shotController);

      courseData.getGreenSlope(hole);

      quareza.common.SplashScreen.hideSplash();
      pauseBriefly();

      // Drops any key that was pending from before the load.
      Screen.expirePendingKey();
   }

   private void setCameraActive(boolean b) {
      // The assignment happens inside the test; the HUD scroll is reset when the flag is turned
      // on.
      if ((cameraActive = b)) {
         hud.resetScroll(0);
      }
   }

   private float getBallDistance() {
      Vec3 ballPos = new Vec3(ball.getBallPosition());
      Vec3 dist = new Vec3(course.getHolePosition());
      dist.subtract(ballPos);
      return dist.length();
   }

   /**
    * Terrain code under the ball, evaluated at its x and z with y set to 0.
    */
   private int getTerrainType() {
      Vec32 ball = this.ball.getBallPosition();
      return course.evaluate(ball.x, 0.0F, ball.z);
   }

   private boolean isBallOnTee() {
      Vec3 aim = new Vec3();
      aim.setDifference(this.ball.getBallPosition(), course.getTeePosition());
      // True when the ball is within 0.5 of course.getTeePosition(), the point where players who
      // have not yet played the hole are placed.
      return aim.length() < 0.5f;
   }

   /**
    * Compares the ball's terrain with the given code. For 3 it is also true when ball.isPlaying()
    * is true, whatever the terrain.
    */
   private boolean isTerrainMatch(int terrain) {
      boolean b = (getTerrainType() == terrain);

      if (terrain == 3) b |= ball.isPlaying();

      return b;
   }

   private static void pauseBriefly() {
      for (int i = 0; i < TRANSITION_PAUSE; i++) {
         quareza.common.FaderBackground.drawFader();
         Screen.flushGraphics();
         Screen.sleep(40L);
      }
   }

   /**
    * Enter a new state, clear the text format cache and request a redraw.
    */
   public final void enterState(int newState) {
      // Every state change also marks the screen for redraw, so states that draw on needsRedraw
      // draw on entry.
      super.enterState(newState);
      quareza.common.TextCache.clearFormatCache();
      needsRedraw = true;
   }

   /**
    * The club chosen for the ball's terrain turns the distance to the hole into the power used for
    * the preview line, the meter and the shot.
    */
   private float getShotPower() {
      Club s = shotCalculator.getClubForSituation(getTerrainType());
      return s.getAdjustedDistance(getBallDistance());
   }

   /**
    * Club type for the current terrain. Classes 4 and 5 change the swing's timing scale and the
    * meter display.
    */
   private int getShotClass() {
      Club s = shotCalculator.getClubForSituation(getTerrainType());
      return s.getType();
   }

   /**
    * Same snap to the flight's end that STATE_BALL_STOPPED does after its delay.
    */
   public final void render() {
      if (isInState(STATE_BALL_STOPPED)) {
         // Move the ball to where the shot ended.
         ball.setAimPosition(shotController.getPosition());
         ball.snapBallToAim();
      }
   }

   private void updateSwingMeter(boolean hideLabel) {
      // Passes the meter the green flag, club power, whether the club is class 5, the distance to
      // the hole and whether to hide the label.
      swingMeter.draw(isTerrainMatch(3), getShotPower(), getShotClass() == 5, getBallDistance(), hideLabel);
   }
}
