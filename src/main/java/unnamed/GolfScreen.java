/*
 * Runs one golf round as a frame-driven state machine on top of Widget. The constructor builds a
 * Course from the options and loads the first hole, then either resumes a saved round or places
 * every ball on the tee. Each call to update dispatches on the numeric state id, draws the world
 * through CameraView and steps the Swing physics while a ball is in the air, then draws the HUD
 * overlay, paces the frame and watches for the exit key. loadHole rebuilds the per-hole objects
 * that most methods read (camera, lie map, swing, shot state, aim), and chooseNextPlayer picks
 * whose turn it is and moves to state 20. The shared actionDone flag is set when a press is
 * handled and cleared only when no key is down, so one held press triggers at most one action.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import baselib.vecmath.Rect;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Transform;

public final class GolfScreen extends Widget implements Listener {
	/**
	 * Set at launch to the club distance times swing power times 0.8; updateShotPlan compares the
	 * ball's sideways travel with fractions of it to choose modes 10 and 14.
	 */
	private float carryDistance;
	/**
	 * Starts true, so a key already held when the screen opens does nothing until every key has
	 * been released.
	 */
	private boolean actionDone = true;
	/**
	 * Set by updateShotPlan whenever it changes the shot mode; the next in-flight frame then
	 * resets swing.lastUpdateTime and clears this flag.
	 */
	private boolean swingJustStarted = false;
	private Sprite panel;
	/**
	 * Bounds of the centred panel sprite, passed to the scoreboard so it paints inside the panel.
	 */
	private Rect panelBounds;
	/**
	 * Latches that persist across frames of one shot. updateShotPlan clears both once the swing
	 * stops moving.
	 */
	private boolean wasOnGreen;
	private boolean wasNearHole;
	private ClubSelector clubs;
	private Swing swing;
	/**
	 * Player whose turn it is. loadHole resets it to player 1, and chooseNextPlayer reassigns it.
	 */
	private CourseData currentPlayer;
	private Course course;
	private CameraView camera;
	private ShotState shotState;
	private LieMap lieMap;
	private Wind layout;
	private BallController ball;
	private Hud hud;
	private AimController aim;
	/**
	 * Reused across holes while its courseId matches course.courseNum, and shared with
	 * course.courseInfo.
	 */
	private CourseData2 courseInfo;
	/**
	 * Five medal images at indices 0 to 4, indexed by the value course.findScore returns.
	 */
	private Vector medalImages;
	private Scoreboard scoreboard;
	public GolfScreen(Hashtable options) {
		// drawOverlay draws only while updating is true; stopUpdates and several states clear it.
		updating = true;
		course = new Course(options);
		// A failed load is reported, then the screen goes to state 19 without building the HUD or
		// the hole, so it draws no HUD either.
		if (course.loadFailed) {
			course.menuManager.recordScores(null);
		}
		if (course.loadFailed) {
			updating = false;
			setState(19);
			return;
		}
		// These are built only when the course loaded, so every later state may assume they exist.
		hud = new Hud();
		ball = new BallController();
		clubs = new ClubSelector();
		scoreboard = new Scoreboard();
		// This must run before resume or placeBalls, because both read the camera, swing and shot
		// state that loadHole creates.
		loadHole();
		panel = new Sprite(Renderer.loadImage("/gamegui/GUI_Panel.png"));
		Renderer.centerSprite(panel);
		panelBounds = new Rect(
			panel.getX(), panel.getY(),
			panel.getWidth(), panel.getHeight());
		CreditsScreen.setTextColor(16777215);
		medalImages = new Vector();
		// File names count from medal1 to medal5, so the file number is always the vector index
		// plus one.
		for (int i = 0 ; i < 5 ; i++) {
			medalImages.addElement(
				Renderer.loadImage("/gamegui/medal" + (i + 1) + ".png"));
		}
		if (course.resumed) {
			resumeSavedRound();
			return;
		}
		else {
			// nextTurn ends in state 20; the two calls after it override that, so a new round
			// opens on the tee screen (state 10) in shot mode 5.
			course.placeBalls(camera.getTeePosition());
			nextTurn();
			shotState.setMode(5);
			setState(10);
			return;
		}
	}
	private void resumeSavedRound() {
		// If the round is not over, players without a stroke on the current hole are finished
		// at the camera position, and the turn passes to the next player.
		if (course.tryFinishRound(false) == false) {
			// A stored wind strength of 0 leaves the wind that CourseData2 chose in place.
			if (course.windStrength != 0) {
				courseInfo.windStrength = course.windStrength;
				courseInfo.windDirection = new UnitVector(course.wind);
			}
			shotState.setMode(5);
			updating = false;
			final Enumeration e = course.players.elements();
			final int hole = course.currentHole;
			while (e.hasMoreElements()) {
				final CourseData player = (CourseData) e.nextElement();
				// A stroke count of 0 means this player has not started the hole.
				if (player.getStrokes(hole) == 0) {
					// Player has not finished yet
					player.setBallPosition(camera.getTeePosition());
					player.setAimToBall();
				}
			}
			// Picks the unfinished player furthest from the hole, as in a normal turn change, and
			// leaves the screen in state 20.
			chooseNextPlayer(false);
			return;
		}
		// The round is already over, so go straight to the leaderboard state.
		shotState.setMode(5);
		updating = false;
		setState(15);
	}
	public final void onInput() {
		hud.reset();
	}
	/**
	 * Returns 1 on every frame except in state 19, where it returns 2 to the caller.
	 */
	public final int update() {
		final long t0 = System.currentTimeMillis();
		CreditsScreen.setTextColor(16777215);
		int nextInputState = 1;
		final GolfScreen self = this;
		switch (self.getStateId()) {
			case 1: {
				// Aiming
				final GolfScreen gs = self;
				final BallController ball = gs.ball;
				ball.reset();
				ball.enter(1);
				final ShotState state = gs.shotState;
				// Mode 1 is the bird's-eye view and modes 8 and 15 are plan views, matching the
				// overlay icons; in these modes fire returns to the player view instead of
				// starting a shot.
				final int stage = state.getMode();
				final boolean birdsEye = stage == 1;
				final boolean planView = stage == 8 || stage == 15;
				gs.currentPlayer.enter(1);
				final Vector3 ballPos = gs.currentPlayer.getAimPosition();
				gs.camera.setBallPosition(ballPos);
				gs.aim.update(ballPos, gs.getTargetDistance());
				gs.camera.moveBall(
						gs.currentPlayer.getBallPosition(),
						gs.currentPlayer.getCurrentSwingValue());
				gs.updateShotPlan();
				gs.drawWorld();
				// The swing meter advances only in the player view.
				if (birdsEye == false && planView == false) {
					gs.ball.update(gs.currentPlayer,
						gs.isBallOnGreen(),
						gs.getClubDistance(), gs.getClubType() == 5,
						gs.getBallDistance());
				}
				gs.clubs.update(gs.isBallOnTee());
				final int shownStage = state.getMode();
				// The non-short-circuit & evaluates all three tests. The name is shown for the
				// first 5 seconds of the state in multiplayer, at y 148 in mode 13 and at y 103 in
				// mode 2.
				if ((gs.course.getPlayerCount() > 1) &
					(gs.getElapsedTime() < 5000L) &
					(shownStage == 13 ||
					 shownStage == 2)
				) {
					final int y = (shownStage == 13) ? 148 : 103;
					CreditsScreen.drawCentered(
						y, CreditsScreen.truncate(
						gs.currentPlayer.getName(), Renderer.getWidth()));
				}
				// A press was already handled; ignore input until all keys are released.
				if (gs.actionDone == true) {
					break;
				}
				if (Renderer.isFirePressed()) {
					if (birdsEye || planView) {
						state.setMode(2);
					}
					else {
						gs.ball.start();
						gs.setState(17);
					}
					gs.actionDone = true;
				}
				// Read after the fire handling, so a fire that just switched to mode 2 makes the
				// Game A toggle below start from mode 2.
				final int newStage = state.getMode();
				// Game A toggles the plan view: on the green between 15 and 13, otherwise between
				// 8 and 2.
				if (Renderer.isGameAPressed()) {
					if (gs.isBallOnGreen()) {
						if (newStage != 15) {
							state.setMode(15);
						}
						else {
							state.setMode(13);
						}
					}
					else {
						// Ball not on green
						if (newStage != 8) {
							state.setMode(8);
						}
						else {
							state.setMode(2);
						}
					}
					gs.actionDone = true;
				}
				// Game B toggles the bird's-eye view (mode 1) with the player view, which is mode
				// 13 on the green and mode 2 elsewhere.
				if (Renderer.isGameBPressed()) {
					if (newStage != 1) {
						state.setMode(1);
					}
					else {
						state.setMode(gs.isBallOnGreen() ?
							13 : 2);
					}
					gs.actionDone = true;
				}
				break;
			}
			// These states do no per-frame work here; the shared overlay, pacing and key handling
			// below still run.
			case 2:
			case 5:
			case 13:
			case 14:
			case 16: {
				break;
			}
			case 3: {
				// Ball in flight
				final GolfScreen inFlight = self;
				inFlight.updateShotPlan();
				inFlight.drawWorld();
				inFlight.ball.update(inFlight.currentPlayer,
					inFlight.isBallOnGreen(),
					inFlight.getClubDistance(), inFlight.getClubType() == 5,
					inFlight.getBallDistance());
				// When the ball controller reaches state 4, the lie scales its timing into
				// swing.slopeFactor: lie 0 by 1.3, lie 2 by 3 unless the club type is 4, lie 3 by
				// 0, others unchanged. For example, timing 0.5 on lie 0 gives 0.65.
				if (inFlight.ball.getStateId() == 4) {
					// Scale the swing power by the lie of the ball
					float power = inFlight.ball.timing;
					final int lie = inFlight.getLieType();
					final boolean isSandWedge =
						inFlight.getClubType() == 4;
					switch (lie) {
						case 0: {
							power *= 1.3f;
							break;
						}
						case 2: {
							power *= isSandWedge ? 1.0f : 3.0f;
							break;
						}
						case 3: {
							power *= 0.0f;
							break;
						}
						default: {
							power *= 1.0f;
							break;
						}
					}
					final Swing swing = inFlight.swing; 
					swing.slopeFactor = power;
					if (swing.tiltEnabled == false) {
						// The meter shrinks as power grows. Example: power 2 gives 1 - 2 * 0.15 =
						// 0.7. tiltEnabled limits this to one time per shot, so the scale is not
						// compounded on later frames.
						final float scale = 1.0f - MathUtil.abs(power) * 0.15f;
						swing.velocity.scale(scale);
					}
					swing.tiltEnabled = true;
				}
				if (inFlight.swingJustStarted == true) {
					inFlight.swing.lastUpdateTime = System.currentTimeMillis();
					inFlight.swingJustStarted = false;
				}
				final CameraView cam = inFlight.camera;
				cam.moveBall(inFlight.currentPlayer.getBallPosition(),
					inFlight.currentPlayer.getCurrentSwingValue());
				// The checks run in order and each may call setState, so the last one that matches
				// wins for this frame: rest (6), then stuck (7), hazard (11) and out of bounds
				// (12).
				if (inFlight.swing.step()) {
					cam.setBallPosition(inFlight.swing.getPosition());
				}
				else {
					inFlight.setState(6);
				}
				if (inFlight.swing.isStuck()) {
					SoundPlayer.playSound("cup");
					inFlight.setState(7);
				}
				if (inFlight.swing.isHazardHit()) {
					cam.updateWaterSplash(inFlight.swing.getPosition(), 
						inFlight.aim.getAngle(inFlight.currentPlayer.getBallPosition()));
					SoundPlayer.playSound("water");
					inFlight.setState(11);
				}
				if (inFlight.swing.outOfBounds) {
					inFlight.setState(12);
				}
				break;
			}
			case 6: {
				// Ball came to rest
				final GolfScreen holed = self;
				holed.drawWorld();
				holed.drawPanel();
				// The player's ball position still holds where the shot started, so this is the
				// length of the shot just played.
				final UnitVector dist =
					new UnitVector(holed.currentPlayer.getBallPosition());
				dist.subtract(holed.swing.getPosition());
				float distance = dist.length();
				int msg = 27;
				// Short distances use string 45 and are multiplied by 3. For example, 4.0 is shown
				// as 12.
				if (distance < 10.0F) {
					msg = 45;
					distance *= 3.0F;
				}
				CreditsScreen.drawLines(new String[]{
					Tables.formatInt(msg, MathUtil.round(distance))});
				// After 2 seconds the resting point becomes the ball position. A player far over
				// par in a multiplayer game goes to state 21 instead of taking another turn.
				if (holed.getElapsedTime() > 2000L) {
					// Set new ball position and advance turn
					holed.currentPlayer.setAimPosition(
							holed.swing.getPosition());
					holed.currentPlayer.setBallToAim();
					final int hole = holed.course.getCurrentHole();
					final int par = holed.courseInfo.getMeta(hole);
					if (holed.currentPlayer.isWayOver(hole, par) == true &&
						holed.course.isSinglePlayer() != true
					) {
						holed.setState(21);
						break;
					}
					holed.nextTurn();
				}
				break;
			}
			case 7: {
				// Ball holed
				final GolfScreen putt = self;
				putt.drawWorld();
				putt.drawPanel();
				final int hole = putt.course.getCurrentHole();
				final int score = putt.currentPlayer.getStrokes(hole);
				final String[] msg = new String[1];
				final int diff = score - putt.courseInfo.getMeta(hole);
				// Score 1 is tested first, so it takes string 36 whatever the par. Otherwise the
				// choice follows strokes minus par, so par 4 in 3 strokes gives diff -1 and string
				// 50; diffs outside -3 to 4 give string 51.
				msg[0] = score == 1 ? Tables.intToString(36)
					: diff == -3 ? Tables.intToString(47)
					: diff == -2 ? Tables.intToString(46)
					: diff == -1 ? Tables.intToString(50)
					: diff == 0 ? Tables.intToString(34)
					: diff == 1 ? Tables.intToString(49)
					: diff == 2 ? Tables.intToString(48)
					: diff == 3 ? Tables.intToString(29)
					: diff == 4 ? Tables.intToString(33)
					: Tables.intToString(51);
				CreditsScreen.drawLines(msg);
				// After 3 seconds the hole score is recorded. When every player is done, single
				// player goes to the leaderboard (15) and multiplayer goes to the scoreboard (8).
				if (putt.getElapsedTime() > 3000L) {
					final int hole2 = putt.course.getCurrentHole();
					putt.currentPlayer.recordScore(hole2,
						putt.courseInfo.getMeta(hole2));
					if (putt.course.allPlayersDone() == true) {
						putt.shotState.setMode(3);
						if (putt.course.isSinglePlayer() == true) {
							putt.course.tryFinishRound(true);
							putt.setState(15);
							break;
						}
						putt.course.tryFinishRound(true);
						putt.setState(8);
						break;
					}
					putt.nextTurn();
				}
				break;
			}
			case 8: {
				// Scoreboard
				final GolfScreen menu = self;
				menu.stopUpdates();
				menu.camera.setEnabled(false);
				menu.drawWorld();
				menu.drawPanel();
				menu.scoreboard.paint(menu.course.getPlayers(), menu.panelBounds);
				if (menu.actionDone == false &&
					Renderer.isFirePressed()
				) {
					// On a completed round fire opens the leaderboard; otherwise it advances to
					// the next hole below.
					if (menu.course.isRoundComplete()) {
						menu.shotState.setMode(5);
						menu.actionDone = true;
						menu.camera.setEnabled(false);
						menu.setState(15);
						break;
					}
					// The order matters: the hole number must be advanced before loadHole reads
					// it, and chooseNextPlayer(true) reads strokes on hole - 1.
					menu.course.currentHole++;
					menu.courseInfo.randomizeWind();
					// loadHole resets currentPlayer to player 1; chooseNextPlayer then picks the
					// real leader and sets state 20, which the setState(10) below overrides.
					menu.loadHole();
					menu.course.placeBalls(menu.camera.getTeePosition());
					menu.chooseNextPlayer(true);
					menu.shotState.setMode(5);
					menu.actionDone = true;
					menu.camera.setEnabled(false);
					menu.scoreboard.selected = 0;
					menu.setState(10);
					break;
				}
				break;
			}
			case 10: {
				// Tee area
				final GolfScreen tee = self;
				tee.stopUpdates();
				tee.camera.setEnabled(false);
				tee.drawWorld();
				tee.currentPlayer.setBallPosition(tee.camera.getTeePosition());
				tee.currentPlayer.setAimPosition(tee.camera.getTeePosition());
				// Indexed by courseNum - 1, so this state expects course number 1 or 2.
				final String[] texts = {
					Tables.intToString(38),
					Tables.intToString(37)};
				final String[] msg = {
					texts[tee.course.getCourseNum() - 1],
					Tables.formatInt(
						39,
						tee.course.getCurrentHole())};
				// The title is drawn in style 2, and style 1 is restored for the rest of the
				// frame.
				CreditsScreen.setStyle(2);
				CreditsScreen.resetOutlineColor();
				CreditsScreen.drawLines(msg);
				CreditsScreen.setStyle(1);
				// Fire switches to the player view, enables the camera and moves to the turn intro
				// (state 20).
				if (tee.actionDone == false &&
					Renderer.isFirePressed()) {
					tee.shotState.setMode(2);
					tee.actionDone = true;
					tee.camera.setEnabled(true);
					tee.setState(20);
					break;
				}
				break;
			}
			case 11: {
				self.showWaterMessage();
				break;
			}
			case 12: {
				self.showLostBallMessage();
				break;
			}
			case 15: {
				self.drawLeaderboard();
				break;
			}
			case 17: {
				self.updateBallFlight();
				break;
			}
			case 18: {
				self.saveAndExit();
				break;
			}
			case 19: {
				nextInputState = 2;
				break;
			}
			case 20: {
				self.showTurnIntro();
				break;
			}
			case 21: {
				self.showNextHolePrompt();
				break;
			}
			// Any state id not listed above is rejected with an exception.
			default: {
				throw new IllegalArgumentException("");
			}
		}
		// Runs for every state; drawOverlay itself skips state 10 and frames where updating is
		// false.
		drawOverlay();
		final long t1 = System.currentTimeMillis();
		// Frames target 40 ms and sleep for whatever is left, with at least 10 ms. For example, 25
		// ms of work sleeps 15 ms; 45 ms of work still sleeps 10.
		long lag = 40L - (t1 - t0); 
		if (lag > 0L) {
			Renderer.sleep(lag);
		}
		else {
			Renderer.sleep(10L);
		}
		Renderer.flushScreen();
		// The exit path is taken only when the pending key code is -7 and isActive also agrees; the
		// key is used up, so the exit runs once and later frames do not save again.
		if (Renderer.getPendingKey() == -7) {
			Renderer.setPendingKey(Integer.MAX_VALUE);
			if (isActive()) {
				pushState();
				setState(18);
			}
		}
		// This is the only place actionDone is cleared, so it stays set while any key is held.
		if (Renderer.noKeysPressed() == true) {
			actionDone = false;
		}
		Renderer.expirePendingKey();
		countEntry();
		return nextInputState;
	}
	private void showTurnIntro() {
		final Vector3 aim = currentPlayer.aimPosition; 
		camera.setBallPosition(aim);
		this.aim.update(aim, getTargetDistance(), false);
		updateShotPlan();
		camera.moveBall(currentPlayer.ballPosition, 0);
		drawWorld();
		drawPanel();
		final int hole = course.currentHole;
		final String stroke = Tables.formatInt(
			40, currentPlayer.getStrokes(hole) + 1);
		final String holeNumber = Tables.formatInt(
			39, hole);
		final String holePar = Tables.formatInt(
			41, courseInfo.getMeta(hole));
		// Names longer than 10 characters are cut to their first 10.
		final String p = currentPlayer.name.length() > 10 ? 
			currentPlayer.name.substring(0, 10) :
			currentPlayer.name;
		final String[] scoreText = {
			p	, "", stroke, "", holeNumber, holePar};
		final String[] scoreTextFinal = {stroke, "", holeNumber, holePar};
		// Single player drops the name and its spacer line.
		CreditsScreen.drawLines(
				course.isSinglePlayer()
				? scoreTextFinal
				: scoreText);
		if (actionDone == false &&
			Renderer.isFirePressed()
		) {
			actionDone = true;
			beginAiming();
		}
	}
	public final void beginAiming() {
		camera.setEnabled(true);
		setState(1);
	}
	public final void selectClub(int direction) {
		clubs.move(direction, isBallOnTee());
	}
	/**
	 * Nonzero input adds to yawSpeed, and zero stops it at once. Speed is clamped to ±2 per call
	 * and yaw to ±60; for example, three calls with 1.0 give speeds 1, 2, 2 and yaw 1, 3, 5.
	 */
	public final void adjustAim(float direction) {
		if (this.aim != null) {
			if (direction != 0.0F) {
				aim.yawSpeed += direction;
			}
			else {
				aim.yawSpeed = 0.0F;
			}
			aim.yawSpeed = MathUtil.clamp(aim.yawSpeed, -2.0F, 2.0F);
			aim.yaw += aim.yawSpeed;
			aim.yaw = MathUtil.clamp(aim.yaw, -60.0F, 60.0F);
		}
	}
	/**
	 * Turns the aim toward a touched screen point by comparing it with the on-screen line from the
	 * ball to the aim point. It returns 1 when the aim turns by +step and -1 otherwise; a point
	 * exactly on the line also gives -1.
	 */
	public final int turnTowards(int x, int y, float step) {
		final Vector3 target = getAimPoint();
		final Vector3 ballPos = currentPlayer.ballPosition;
		final int[] ballScreen = camera.toScreen(ballPos);
		final int[] targetScreen = camera.toScreen(target);
		// Sign of the cross product tells on which side of the aim line the point lies
		final float side = MathUtil.angleAboutZ(
			new UnitVector(targetScreen[0] - ballScreen[0], targetScreen[1] - ballScreen[1], 0.0F),
			new UnitVector(x - ballScreen[0], y - ballScreen[1], 0.0F));
		adjustAim(side > 0.0F ? step : -step);
		if (side > 0.0F) {
			return 1;
		}
		return -1;
	}
	/**
	 * Handles state 17 each frame: it keeps the meter and aim updated until the player's swing
	 * finishes, then launches the ball once and switches to state 3.
	 */
	private void updateBallFlight() {
		updateShotPlan();
		drawWorld();
		ball.update(currentPlayer,
			isBallOnGreen(),
			getClubDistance(), getClubType() == 5,
			getBallDistance());
		if (ball.isState(2)) {
			clubs.update(isBallOnTee());
		}
		camera.moveBall(currentPlayer.ballPosition,
			currentPlayer.getCurrentSwingValue());
		if (currentPlayer.stateId != 1 &&
			currentPlayer.currentSwing != null &&
			currentPlayer.currentSwing.finished
		) {
			UnitVector start = new UnitVector(currentPlayer.aimPosition);
			if (isInBunker() == true) {
				// Look over the bunker wall
				camera.updateBunkerBlast(currentPlayer.ballPosition, 
					aim.getAngle(currentPlayer.ballPosition));
			}
			final int hole = course.currentHole;
			final boolean isPutter = getClubType() == 5;
			// The meter position is floored at 0.05, so even a minimal press launches the ball.
			final float speed = ball.meterPosition > 0.05f ? ball.meterPosition : 0.05f;
			final int clubType = getClubType();
			final int lie = getLieType();
			float power;
			// Lie 2 (bunker) cuts power by club type and lie 0 (rough) cuts it by 0.5 or 0.7. For
			// example, meter 0.5 in rough with club 2 gives 0.35.
			if (lie == 2) {
				switch (clubType) {
					case 1:
						power = speed * 0.19999999f;
						break;
					case 2:
					case 5:
						power = speed * 0.39999998f;
						break;
					case 3:
						power = speed * 0.6f;
						break;
					default:
						power = speed;
						break;
				}
			}
			else if (lie == 0) {
				switch (clubType) {
					case 1:
						power = speed * 0.5f;
						break;
					default:
						power = speed * 0.7f;
						break;
				}
			}
			else {
				power = speed;
			}
			final float swingPower = power;
			final UnitVector direction = aim.getDirection(start, true);
			final float clubDistance = getClubDistance();
			final float margin = clubs.getClub(getLieType()).margin;
			final int windStrength = courseInfo.windStrength;
			final UnitVector windDirection = courseInfo.windDirection;
			final CourseData2 view = courseInfo;
			// Direction of the slope: (0, 0, -1) rotated by the slope angle
			final Transform transform = new Transform();
			transform.setIdentity();
			transform.postRotate(view.getSlopeAngle(hole), 0.0F, 1.0F, 0.0F);
			transform.postTranslate(0.0F, 0.0F, -1.0F);
			final float[] matrix = new float[16];
			transform.get(matrix);
			// The slope vector is normalised then scaled to length 0.2 and stored on courseInfo,
			// so the swing receives a fixed-size push along the slope.
			view.slopeNormal = Matrix4.toDirection(matrix);
			view.slopeNormal.normalize();
			view.slopeNormal.scale(0.2F);
			swing.launch(
				start, direction,
				clubDistance,
				swingPower,
				margin,
				windStrength,
				windDirection,
				view.slopeNormal,
				isBallOnGreen() ? true : isPutter);
			// The stroke is counted at launch, so a ball lost to a hazard has already cost this
			// stroke before the penalty.
			currentPlayer.addStroke(course.currentHole);
			setState(3);
			aim.yaw = 0.0F;
			aim.scene.setAimArrowVisible(false);
			final UnitVector dist = new UnitVector();
			dist.setDifference(
				currentPlayer.ballPosition, getAimPoint());
			// The aim point lies exactly the club distance from the ball, so this is the club
			// distance times power times 0.8. For example, 200 at power 0.5 gives 80, which is a
			// medium carry but not a long one.
			carryDistance = dist.length()* swingPower * 0.8f;
		}
		else {
			final Vector3 aim = new UnitVector(currentPlayer.aimPosition);
			this.aim.update(
				aim, getTargetDistance(), true);
		}
	}
	public final void moveMenuSelection(boolean next) {
		final Scoreboard board = scoreboard;
		final int count = course.players.size();
		if (next) {
			board.selected++;
		}
		else {
			board.selected--;
		}
		// Keeps the selection between 0 and the last player index.
		board.selected = MathUtil.clamp(board.selected, 0, count - 1);
	}
	/**
	 * Cycles the view to the right as 1, then 2 or 13, then 8 or 15, and back to 1; the left
	 * direction runs the reverse way. The on-green choice picks 13 and 15. Any other mode, or a
	 * deltaX of 0, falls back to mode 2.
	 */
	public final void changeShotType(int deltaX) {
		int newStage = 2;
		final int stage = shotState.mode;
		if (deltaX > 0) {
			// Move to the right
			switch (stage) {
				case 1: {
					newStage = isBallOnGreen() ?
						13 : 2;
					break;
				}
				case 2:
				case 13: {
					newStage = isBallOnGreen() ?
						15 : 8;
					break;
				}
				case 8:
				case 15: {
					newStage = 1;
					break;
				}
				default:
					break;
			}
		}
		else if (deltaX < 0) {
			// Move left
			switch (stage) {
				case 1: {
					newStage = isBallOnGreen() ?
						15 : 8;
					break;
				}
				case 2:
				case 13: {
					newStage = 1;
					break;
				}
				case 8:
				case 15: {
					newStage = isBallOnGreen() ?
						13 : 2;
					break;
				}
				default:
					break;
			}
		}
		shotState.setMode(newStage);
	}
	/**
	 * Only in the resting state 6 does this commit the resting point as the new ball position,
	 * which case 6 would otherwise do after its 2-second wait.
	 */
	public final void storeState() {
		if (isState(6)) {
			currentPlayer.setAimPosition(swing.position);
			currentPlayer.setBallToAim();
		}
	}
	/**
	 * Any stage other than the three view stages (1, 8, 15) counts as the player's view.
	 */
	public final boolean isPlayerView() {
		final int stage = shotState.mode;
		if (stage != 1 &&
			stage != 8 &&
			stage != 15
		) {
			return true;
		}
		return false;
	}
	/**
	 * Advances the ball controller one step per press: state 1 starts the meter in the player view
	 * or returns to mode 2 from another view, state 2 strikes, and state 3 releases. Each of these
	 * steps flashes HUD area 3.
	 */
	public final void updateBall() {
		final int mode = ball.stateId;
		switch (mode) {
			case 1: {
				if (isPlayerView() == true) {
					ball.start();
					setState(17);
				}
				else {
					shotState.setMode(2);
				}
				actionDone = true;
				setHudState(3);
				break;
			}
			case 2: {
				ball.onStrike(currentPlayer,
					isBallOnGreen(),
					getClubType() == 5);
				setHudState(3);
				break;
			}
			case 3: {
				ball.release();
				setHudState(3);
				break;
			}
			default:
				break;
		}
		currentPlayer.getCurrentSwingValue();
	}
	/**
	 * Restarts the flash animation for an area from frame 0; drawOverlay steps it every 50 ms.
	 */
	public final void setHudState(int state) {
		hud.flashArea = state;
		hud.timestamp = System.currentTimeMillis();
		hud.frame = 0;
		hud.arrowSprite.setFrame(0);
	}
	/**
	 * Measures from the aim position, not the ball position, to the hole.
	 */
	private float getBallDistance() {
		final UnitVector start = new UnitVector(currentPlayer.aimPosition);
		final UnitVector end = new UnitVector(camera.getHolePosition());
		end.subtract(start);
		return end.length();
	}
	/**
	 * Measures from the simulated ball to the hole, so it tracks the ball in flight.
	 */
	private float getTargetDistance() {
		final UnitVector start = new UnitVector(swing.position);
		final UnitVector end = new UnitVector(camera.getHolePosition());
		end.subtract(start);
		return end.length();
	}
	/**
	 * Horizontal distance only: both y values are zeroed before the difference is taken.
	 */
	private float getSideDistance() {
		final UnitVector start = new UnitVector(currentPlayer.ballPosition);
		final UnitVector end = new UnitVector(swing.position);
		start.y = 0.0F;
		end.y = 0.0F;
		end.subtract(start);
		return end.length();
	}
	private boolean isBallOnGreen() {
		// Lie 3 is the green, matching the terrain icons in drawOverlay.
		if (getLieType() == 3) {
			return true;
		}
		return false;
	}
	private boolean isTargetOnGreen() {
		if (lieMap.getTerrainAt(swing.position) == 3) {
			return true;
		}
		return false;
	}
	private int getLieType() {
		return lieMap.getTerrainAt(currentPlayer.ballPosition);
	}
	private boolean isInBunker() {
		if (getLieType() == 2) {
			return true;
		}
		return false;
	}
	private void nextTurn() {
		chooseNextPlayer(false);
	}
	/**
	 * Resets the swing flags, picks the player, then aims the camera and clubs at that player's
	 * ball and enters state 20.
	 */
	private void chooseNextPlayer(boolean newHole) {
		swing.clearFlags();
		float maxDistance = -1E08F;
		final int hole = course.currentHole;
		if (newHole) {
			// A new hole is led by the fewest strokes on the previous hole. Ties keep the earliest
			// player, because the comparison is strict. This uses hole - 1, so it assumes
			// currentHole has already been advanced.
			if (currentPlayer.countPlayed() != 0) {
				// Pick the player with the fewest strokes on the previous hole
				CourseData best = null;
				int minStrokes = Integer.MAX_VALUE;
				for (int i = 0 ; i < course.players.size() ; i++) {
					// Player numbers passed to getPlayer start at 1, so index i maps to player i +
					// 1.
					currentPlayer = course.getPlayer(i + 1);
					final int strokes = currentPlayer.getStrokes(hole - 1);
					if (strokes < minStrokes) {
						best = currentPlayer;
						minStrokes = strokes;
					}
				}
				currentPlayer = best != null ? best : currentPlayer;
			}
			else {
				// Continue with first player
				currentPlayer = course.getPlayer(1);
			}
		}
		else {
			// Assign furthest away
			CourseData furthest = null;
			for (int i = 0 ; i < course.players.size() ; i++) {
				// currentPlayer is reassigned on each pass because getBallDistance reads it. The
				// strict comparison keeps the earliest player on equal distances, and if every
				// player has finished the hole the last one stays selected.
				currentPlayer = course.getPlayer(i + 1);
				final float distance = getBallDistance();
				if (currentPlayer.isPlayed(hole) == false &&
					distance > maxDistance) {
					furthest = currentPlayer;
					maxDistance = distance;
				}
			}
			currentPlayer = furthest != null ? furthest : currentPlayer;
		}
		Debug.trace();
		final float distance = getBallDistance();
		clubs.selectForDistance(distance,
			isBallOnGreen(), isInBunker(), isBallOnTee());
		camera.setBallPosition(currentPlayer.aimPosition);
		camera.moveBall(currentPlayer.ballPosition, 0);
		// Copying the ball position into the swing makes the target distance start from the ball
		// for the new turn.
		swing.position.copyFrom(currentPlayer.ballPosition);
		shotState.player = currentPlayer;
		shotState.setMode(2);
		layout.filterTrees(currentPlayer.ballPosition);
		camera.updateTreeVisibility(currentPlayer.ballPosition);
		// Show player info on turn change
		setState(20);
	}
	private void drawPanel() {
		panel.paint(Renderer.getGraphics());
	}
	/**
	 * Chooses the camera mode during play. The three view modes 1, 8 and 15 are never overridden
	 * here. Tests run in order and later matches override earlier ones. For example, a flying ball
	 * with a carry of 200 and a sideways distance of 140 passes the one-third test (mode 10) and
	 * then the two-thirds test at 133, giving mode 14.
	 */
	private void updateShotPlan() {
		final int stage = shotState.mode;
		if (stage == 1 ||
			stage == 8 ||
			stage == 15
		) {
			return;
		}
		final float ballDistance = getTargetDistance();
		final float myDistance = getBallDistance();
		int newStage = -1;
		final boolean targetOnGreen = isTargetOnGreen();
		final boolean flying = swing.moving;
		final boolean close = swing.position.y < 10.0F;
		if (!wasOnGreen && targetOnGreen) {
			wasOnGreen = true;
		}
		if (ballDistance > 15.0F &&
			targetOnGreen == false && wasOnGreen == false
		) {
			newStage = 2;
		}
		final boolean mediumCarry = carryDistance > 40.0F;
		final boolean longCarry = carryDistance > 150.0F;
		if (flying && targetOnGreen == false) {
			if (mediumCarry &&
					getSideDistance() > carryDistance / 2.0F) {
				newStage = 10;
			}
			if (longCarry &&
				getSideDistance() > carryDistance / 3.0F) {
				newStage = 10;	
			}
			if (longCarry &&
				getSideDistance() > carryDistance * 2.0F / 3.0F) {
				newStage = 14;	
			}
		}
		if (targetOnGreen && isBallOnGreen()) {
			newStage = 13;
		}
		// The ball counts as near the hole only when within 3 of it, low, in flight and more than
		// 2 from the shot's start point. Once it is more than 3 away again during the same flight,
		// mode 16 is chosen.
		if (ballDistance < 3.0F &&
			flying == true &&
			close &&
			myDistance > 2.0F
		) {
			newStage = 11;
			if (!wasNearHole) {
				wasNearHole = true;
			}
		}
		if (ballDistance > 3.0F &&
			wasNearHole && flying
		) {
			newStage = 16;
		}
		if (flying == false) {
			// Shot finished; reset the flags
			wasNearHole = false;
			wasOnGreen = false;
		}
		// The mode is set only when it actually changes, so swingJustStarted fires once per
		// change.
		if (newStage != -1 && shotState.mode != newStage) {
			shotState.setMode(newStage);
			swingJustStarted = true;
		}
	}
	/**
	 * Adds one penalty stroke and replays from where the failed shot started, since the ball
	 * position is moved only when a ball comes to rest. A player far over par in multiplayer goes
	 * to state 21 instead.
	 */
	private void takePenaltyStroke() {
		final int hole = course.currentHole;
		final int par = courseInfo.getMeta(hole);
		swing.clearFlags();
		currentPlayer.addStroke(course.currentHole);
		if (currentPlayer.isWayOver(hole, par) == true &&
			course.isSinglePlayer() != true
		) {
			setState(21);
			return;
		}
		shotState.setMode(2);
		currentPlayer.setAimToBall();
		setState(1);
	}
	/**
	 * Non-putter clubs return their fixed distance. The putter (category 5) picks a band from the
	 * distance to the hole; for example, 7.0 falls under 10 and gives 15, and anything 30 or more
	 * gives 50.
	 */
	private float getClubDistance() {
		final ClubInfo club = clubs.getClub(getLieType());
		final float distance = getBallDistance();
		if (club.category != 5) {
			return club.distance;
		}
		if (distance < 3.0F) {
			return 5.0F;
		}
		if (distance < 5.0F) {
			return 10.0F;
		}
		if (distance < 10.0F) {
			return 15.0F;
		}
		if (distance < 20.0F) {
			return 25.0F;
		}
		if (distance < 25.0F) {
			return 30.0F;
		}
		if (distance < 30.0F) {
			return 40.0F;
		}
		return 50.0F;
	}
	private int getClubType() {
		return clubs.getClub(getLieType()).category;
	}
	public final Course getSaveGame() {
		return course;
	}
	private void stopUpdates() {
		updating = false;
	}
	/**
	 * The point along the aim direction at exactly the club distance from the ball.
	 */
	private Vector3 getAimPoint() {
		final UnitVector p = new UnitVector(currentPlayer.ballPosition);
		final UnitVector r = aim.getDirection(p, true);
		r.normalize();
		r.scale(getClubDistance());
		r.add(p);
		return r;
	}
	private boolean isBallOnTee() {
		final UnitVector dist = new UnitVector();
		dist.setDifference(currentPlayer.ballPosition, camera.getTeePosition());
		// The ball counts as on the tee only within 0.5 of the tee position.
		if (dist.length() < 0.5F) {
			return true;
		}
		return false;
	}
	public final void requestExit() {
		setState(19);
	}
	private void drawLeaderboard() {
		// On the first frame of this state the course is marked ready and the round is finished.
		if (isFirstEntry()) {
			course.ready = true;
			course.tryFinishRound(true);
		}
		this.updating = false;
		camera.setEnabled(false);
		drawWorld();
		currentPlayer.setBallPosition(camera.getTeePosition());
		currentPlayer.setAimPosition(camera.getTeePosition());
		drawPanel();
		CreditsScreen.setTextColor(16777215);
		final int gap = 4;
		final int lineHeight = CreditsScreen.getLineHeight() + gap;
		// Center text vertically
		final int yTop = Renderer.getHeight() -
			(course.isSinglePlayer() ? 3 : (course.players.size() + 2)) * lineHeight >> 1;
		CreditsScreen.drawCentered(yTop, Tables.intToString(11));
		// The first row sits two lines below the title.
		int y = yTop + (lineHeight << 1);
		if (course.isSinglePlayer() == true) {
			final String hole = 
				Tables.formatInt(39, course.currentHole);
			if (Tables.rightToLeft == true) {
				// Draw scores on their respective sides
				CreditsScreen.drawRightAligned(
					Renderer.getWidth() - 30, y, hole);
				CreditsScreen.drawText(30, y,
					currentPlayer.getTotalScoreText());
			}
			else {
				CreditsScreen.drawText(30, y, hole);
				CreditsScreen.drawRightAligned(
					Renderer.getWidth() - 30, y,
					currentPlayer.getTotalScoreText());
			}
		}
		else {
			// Ranking
			// The ranking is built once and cached in course.ranking. Later frames reuse it
			// until something else clears it.
			if (course.ranking == null) {
				// Scores have yet to be sorted
				final long[] keys = new long[course.players.size()];
				for (int i = 0 ; i < course.players.size() ; i++) {
					final CourseData player = (CourseData) course.players.elementAt(i);
					int score = 0;
					// Only holes flagged as played are summed.
					for (int j = 0 ; j < player.scores.length ; j++) {
						if (player.played[j] == true)
						score += player.scores[j];
					}
					// Keep the player index in the low bits for sorting
					keys[i] = score + 1000 << 16 | i;
				}
				Sorter.sort(keys);
				course.ranking = new Vector();
				for (int i = 0 ; i < keys.length ; i++) {
					final int index = (int) keys[i] & 0xFFFF;
					course.ranking.addElement(course.players.elementAt(index));
				}
			}
			final Vector players = course.ranking;
			final int medalGap = 5;
			for (int i = 0 ; i < players.size() ; i++) {
				final CourseData player = (CourseData) players.elementAt(i);
				final int width = Renderer.getWidth() - 100;
				String str = CreditsScreen.truncate(player.name, width);
				CreditsScreen.setTextColor(16777215);
				final int medalWidth =
					((Image) medalImages.elementAt(0)).getWidth() + medalGap;
				// A return of -1 means no medal; otherwise the value indexes medalImages.
				final int medal = this.course.findScore(
					player.name, player.getTotalStrokes());
				// Right-to-left text mirrors the row: the name goes right, the score left of
				// centre, and the medal at the left edge.
				if (Tables.rightToLeft == true) {
					if (medal != -1) {
						Renderer.drawImage(
							(Image) medalImages.elementAt(medal), 30, y + 3);
					}
					CreditsScreen.drawRightAligned(Renderer.getWidth() - 30, y, str);
					CreditsScreen.drawText(
						medalWidth + 30, y, player.getTotalScoreText());
				}
				else {
					if (medal != -1) {
						final Image image =
							(Image) medalImages.elementAt(medal);
						Renderer.drawImage(
							image, Renderer.getWidth() - 30 - image.getWidth(),
							y + 3);
					}
					CreditsScreen.drawText(30, y, str);
					CreditsScreen.drawRightAligned(
						Renderer.getWidth() - 30 - medalWidth, y, player.getTotalScoreText());
				}
				y += lineHeight; // One line down
			}
		}
		if (actionDone == false &&
			Renderer.isFirePressed()) {
			setState(19);
			actionDone = true;
		}
	}
	private void showWaterMessage() {
		drawWorld();
		// The message and fire handling wait 2 seconds so the splash can play first.
		if (getElapsedTime() > 2000L) {
			drawPanel();
			CreditsScreen.drawLines(
				new String[] {
					Tables.intToString(30),
					Tables.intToString(28)});
			if (Renderer.isFirePressed() && actionDone == false) {
				actionDone = true;
				takePenaltyStroke();
			}
		}
	}
	private void showLostBallMessage() {
		drawWorld();
		drawPanel();
		CreditsScreen.drawLines(new String[]{
			Tables.intToString(30),
			Tables.intToString(35)});
		if (Renderer.isFirePressed() && actionDone == false) {
			actionDone = true;
			takePenaltyStroke();
		}
	}
	private void saveAndExit() {
		try {
			// Saves only when the round is not over or the course is not yet ready. A failed
			// save is printed and the screen still exits.
			if (course.tryFinishRound(false) == false || 
				course.ready == false
			) {
				course.save();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		setState(19);
	}
	/**
	 * Every state change clears the keyed text cache in Tables.
	 */
	public final void setState(int state) {
		super.enter(state);
		Tables.clearKeyedCache();
	}
	private void showNextHolePrompt() {
		// The score is recorded once, on the first frame of state 21, not on every redraw.
		if (this.isFirstEntry()) {
			int hole = course.currentHole;
			currentPlayer.recordScore(hole, courseInfo.getMeta(hole));
		}
		camera.setEnabled(false);
		drawWorld();
		drawPanel();
		CreditsScreen.drawLines(new String[] {
			Tables.intToString(31)
		});
		if (actionDone == false &&
			Renderer.isFirePressed()
		) {
			advanceTurn();
			actionDone = true;
		}
	}
	/**
	 * Ends the hole on the scoreboard when everyone is done; otherwise picks the next furthest
	 * player.
	 */
	public final void advanceTurn() {
		if (course.allPlayersDone() == true) {
			shotState.setMode(3);
			setState(8);
			return;
		}
		chooseNextPlayer(false);
	}
	private void loadHole() {
		// Release the previous hole before loading the next one
		shotState = null;
		swing = null;
		layout = null;
		lieMap = null;
		camera = null;
		aim = null;
		System.gc();
		Assets.start();
		final int courseIndex = course.courseNum;
		final int hole = course.currentHole;
		if (courseInfo == null || courseInfo.courseId != courseIndex) {
			courseInfo = new CourseData2(courseIndex);
			course.courseInfo = courseInfo;
		}
		camera = new CameraView(courseIndex, hole);
		lieMap = new LieMap(courseIndex, hole);
		layout = new Wind(camera.getObjects());
		swing = new Swing(layout, lieMap);
		// Every new hole starts with player 1 as current until chooseNextPlayer runs.
		currentPlayer = course.getPlayer(1);
		shotState = new ShotState(camera, currentPlayer, swing);
		aim = new AimController(camera);
		Assets.stop();
	}
	private void drawWorld() {
		Renderer.drawImage(camera.renderFrame(shotState, swing.moving, swing.hitHazard, getTargetDistance(), this), 0, 0);
		// The scene treats the ball as moving only while it is neither stuck nor in a hazard.
		final boolean moving = !swing.stuck & !swing.hitHazard;
		camera.updateScene(shotState, currentPlayer.ballPosition, getAimPoint(), swing.position,
			getBallDistance(), isTargetOnGreen(), isBallOnGreen(), moving, swing.moving,
			getClubType() == 5, isState(1));
	}
	public final void drawOverlay() {
		// Nothing is drawn on the tee screen (state 10) or while updating is false.
		if (this.stateId != 10 && updating) {
			final ClubInfo club = clubs.getClub(getLieType());
			final int lie = lieMap.getTerrainAt(currentPlayer.ballPosition);
			final int hole = course.currentHole;
			final UnitVector aimDirection = (shotState.mode == 1 || shotState.mode == 15)
				? new UnitVector(0.0F, 0.0F, -1.0F)
				: aim.getDirection(currentPlayer.aimPosition, false);
			camera.updateWind(courseInfo.windDirection, aimDirection);
			camera.updateTiltArrow(currentPlayer.ballPosition, courseInfo.getSlopeAngle(hole));
			final float distance = getBallDistance();
			final int windStrength = courseInfo.windStrength;
			final String clubName = club.name;
			final int clubDistance = (int) club.distance;
			final Image clubImage = club.icon;
			final int stage = shotState.mode;
			final int screenState = this.stateId;
			// Advance the flashing highlight
			if (System.currentTimeMillis() - hud.timestamp > 50L) {
				hud.timestamp = System.currentTimeMillis();
				hud.frame++;
				// When the highlight animation runs out of frames the flash stops. flashArea 0
				// draws nothing.
				if (hud.frame >= hud.shadeImages.length) {
					hud.flashArea = 0;
				}
			}
			switch (hud.flashArea) {
				case 1:
					hud.drawShade(0, 288, 108, 32, Math.abs(hud.frame));
					break;
				case 2:
					hud.drawShade(153, 288, 87, 32, Math.abs(hud.frame));
					break;
				case 3:
					hud.drawShade(207, 84, 33, 155, Math.abs(hud.frame));
					break;
				case 4:
					hud.drawShade(92, 0, 51, 30, Math.abs(hud.frame));
					break;
				default:
					break;
			}
			// After 8 seconds in state 1 without a reset, the HUD enters a hint mode that pulses
			// the control areas and arrows. onInput calls hud.reset, and any state other than 1
			// also resets it.
			if (screenState == 1 && hud.paused) {
				if (System.currentTimeMillis() - hud.blinkTime > 100L) {
					hud.blinkTime = System.currentTimeMillis();
					hud.shadeOffset++;
					// shadeOffset runs from -(n - 1) up to n - 1, so its absolute value rises and
					// falls. With n = 4 the frames shown are 3, 2, 1, 0, 1, 2, 3.
					if (hud.shadeOffset >= hud.shadeImages.length) {
						hud.shadeOffset = -(hud.shadeImages.length - 1);
					}
					hud.arrowSprite.setFrame(Math.abs(hud.shadeOffset));
				}
				hud.drawShade(0, 288, 108, 32, Math.abs(hud.shadeOffset));
				hud.drawShade(153, 288, 87, 32, Math.abs(hud.shadeOffset));
				hud.drawShade(92, 0, 51, 30, Math.abs(hud.shadeOffset));
				if (stage != 1 && stage != 8 && stage != 15) {
					hud.drawShade(207, 84, 33, 155, Math.abs(hud.shadeOffset));
				}
				hud.arrowSprite.setTransform(0);
				hud.arrowSprite.setPosition(108 - hud.arrowSprite.getWidth(), 288);
				hud.arrowSprite.paint(Renderer.getGraphics());
				hud.arrowSprite.setPosition(143 - hud.arrowSprite.getWidth(), 0);
				hud.arrowSprite.paint(Renderer.getGraphics());
				hud.arrowSprite.setTransform(2);
				hud.arrowSprite.setPosition(0, 288);
				hud.arrowSprite.paint(Renderer.getGraphics());
				hud.arrowSprite.setPosition(92, 0);
				hud.arrowSprite.paint(Renderer.getGraphics());
			}
			else if (screenState == 1 && System.currentTimeMillis() - hud.lastTimeMillis > 8000L) {
				hud.paused = true;
			}
			else if (screenState != 1) {
				hud.reset();
			}
			CreditsScreen.setStyle(1);
			CreditsScreen.setTextColor(hud.color);
			float shownDistance = distance;
			int format = 43;
			// Distances under 10 switch to format 44 and are multiplied by 3, with a floor of 1.
			// The rounded value is zero-padded to three digits; for example, 2.4 becomes 7.2
			// before rounding, and a rounded 7 prints as 007.
			if (shownDistance < 10.0F) {
				format = 44;
				shownDistance *= 3.0F;
			}
			if (shownDistance < 1.0F) {
				shownDistance = 1.0F;
			}
			hud.distanceIcon.paint(Renderer.getGraphics());
			final int rounded = MathUtil.round(shownDistance);
			String text;
			if (rounded < 10) {
				text = "00" + rounded;
			}
			else if (rounded < 100) {
				text = "0" + rounded;
			}
			else {
				text = "" + rounded;
			}
			CreditsScreen.drawText(24, 4, Tables.formatKeyed(format, text));
			hud.windIcon.paint(Renderer.getGraphics());
			CreditsScreen.drawText(148, 4, Tables.formatInt(42, windStrength));
			hud.clubIcon.paint(Renderer.getGraphics());
			// The club named PUTT is shown without a distance.
			if (!clubName.equals("PUTT")) {
				CreditsScreen.drawText(50, 294, clubName + " " + clubDistance);
			}
			else {
				CreditsScreen.drawText(50, 294, clubName);
			}
			if (clubImage != null) {
				Renderer.drawImage(clubImage, 12, 288);
			}
			Sprite lieIcon;
			switch (lie) {
				case 0:
					lieIcon = (Sprite) hud.terrainSprites.get("rough");
					break;
				case 1:
					lieIcon = (Sprite) hud.terrainSprites.get("fairway");
					break;
				case 2:
					lieIcon = (Sprite) hud.terrainSprites.get("bunker");
					break;
				case 3:
					lieIcon = (Sprite) hud.terrainSprites.get("green");
					break;
				// Unknown lie values fall back to the fairway icon.
				default:
					lieIcon = (Sprite) hud.terrainSprites.get("fairway");
					Debug.trace();
					break;
			}
			lieIcon.paint(Renderer.getGraphics());
			Sprite viewIcon;
			switch (stage) {
				case 1:
					viewIcon = (Sprite) hud.viewSprites.get("birdseye");
					break;
				case 8:
				case 15:
					viewIcon = (Sprite) hud.viewSprites.get("shotplan");
					break;
				default:
					viewIcon = (Sprite) hud.viewSprites.get("player");
					break;
			}
			viewIcon.paint(Renderer.getGraphics());
			hud.pauseIcon.paint(Renderer.getGraphics());
			CreditsScreen.drawText(163, 293, Tables.intToString(3));
			camera.renderOverlay();
			return;
		}
	}
}
