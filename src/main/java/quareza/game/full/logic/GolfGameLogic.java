/*
 * Runs one golf round as a frame-driven state machine on the TimedCounter base: runFrame calls
 * updateState, which dispatches on the current state number to a handler that renders the course
 * and reads keys. It then draws the HUD, paces the frame, opens the pause menu on key -7 and ticks
 * the counter. A typical turn runs aiming (20), shot setup (1), swing (17), flight (3), then ball
 * stopped (6), holed (7), water (11), out of bounds (12) or stroke limit (21), and ends in the
 * scoreboard (8), hole intro (10), results (15) or exit (19). The handlers share currentPlayer,
 * which switchBall reassigns, and the pressHandled latch, which makes each held button act once.
 * resetCourseObjects must build the scene, physics and cameras before any handler runs.
 */
package quareza.game.full.logic;

import baselib.device.GameScreen;
import baselib.device.TextRenderer;
import baselib.misc.RandomUtil;
import baselib.misc.TimedCounter;
import baselib.vecmath.MathUtil;
import baselib.vecmath.Rect;
import baselib.vecmath.Tuple3;
import baselib.vecmath.Vector3;
import quareza.common.Club;
import quareza.common.ClubSelector;
import quareza.common.Course;
import quareza.common.GameState2;
import quareza.common.Scorecard;
import quareza.common.ScoreboardPanel;
import quareza.common.SoundManager;
import quareza.common.SplashScreen;
import quareza.common.Strings;
import quareza.game.full.scene.CourseScene;
import quareza.game.full.scene.SceneCamera;
import quareza.physics.SkierPhysics;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GolfGameLogic extends TimedCounter {

   /**
    * Scorecard whose ball is in play. The distance, surface and club helpers all read it, so
    * switchBall reassigns it while it compares players.
    */
   Scorecard currentPlayer;
   private CourseScene scene;
   SceneCamera sceneCamera;
   TerrainHeightMap courseMap;
   TreeLayout treeLayout;
   SkierPhysics physics;
   Course course;
   ShotPowerMeter swingMeter;
   AimCamera aimHelper;
   ShotHud hud;
   ClubSelector clubSelector;
   GameState2 gameState;
   ScoreboardPanel statusPanel;
   private boolean initialized = true;
   /**
    * Latch set once a press has been acted on. runFrame clears it only when no key is held.
    * Because it starts true, a key still held when the round opens is ignored until it is
    * released.
    */
   private boolean pressHandled = true;
   /**
    * Set by updateAimState whenever it changes the camera mode. handleInFlight then resets the
    * physics timer and clears the flag.
    */
   private boolean cameraSwitched = false;
   /**
    * Pause-menu selection, kept to 0 or 1 by masking with 1 in handlePauseMenu.
    */
   private int menuIndex = 0;
   private Sprite panelSprite;
   private Rect panelBounds;
   /**
    * Latch for the current shot, set once the physics ball touches the green. updateAimState
    * clears it, together with wasNearGoal, when the physics stops being active.
    */
   private boolean reachedGreen;
   private boolean wasNearGoal;
   /**
    * Gates the HUD in drawScene. The intro, scoreboard and result states turn it off.
    */
   private boolean overlayVisible = true;
   private Sprite selectorSprite;
   /**
    * Set at launch from the aim distance and the adjusted power. updateAimState compares the
    * ball's ground progress against fractions of it to choose follow-camera modes.
    */
   private float expectedRange;
   /**
    * Holds five medal images. handleResultScreen indexes it by the value from findScore, so only
    * indices 0 to 4 can be drawn.
    */
   private Vector medalImages;

   /**
    * A load error goes straight to state 19, which makes runFrame return 2. No course objects
    * are built in that case.
    */
   public GolfGameLogic(Hashtable loadData) {
      this.gameState = new GameState2(loadData);
      if (this.gameState.checkLoadError()) {
         this.overlayVisible = false;
         this.reset(19);
      } else {
         // A resumed game either continues the saved hole or, if that hole is complete, goes to
         // the result screen. A new game starts at the tee.
         this.initResources();
         if (this.gameState.isResumed()) {
            this.resumeGame();
         } else {
            this.startCourse();
         }
      }
   }

   private void initResources() {
      this.hud = new ShotHud();
      this.swingMeter = new ShotPowerMeter();
      this.clubSelector = new ClubSelector();
      this.statusPanel = new ScoreboardPanel();
      // resetCourseObjects reads the course number and hole from gameState, so gameState must
      // already exist at this point.
      this.resetCourseObjects();
      this.panelSprite = new Sprite(GameScreen.loadImage("/gamegui/GUI_Panel.png"));
      GameScreen.centerSprite(this.panelSprite);
      this.panelBounds = new Rect(this.panelSprite.getX(), this.panelSprite.getY(), this.panelSprite.getWidth(), this.panelSprite.getHeight());
      TextRenderer.setTextColor(16777215);
      this.selectorSprite = new Sprite(GameScreen.loadImage("/gamegui/scoreboard_selector.png"));
      this.medalImages = new Vector();

      for(int i = 0; i < 5; ++i) {
         this.medalImages.addElement(GameScreen.loadImage("/gamegui/medal" + (i + 1) + ".png"));
      }

   }

   /**
    * Puts every player on the tee and picks the first to play. The aiming state (20) that
    * switchBall sets is then replaced by the hole intro (10).
    */
   private void startCourse() {
      this.gameState.updatePlayers(this.scene.getTeePosition());
      this.nextBallTurn();
      this.sceneCamera.setMode(5);
      this.reset(10);
   }

   private void resumeGame() {
      if (!this.gameState.isHoleComplete()) {
         // A saved wind speed of zero leaves the wind that the Course built on its own.
         if (this.gameState.getWindSpeed() != 0) {
            this.course.setWind(this.gameState.getWindSpeed(), this.gameState.getWindDirection());
         }

         this.sceneCamera.setMode(5);
         this.setOverlayVisible(false);
         Enumeration enumeration = this.gameState.getPlayers().elements();

         int currentHole;
         // Players with no strokes on this hole go back to the tee. Players who have already
         // played keep the ball positions loaded with the save.
         for(currentHole = this.gameState.getCurrentHole(); enumeration.hasMoreElements(); ) {
            Scorecard card = (Scorecard)enumeration.nextElement();
            if (card.getStrokes(currentHole) == 0) {
               card.setBallPosition(this.scene.getTeePosition());
               card.saveBallPosition();
            }
         }

         // Picks the player farthest from the flag who has not holed out and enters aiming (20).
         this.nextBallTurn();
      } else {
         this.sceneCamera.setMode(5);
         this.setOverlayVisible(false);
         this.reset(15);
      }

   }

   public int runFrame() {
      long startMillis = System.currentTimeMillis();
      TextRenderer.setTextColor(16777215);
      int result = this.updateState();
      this.drawScene();
      // keep each frame at roughly 40 ms
      long remaining = 40L - (System.currentTimeMillis() - startMillis);
      if (remaining > 0L) {
         GameScreen.sleep(remaining);
      } else {
         GameScreen.sleep(10L);
      }

      GameScreen.flushGraphics();
      // Key code -7 opens the pause menu. showPauseMenu saves the running state first, so restore
      // can return to it.
      if (GameScreen.getPendingKey() == -7) {
         this.showPauseMenu();
      }

      if (GameScreen.noKeysPressed()) {
         this.pressHandled = false;
      }

      GameScreen.expirePendingKey();
      // The tick runs once per frame, after the handler, and the handlers time their delays with
      // getElapsed.
      this.tick();
      return result;
   }

   private int updateState() {
      int result = 1;
      // States 2, 5, 13, 14 and 16 draw nothing and wait. Any number without a case, such as 4 or
      // 9, throws.
      switch (this.getValue()) {
         case 1:
            this.handleShotPlaying();
            break;
         case 2:
         case 5:
         case 13:
         case 14:
         case 16:
            break;
         case 3:
            this.handleInFlight();
            break;
         case 6:
            this.handleBallStopped();
            break;
         case 7:
            this.handleHoleEnd();
            break;
         case 8:
            this.handleScoreboard();
            break;
         case 10:
            this.handleHoleIntro();
            break;
         case 11:
            this.handleWaterHazard();
            break;
         case 12:
            this.handleOutOfBounds();
            break;
         case 15:
            this.handleResultScreen();
            break;
         case 17:
            this.handleLaunch();
            break;
         case 18:
            this.handlePauseMenu();
            break;
         case 19:
            result = 2;
            break;
         case 20:
            this.handleAiming();
            break;
         case 21:
            this.handleStrokeLimit();
            break;
         default:
            throw new IllegalArgumentException("");
      }

      return result;
   }

   /**
    * Shows the player, stroke, hole and par panel over the course at the saved ball position. In a
    * single-player game the name lines are left out.
    */
   private void handleAiming() {
      Tuple3 ballPos = this.currentPlayer.getSavedPosition();
      this.scene.updateBallPosition(ballPos);
      this.aimHelper.update(ballPos, this.distanceToCameraTarget(), false);
      this.updateAimState(false);
      this.scene.updateShotMarker(this.currentPlayer.getBallPosition(), 0);
      this.renderFrame();
      this.drawPanel();
      int halfHeight = GameScreen.getHeight() >> 1;
      int hole = this.gameState.getCurrentHole();
      String strokeText = Strings.getNumberText(36, this.currentPlayer.getStrokes(hole) + 1);
      String holeText = Strings.getNumberText(38, hole);
      String parText = Strings.getNumberText(35, this.course.getPar(hole));
      String nameText = TextRenderer.truncateToWidth(this.currentPlayer.getName(), this.panelSprite.getWidth());
      String[] lines = new String[]{nameText, "", strokeText, "", holeText, parText};
      String[] shortLines = new String[]{strokeText, "", holeText, parText};
      TextRenderer.drawLines(this.gameState.isSinglePlayer() ? shortLines : lines);
      // Game A leaves the info panel for shot setup (1) and turns the scene back on.
      if (!this.pressHandled && GameScreen.isGameAPressed()) {
         this.scene.setEnabled(true);
         this.pressHandled = true;
         this.reset(1);
      }

   }

   private void handleShotPlaying() {
      // The meter is reset on every frame of this state, so a swing only advances after the move
      // to state 17.
      this.swingMeter.reset();
      int mode = this.sceneCamera.getMode();
      boolean overview = mode == 1;
      // Camera modes 1, 8 and 15 are view modes. In them the meter is not shown and Game A does
      // not start a swing.
      boolean viewOnly = mode == 8 || mode == 15;
      this.currentPlayer.reset(1);
      Tuple3 ballPos = this.currentPlayer.getSavedPosition();
      this.scene.updateBallPosition(ballPos);
      this.aimHelper.update(ballPos, this.distanceToCameraTarget());
      this.scene.updateShotMarker(this.currentPlayer.getBallPosition(), this.currentPlayer.getResult());
      this.updateAimState(false);
      this.renderFrame();
      if (!overview && !viewOnly) {
         this.swingMeter.updateSwing(this.currentPlayer, this.isOnGreen(), this.getClubDistance(), this.getClubType() == 5, this.distanceToTarget());
      }

      this.clubSelector.updateSelection(this.isBallNearHole());
      this.drawShotHint();
      if (!this.pressHandled) {
         if (GameScreen.isGameAPressed()) {
            if (!overview && !viewOnly) {
               this.swingMeter.startSwing();
               this.reset(17);
            } else {
               this.sceneCamera.setMode(2);
            }

            this.pressHandled = true;
         }

         int currentMode = this.sceneCamera.getMode();
         // Game B toggles a view mode. On the green it switches between 15 and 13, elsewhere
         // between 8 and 2.
         if (GameScreen.isGameBPressed()) {
            if (this.isOnGreen()) {
               if (currentMode != 15) {
                  this.sceneCamera.setMode(15);
               } else {
                  this.sceneCamera.setMode(13);
               }
            } else if (currentMode != 8) {
               this.sceneCamera.setMode(8);
            } else {
               this.sceneCamera.setMode(2);
            }

            this.pressHandled = true;
         }

         // Key -6 toggles camera mode 1. Leaving it returns to 13 on the green or to 2 elsewhere.
         if (GameScreen.consumePendingKey(-6)) {
            if (currentMode != 1) {
               this.sceneCamera.setMode(1);
            } else {
               this.sceneCamera.setMode(this.isOnGreen() ? 13 : 2);
            }

            this.pressHandled = true;
         }
      }

   }

   /**
    * Runs on every frame of the swing. As soon as the scorecard reports active the shot is
    * launched, and the move to state 3 makes that happen only once.
    */
   private void handleLaunch() {
      this.updateAimState(false);
      this.renderFrame();
      this.swingMeter.updateSwing(this.currentPlayer, this.isOnGreen(), this.getClubDistance(), this.getClubType() == 5, this.distanceToTarget());
      // The club selection is refreshed only while the meter is in phase 2.
      if (this.swingMeter.isValue(2)) {
         this.clubSelector.updateSelection(this.isBallNearHole());
      }

      this.scene.updateShotMarker(this.currentPlayer.getBallPosition(), this.currentPlayer.getResult());
      if (this.currentPlayer.isActive()) {
         Vector3 dir = new Vector3(this.currentPlayer.getSavedPosition());
         // The bunker effect plays only when the ball lies on surface 2, before the launch moves
         // the ball.
         if (this.isInBunker()) {
            this.scene.playBunkerBlast(this.currentPlayer.getBallPosition(), this.aimHelper.getHeading(this.currentPlayer.getBallPosition()));
         }

         int p = this.gameState.getCurrentHole();
         boolean putter = this.getClubType() == 5;
         // applyClubFactor scales the meter power by surface and club. The final launch flag is
         // true on the green or with club type 5.
         float power = this.applyClubFactor(this.swingMeter.getPower());
         this.physics.launch(dir, this.aimHelper.getRotatedDirection(dir), this.getClubDistance(), 0.0F, power, this.getClubRoll(), this.course.getWindSpeed(), this.course.getWindVector(), this.course.buildHoleMatrix(p), this.isOnGreen() || putter);
         this.currentPlayer.addStroke(this.gameState.getCurrentHole());
         this.reset(3);
         this.aimHelper.reset();
         // For example, an aim distance of 100 with power 0.5 gives 40. That is not above the 40
         // long-shot threshold in updateAimState.
         this.expectedRange = this.distanceToAimTarget() * power * 0.8F;
      } else {
         // Until the swing completes, the aim helper keeps tracking the saved position.
         Vector3 dir = new Vector3(this.currentPlayer.getSavedPosition());
         this.aimHelper.update(dir, this.distanceToCameraTarget());
      }

   }

   private void handleInFlight() {
      this.updateAimState(false);
      this.renderFrame();
      // Friction is the timing rating times the surface multiplier. For example, a rating of 0.5
      // in surface 0 gives 0.65, and any rating on surface 3 gives 0.
      if (this.swingMeter.isShotComplete()) {
         float friction = this.swingMeter.getTimingRating() * this.getSwingMultiplier();
         this.physics.setFriction(friction);
      }

      if (this.cameraSwitched) {
         this.physics.resetTimer();
         this.cameraSwitched = false;
      }

      this.scene.updateShotMarker(this.currentPlayer.getBallPosition(), this.currentPlayer.getResult());
      // update returning false means the ball has come to rest, which leads to the stopped state
      // (6).
      if (this.physics.update()) {
         this.scene.updateBallPosition(this.physics.getPosition());
      } else {
         this.reset(6);
      }

      // These checks run in order and each calls reset, so a later one in the same frame overrides
      // an earlier one. For example, a crash after the finish flag ends in state 11.
      if (this.physics.isFinished()) {
         SoundManager.play("cup");
         this.reset(7);
      }

      if (this.physics.isCrashed()) {
         this.scene.playWaterSplash(this.physics.getPosition(), this.aimHelper.getHeading(this.currentPlayer.getBallPosition()));
         SoundManager.play("water");
         this.reset(11);
      }

      if (this.physics.hasFallen()) {
         this.reset(12);
      }

   }

   public void handleBallStopped() {
      this.renderFrame();
      this.drawPanel();
      // The gap between the scorecard ball position and the physics ball is the length of the shot
      // just played.
      Vector3 toBall = new Vector3(this.currentPlayer.getBallPosition());
      toBall.subtract(this.physics.getPosition());
      float dist = toBall.length();
      int textId = 49;
      // Under 10 units the text switches to id 30 and the value is tripled. For example, 4.2 is
      // shown as 12.6 rounded.
      if (dist < 10.0F) {
         textId = 30;
         dist *= 3.0F;
      }

      TextRenderer.drawLines(new String[]{Strings.getNumberText(textId, MathUtil.round(dist))});
      // After two seconds the physics position becomes the player's new saved and ball position.
      if (this.getElapsed() > 2000L) {
         this.currentPlayer.setSavedPosition(this.physics.getPosition());
         this.currentPlayer.restoreBallPosition();
         int p = this.gameState.getCurrentHole();
         int par = this.course.getPar(p);
         // The stroke limit applies only when more than one player is in the game.
         if (this.currentPlayer.exceedsLimit(p, par) && !this.gameState.isSinglePlayer()) {
            this.reset(21);
         } else {
            this.nextBallTurn();
         }
      }

   }

   private void handleHoleEnd() {
      this.renderFrame();
      this.drawPanel();
      int p = this.gameState.getCurrentHole();
      String holeName = this.course.scoreName(p, this.currentPlayer.getStrokes(p));
      TextRenderer.drawLines(new String[]{holeName});
      // After three seconds the score is recorded. When every player is done, single play goes to
      // results (15) and multiplayer to the scoreboard (8). Both first mark the hole state as
      // complete.
      if (this.getElapsed() > 3000L) {
         int currentHole = this.gameState.getCurrentHole();
         this.currentPlayer.recordScore(currentHole, this.course.getPar(currentHole));
         if (this.gameState.allPlayersDone()) {
            this.sceneCamera.setMode(3);
            if (this.gameState.isSinglePlayer()) {
               this.gameState.updateHoleState(true);
               this.reset(15);
            } else {
               this.gameState.updateHoleState(true);
               this.reset(8);
            }
         } else {
            this.nextBallTurn();
         }
      }

   }

   private void handleHoleIntro() {
      this.setOverlayVisible(false);
      this.scene.setEnabled(false);
      this.renderFrame();
      // The ball is placed on the tee on every frame of the intro.
      this.currentPlayer.setBallPosition(this.scene.getTeePosition());
      this.currentPlayer.setSavedPosition(this.scene.getTeePosition());
      int halfHeight = GameScreen.getHeight() >> 1;
      String[] sc = new String[]{Strings.getString(39), Strings.getString(40)};
      // The course name is picked from strings 39 and 40 by courseNum - 1, so only course numbers
      // 1 and 2 index this array.
      String[] info = new String[]{sc[this.gameState.getCourseNum() - 1], Strings.getNumberText(38, this.gameState.getCurrentHole())};
      TextRenderer.setStyle(2);
      TextRenderer.setOutlineColor(3894293);
      TextRenderer.drawLines(info);
      TextRenderer.setStyle(1);
      // Game A starts aiming (20) with camera mode 2 and the scene turned on.
      if (!this.pressHandled && GameScreen.isGameAPressed()) {
         this.sceneCamera.setMode(2);
         this.pressHandled = true;
         this.scene.setEnabled(true);
         this.reset(20);
      }

   }

   private void handleScoreboard() {
      this.setOverlayVisible(false);
      this.scene.setEnabled(false);
      this.renderFrame();
      this.drawPanel();
      this.statusPanel.draw(this.gameState.getPlayers(), this.gameState.getCurrentHole(), this.panelBounds);
      if (!this.pressHandled && GameScreen.isGameAPressed()) {
         // A completed game goes to results. Otherwise restartHole loads the next hole, and its
         // aiming state is replaced by the hole intro (10).
         if (this.gameState.isHoleComplete()) {
            this.sceneCamera.setMode(5);
            this.pressHandled = true;
            this.scene.setEnabled(false);
            this.reset(15);
         } else {
            this.restartHole();
            this.sceneCamera.setMode(5);
            this.pressHandled = true;
            this.scene.setEnabled(false);
            this.statusPanel.reset();
            this.reset(10);
         }
      }

   }

   private void handleWaterHazard() {
      this.renderFrame();
      // The penalty text and the Game A response appear only after two seconds, which gives the
      // splash effect time to play.
      if (this.getElapsed() > 2000L) {
         this.drawPanel();
         int halfHeight = GameScreen.getHeight() >> 1;
         String reason = Strings.getString(46);
         String instr = Strings.getString(48);
         TextRenderer.drawLines(new String[]{reason, instr});
         if (GameScreen.isGameAPressed() && !this.pressHandled) {
            this.pressHandled = true;
            // Leads to replayWithPenalty, which adds a penalty stroke and replays from the saved
            // position.
            this.replayWithPenalty();
         }
      }

   }

   private void handleOutOfBounds() {
      this.renderFrame();
      this.drawPanel();
      int halfHeight = GameScreen.getHeight() >> 1;
      String lostText = Strings.getString(46);
      String instrText = Strings.getString(41);
      TextRenderer.drawLines(new String[]{lostText, instrText});
      // Unlike the water hazard, this state responds to Game A at once.
      if (GameScreen.isGameAPressed() && !this.pressHandled) {
         this.pressHandled = true;
         this.replayWithPenalty();
      }

   }

   private void handlePauseMenu() {
      this.renderFrame();
      this.drawPanel();
      int lineHeight = TextRenderer.lineHeight();
      // Shift binds looser than minus, so this is (height - 4 lines) / 2. For example, a height of
      // 320 and a line height of 20 give a top of 120.
      int top = GameScreen.getHeight() - 4 * lineHeight >> 1;
      String title = Strings.getString(33);
      String option1 = Strings.getString(72);
      String option2 = Strings.getString(70);
      int colorWhite = 16777215;
      int colorGray = 8947848;
      TextRenderer.setTextColor(colorWhite);
      TextRenderer.drawCentered(top, title);
      int y = top + lineHeight;
      int itemTop = y;
      TextRenderer.setTextColor(0);
      // Each option is drawn first in colour 0 with the four-argument drawCentered, then in white
      // when selected or gray when not.
      TextRenderer.drawCentered(y, option1, 1, 1);
      TextRenderer.setTextColor(this.menuIndex == 0 ? colorWhite : colorGray);
      TextRenderer.drawCentered(y, option1);
      y += lineHeight;
      TextRenderer.setTextColor(0);
      TextRenderer.drawCentered(y, option2, 1, 1);
      TextRenderer.setTextColor(this.menuIndex == 1 ? colorWhite : colorGray);
      TextRenderer.drawCentered(y, option2);
      y += lineHeight;
      int maxWidth = TextRenderer.textWidth(option1.length() > option2.length() ? option1 : option2);
      // Places the selector left of the wider option: half the free width, less the sprite width,
      // less 5 pixels.
      int arrowX = (GameScreen.getWidth() - maxWidth >> 1) - this.selectorSprite.getWidth() - 5;
      int arrowY = this.menuIndex == 0 ? itemTop : itemTop + lineHeight;
      arrowY += 4;
      this.selectorSprite.setPosition(arrowX, arrowY);
      this.selectorSprite.paint(GameScreen.getGraphics());
      if (!this.pressHandled) {
         if (GameScreen.isUpPressed()) {
            --this.menuIndex;
            this.pressHandled = true;
         } else if (GameScreen.isDownPressed()) {
            ++this.menuIndex;
            this.pressHandled = true;
         }

         // Masking wraps the selection: -1 becomes 1 and 2 becomes 0.
         this.menuIndex &= 1;
         if (GameScreen.isGameAPressed()) {
            if (this.menuIndex == 0) {
               try {
                  // The game is saved unless the hole is complete and the game is also finished.
                  if (!this.gameState.isHoleComplete() || !this.gameState.isFinished()) {
                     this.gameState.save();
                  }
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

               this.reset(19);
            } else {
               this.menuIndex = 0;
               // restore brings back the state saved by showPauseMenu.
               this.restore();
               // resume aiming if the pause interrupted the swing or a nearly finished shot
               if (this.isValue(17) | (this.isValue(3) && this.horizontalDistance() < 1.0F)) {
                  this.swingMeter.reset();
                  this.reset(1);
               }
            }

            this.pressHandled = true;
         }
      }

   }

   private void handleResultScreen() {
      // Marks the game finished and updates the hole state only on the first tick, so later frames
      // redraw without saving again.
      if (this.isFirstTick()) {
         this.gameState.markFinished();
         this.gameState.updateHoleState(true);
      }

      this.setOverlayVisible(false);
      this.scene.setEnabled(false);
      this.renderFrame();
      this.currentPlayer.setBallPosition(this.scene.getTeePosition());
      this.currentPlayer.setSavedPosition(this.scene.getTeePosition());
      this.drawPanel();
      TextRenderer.setTextColor(16777215);
      int lineHeight = TextRenderer.lineHeight();
      lineHeight += 4;
      int defaultMedal = -1;
      int margin = 30;
      int rows = this.gameState.isSinglePlayer() ? 3 : this.gameState.getPlayerCount() + 2;
      // For example, with a line height of 24 (20 + 4), four players give 6 rows, so top = (320 -
      // 144) >> 1 = 88 on a 320-pixel screen and the first row sits at 136.
      int top = GameScreen.getHeight() - rows * lineHeight >> 1;
      TextRenderer.drawCentered(top, Strings.getString(65));
      int y = top + lineHeight * 2;
      if (this.gameState.isSinglePlayer()) {
         String holeText = Strings.getNumberText(38, this.gameState.getCurrentHole());
         // The verbose setting swaps which side holds the label and which holds the score.
         if (Strings.verbose) {
            TextRenderer.drawRightAligned(GameScreen.getWidth() - margin, y, holeText);
            TextRenderer.drawText(margin, y, this.currentPlayer.formatTotalScore());
         } else {
            TextRenderer.drawText(margin, y, holeText);
            TextRenderer.drawRightAligned(GameScreen.getWidth() - margin, y, this.currentPlayer.formatTotalScore());
         }
      } else {
         Vector players = this.gameState.getSortedPlayers();

         for(int i = 0; i < players.size(); ++i) {
            Scorecard card = (Scorecard)players.elementAt(i);
            int nameWidth = GameScreen.getWidth() - (margin * 2 + 40);
            String name = TextRenderer.truncateToWidth(card.getName(), nameWidth);
            TextRenderer.setTextColor(16777215);
            // Reserves a column as wide as the first medal plus 5 pixels so that scores line up
            // whether or not a medal is drawn.
            int medalWidth = ((Image)this.medalImages.elementAt(0)).getWidth() + 5;
            // A result of -1 means this player gets no medal. Any other value indexes medalImages.
            int medal = this.gameState.findScore(card.getName(), card.getTotalStrokes());
            int unusedPad = -2;
            int iconOffset = 3;
            if (Strings.verbose) {
               if (medal != -1) {
                  GameScreen.drawImage((Image)this.medalImages.elementAt(medal), margin, y + iconOffset);
               }

               TextRenderer.drawRightAligned(GameScreen.getWidth() - margin, y, name);
               TextRenderer.drawText(margin + medalWidth, y, card.formatTotalScore());
            } else {
               if (medal != -1) {
                  Image image = (Image)this.medalImages.elementAt(medal);
                  GameScreen.drawImage(image, GameScreen.getWidth() - margin - image.getWidth(), y + iconOffset);
               }

               TextRenderer.drawText(margin, y, name);
               TextRenderer.drawRightAligned(GameScreen.getWidth() - margin - medalWidth, y, card.formatTotalScore());
            }

            y += lineHeight;
         }
      }

      if (!this.pressHandled && GameScreen.isGameAPressed()) {
         this.reset(19);
         this.pressHandled = true;
      }

   }

   private void handleStrokeLimit() {
      // The capped score is recorded once, on the first tick, even though the message stays up
      // until Game A.
      if (this.isFirstTick()) {
         int p = this.gameState.getCurrentHole();
         this.currentPlayer.recordScore(p, this.course.getPar(p));
      }

      this.scene.setEnabled(false);
      this.renderFrame();
      this.drawPanel();
      TextRenderer.drawLines(new String[]{Strings.getString(45)});
      if (!this.pressHandled && GameScreen.isGameAPressed()) {
         if (this.gameState.allPlayersDone()) {
            this.sceneCamera.setMode(3);
            this.reset(8);
         } else {
            this.nextBallTurn();
         }

         this.pressHandled = true;
      }

   }

   /**
    * Drops the old hole's objects before calling System.gc so their memory can be reclaimed before
    * the next hole loads.
    */
   private void resetCourseObjects() {
      this.sceneCamera = null;
      this.physics = null;
      this.treeLayout = null;
      this.courseMap = null;
      this.scene = null;
      this.aimHelper = null;
      System.gc();
      SplashScreen.showSplash(1800);
      int courseNum = this.gameState.getCourseNum();
      int currentHole = this.gameState.getCurrentHole();
      // The Course is rebuilt only when the course number changes. Within one course it is reused,
      // and the wind set by restartHole survives.
      if (this.course == null || this.course.getCourseId() != courseNum) {
         this.course = new Course(courseNum);
         this.gameState.setCourse(this.course);
      }

      this.scene = new CourseScene(courseNum, currentHole);
      this.courseMap = new TerrainHeightMap(courseNum, currentHole);
      // TreeLayout needs the scene's resources, and the physics needs the tree layout and height
      // map, so the build order matters.
      this.treeLayout = new TreeLayout(this.scene.getResources());
      Vector3 holeDirection = new Vector3(1.0F, 0.0F, 0.0F);
      this.physics = new SkierPhysics(this.treeLayout, this.courseMap);
      // Player 1 is the default until switchBall chooses who plays.
      this.currentPlayer = this.gameState.getPlayer(1);
      this.sceneCamera = new SceneCamera(this.scene, this.currentPlayer, this.physics);
      this.aimHelper = new AimCamera(this.scene);
      SplashScreen.hideSplash();
   }

   private void renderFrame() {
      GameScreen.drawImage(this.scene.renderFrame(this.sceneCamera, this.physics.isActive(), this.physics.isCrashed(), this.distanceToCameraTarget(), this), 0, 0);
      boolean ballInPlay = !this.physics.isFinished() & !this.physics.isCrashed();
      this.scene.renderGame(this.sceneCamera, this.currentPlayer.getBallPosition(), this.getAimTarget(), this.physics.getPosition(), this.distanceToTarget(), this.isPhysicsBallOnGreen(), this.isOnGreen(), ballInPlay, this.physics.isActive(), this.getClubType() == 5, this.isValue(1));
   }

   public void drawScene() {
      // The HUD is skipped during the hole intro (10) and whenever the overlay is hidden.
      if (this.getValue() != 10 && this.overlayVisible) {
         Club club = this.clubSelector.getClubForSituation(this.getSurfaceType());
         int surface = this.courseMap.getSurfaceAt(this.currentPlayer.getBallPosition());
         int p = this.gameState.getCurrentHole();
         // Camera modes 1 and 15 use a fixed direction for the wind display instead of the aim
         // direction.
         boolean topView = this.sceneCamera.getMode() == 1 || this.sceneCamera.getMode() == 15;
         Vector3 aimDir = topView ? new Vector3(0.0F, 0.0F, -1.0F) : this.aimHelper.getRotatedDirection(this.currentPlayer.getSavedPosition(), false);
         this.scene.updateWind(this.course.getWindVector(), aimDir);
         this.scene.updateTilt(this.currentPlayer.getBallPosition(), this.course.getHoleLength(p), this.course.getRoughness(p));
         this.hud.drawHud(this.distanceToTarget(), this.course.getWindSpeed(), club.getName(), (int)club.getCarry(), club.getIcon(), this.course.getPar(p), p, surface);
         this.scene.renderSky();
      }
   }

   /**
    * 3D distance from the player's saved position to the flag.
    */
   private float distanceToTarget() {
      Vector3 d1 = new Vector3(this.currentPlayer.getSavedPosition());
      Vector3 d2 = new Vector3(this.scene.getFlagPosition());
      d2.subtract(d1);
      return d2.length();
   }

   /**
    * 3D distance from the physics ball to the flag, which updates during flight.
    */
   private float distanceToCameraTarget() {
      Vector3 d1 = new Vector3(this.physics.getPosition());
      Vector3 d2 = new Vector3(this.scene.getFlagPosition());
      d2.subtract(d1);
      return d2.length();
   }

   /**
    * Ground distance from where the shot started to the physics ball, used to measure progress
    * through the flight.
    */
   private float horizontalDistance() {
      Vector3 d1 = new Vector3(this.currentPlayer.getBallPosition());
      Vector3 d2 = new Vector3(this.physics.getPosition());
      // Both heights are zeroed, so only the ground distance counts.
      d1.y = 0.0F;
      d2.y = 0.0F;
      d2.subtract(d1);
      return d2.length();
   }

   private boolean isOnGreen() {
      return this.getSurfaceType() == 3;
   }

   private boolean isPhysicsBallOnGreen() {
      return this.courseMap.getSurfaceAt(this.physics.getPosition()) == 3;
   }

   private int getSurfaceType() {
      return this.courseMap.getSurfaceAt(this.currentPlayer.getBallPosition());
   }

   private boolean isInBunker() {
      return this.getSurfaceType() == 2;
   }

   private boolean isInRough() {
      return this.getSurfaceType() == 0;
   }

   /**
    * Moves to the next hole, draws a new wind, reloads the course objects and puts every player on
    * the tee. The first player is then chosen by score.
    */
   private void restartHole() {
      this.gameState.advanceHole();
      this.course.randomizeWind();
      this.resetCourseObjects();
      this.gameState.updatePlayers(this.scene.getTeePosition());
      this.switchBall(true);
   }

   private void nextBallTurn() {
      this.switchBall(false);
   }

   public float getClubDistance() {
      // The selected club's distance, adjusted by that club for the distance to the flag.
      return this.clubSelector.getClubForSituation(this.getSurfaceType()).getAdjustedDistance(this.distanceToTarget());
   }

   public float getClubRoll() {
      return this.clubSelector.getClubForSituation(this.getSurfaceType()).getRoll();
   }

   public int getClubType() {
      return this.clubSelector.getClubForSituation(this.getSurfaceType()).getType();
   }

   public GameState2 getGameState() {
      return this.gameState;
   }

   public void setOverlayVisible(boolean visible) {
      this.overlayVisible = visible;
   }

   /**
    * Scales the unit aim direction by the club distance and adds the ball position. For example, a
    * club distance of 150 gives the point 150 units ahead of the ball.
    */
   Tuple3 getAimTarget() {
      Vector3 ballPos = new Vector3(this.currentPlayer.getBallPosition());
      Vector3 target = this.aimHelper.getRotatedDirection(ballPos, true);
      target.normalize();
      target.scale(this.getClubDistance());
      target.add(ballPos);
      return target;
   }

   /**
    * Returns the length of the cross product of the ball position vector and the aim target
    * vector.
    */
   float distanceToAimTarget() {
      Vector3 d0 = new Vector3();
      d0.cross(this.currentPlayer.getBallPosition(), this.getAimTarget());
      return d0.length();
   }

   /**
    * Surface multipliers: 1.3 on surface 0, 3.0 on surface 2 (1.0 with club type 4), 0 on surface
    * 3, and 1.0 elsewhere.
    */
   private float getSwingMultiplier() {
      int surface = this.getSurfaceType();
      boolean isWedge = this.getClubType() == 4;
      float factor;
      switch(surface) {
      case 0:
         factor = 1.3F;
         break;
      case 2:
         factor = isWedge ? 1.0F : 3.0F;
         break;
      case 3:
         factor = 0.0F;
         break;
      default:
         factor = 1.0F;
      }

      return factor;
   }

   private void drawShotHint() {
      int mode = this.sceneCamera.getMode();
      // The name hint shows only with more than one player, only for the first five seconds of the
      // state, and only in camera modes 13 and 2. It is drawn at y 148 in mode 13 and at y 103 in
      // mode 2.
      boolean shouldDraw = this.gameState.getPlayerCount() > 1 & this.getElapsed() < 5000L & (mode == 13 || mode == 2);
      if (shouldDraw) {
         String hint = TextRenderer.truncateToWidth(this.currentPlayer.getName(), GameScreen.getWidth());
         int hintY = 128;
         TextRenderer.drawCentered(mode == 13 ? hintY + 20 : hintY - 25, hint);
      }

   }

   /**
    * True when the cross product of the ball and tee position vectors is shorter than 0.5.
    */
   private boolean isBallNearHole() {
      Vector3 delta = new Vector3();
      delta.cross(this.currentPlayer.getBallPosition(), this.scene.getTeePosition());
      return delta.length() < 0.5F;
   }

   public void endRound() {
      this.reset(19);
   }

   /**
    * Adds a penalty stroke, then either hits the stroke limit (21, multiplayer only) or returns to
    * shot setup (1) from the saved position.
    */
   private void replayWithPenalty() {
      int p = this.gameState.getCurrentHole();
      int par = this.course.getPar(p);
      this.physics.reset();
      this.currentPlayer.addStroke(this.gameState.getCurrentHole());
      if (this.currentPlayer.exceedsLimit(p, par) && !this.gameState.isSinglePlayer()) {
         this.reset(21);
      } else {
         this.sceneCamera.setMode(2);
         this.currentPlayer.saveBallPosition();
         this.reset(1);
      }

   }

   // picks the camera mode that follows the ball while it is moving
   private void updateAimState(boolean force) {
      int mode = this.sceneCamera.getMode();
      if (mode != 1 && mode != 8 && mode != 15) {
         float cameraDist = this.distanceToCameraTarget();
         float targetDist = this.distanceToTarget();
         int aimState = -1;
         boolean ballOnGreen = this.isPhysicsBallOnGreen();
         boolean moving = this.physics.isActive();
         boolean lowHeight = this.physics.getPosition().y < 10.0F;
         if (!this.reachedGreen && ballOnGreen) {
            this.reachedGreen = true;
         }

         float threshold15 = 15.0F;
         float threshold3 = 3.0F;
         // A ball more than 15 units from the flag that has not reached the green gets mode 2.
         if (cameraDist > threshold15 && !ballOnGreen && !this.reachedGreen) {
            aimState = 2;
         }

         boolean longShot = this.expectedRange > 40.0F;
         boolean veryLongShot = this.expectedRange > 150.0F;
         if (moving && !ballOnGreen) {
            // For example, with expectedRange 200 a horizontal distance of 70 gives mode 10 and 140
            // gives mode 14. With expectedRange 60, mode 10 needs more than 30.
            if (longShot && this.horizontalDistance() > this.expectedRange / 2.0F) {
               aimState = 10;
            }

            if (veryLongShot && this.horizontalDistance() > this.expectedRange / 3.0F) {
               aimState = 10;
            }

            if (veryLongShot && this.horizontalDistance() > this.expectedRange * 2.0F / 3.0F) {
               aimState = 14;
            }
         }

         if (ballOnGreen && this.isOnGreen()) {
            aimState = 13;
         }

         // For example, a moving ball 2 units from the flag at height 5, with a shot that started
         // 10 units away, gets mode 11 and sets the latch. Once it is more than 3 units away it
         // gets mode 16.
         if (cameraDist < threshold3 && moving && lowHeight && targetDist > threshold3 - 1.0F) {
            aimState = 11;
            if (!this.wasNearGoal) {
               this.wasNearGoal = true;
            }
         }

         if (cameraDist > threshold3 && this.wasNearGoal && moving) {
            aimState = 16;
         }

         // When the ball stops, both latches are cleared for the next shot.
         if (!moving) {
            this.wasNearGoal = false;
            this.reachedGreen = false;
         }

         // With force set, the mode is applied even when no rule matched and aimState is -1.
         if (force) {
            this.sceneCamera.setMode(aimState);
            this.cameraSwitched = true;
         } else if (aimState != -1 && this.sceneCamera.getMode() != aimState) {
            this.sceneCamera.setMode(aimState);
            this.cameraSwitched = true;
         }
      }
   }

   /**
    * Picks the next player, then resets the physics, club, ball markers, camera and trees for that
    * player and enters aiming (20). Callers may replace that state right after.
    */
   private void switchBall(boolean byScore) {
      this.physics.reset();
      float bestValue = -1.0E8F;
      int p = this.gameState.getCurrentHole();
      Scorecard best;
      int i;
      if (byScore) {
         // No holes played yet means the first hole, so player 1 tees off.
         if (this.currentPlayer.countHolesPlayed() == 0) {
            this.currentPlayer = this.gameState.getPlayer(1);
         } else {
            best = null;
            int bestScore = Integer.MAX_VALUE;

            for(i = 0; i < this.gameState.getPlayerCount(); ++i) {
               // currentPlayer is reassigned inside the loop because the score and distance helpers
               // read the current player.
               this.currentPlayer = this.gameState.getPlayer(i + 1);
               // The lowest relative score on the previous hole plays first. On a tie the earlier
               // player keeps the turn.
               int score = this.currentPlayer.getRelativeScore(p - 1);
               if (score < bestScore) {
                  best = this.currentPlayer;
                  bestScore = score;
               }
            }

            this.currentPlayer = best != null ? best : this.currentPlayer;
         }
      } else {
         best = null;

         for(i = 0; i < this.gameState.getPlayerCount(); ++i) {
            this.currentPlayer = this.gameState.getPlayer(i + 1);
            float dist = this.distanceToTarget();
            // The farthest player who has not holed out plays next. The -1.0E8 start lets any
            // distance win. If every player has holed out, the last player scanned is kept.
            if (!this.currentPlayer.isHolePlayed(p) && dist > bestValue) {
               best = this.currentPlayer;
               bestValue = dist;
            }
         }

         this.currentPlayer = best != null ? best : this.currentPlayer;
      }

      RandomUtil.trace("switch to " + this.currentPlayer.getName());
      // The club is chosen from the new player's lie and distance before the scene is updated.
      this.clubSelector.chooseByDistance(this.distanceToTarget(), this.isOnGreen(), this.isInBunker(), this.isBallNearHole());
      this.scene.updateBallPosition(this.currentPlayer.getSavedPosition());
      this.scene.updateShotMarker(this.currentPlayer.getBallPosition(), 0);
      this.physics.setPosition(this.currentPlayer.getBallPosition());
      this.sceneCamera.setProvider(this.currentPlayer);
      this.sceneCamera.setMode(2);
      this.treeLayout.updateNearbyTrees(this.currentPlayer.getBallPosition());
      this.scene.updateTrees(this.currentPlayer.getBallPosition());
      this.reset(20);
   }

   void showPauseMenu() {
      // Skipping this while already paused keeps the saved state from being overwritten with state
      // 18.
      if (this.isNotValue(18)) {
         this.save();
         this.reset(18);
      }

   }

   private void drawPanel() {
      this.panelSprite.paint(GameScreen.getGraphics());
   }

   /**
    * Power is cut on surface 2 by club type and on surface 0 to 0.5 or 0.7, and left unchanged
    * elsewhere. For example, 0.8 in a bunker with club 1 becomes 0.16, and in rough with club 3
    * becomes 0.56.
    */
   private float applyClubFactor(float power) {
      int clubType = this.getClubType();
      int surface = this.getSurfaceType();
      float factor;
      if (surface == 2) {
         switch(clubType) {
         case 1:
            factor = 0.19999999F;
            break;
         case 2:
         case 5:
            factor = 0.39999998F;
            break;
         case 3:
            factor = 0.6F;
            break;
         case 4:
         default:
            factor = 1.0F;
         }

         power *= factor;
      } else if (surface == 0) {
         switch(clubType) {
         case 1:
            power *= 0.5F;
            break;
         default:
            power *= 0.7F;
         }
      }

      return power;
   }

   /**
    * Every state change also clears the Strings format cache.
    */
   public void reset(int stateId) {
      super.reset(stateId);
      Strings.clearFormatCache();
   }

   /**
    * Commits the physics ball as the player's position, but only while the ball-stopped state (6)
    * is showing.
    */
   public void settleBall() {
      if (this.isValue(6)) {
         this.currentPlayer.setSavedPosition(this.physics.getPosition());
         this.currentPlayer.restoreBallPosition();
      }

   }
}
