/*
 * Builds a 3D golf hole with M3G and draws it in two passes. The constructor loads the background,
 * the cameras, the terrain meshes, the objects read from the hole's objects.bin, the effects and
 * the shot marker, and places each one in `courseGroup` (static scenery), in `foregroundGroup`
 * (items that change per frame) or in `overlayWorld` (the wind arrows). `renderFrame` redraws
 * `courseGroup` into the off-screen `frameImage` only when the camera reports a change or
 * `needsRender` is set. `renderGame` renders only `foregroundGroup` onto the screen on each call,
 * with clearing turned off so the existing screen contents stay underneath. The shared `layer`
 * counter is taken and advanced as appearances are created, so load order sets draw order, and
 * `flagPosition` must be read before the tilt arrow, the flag sprites and the shot marker are
 * placed.
 */
package quareza.game.full.scene;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import baselib.device.GameScreen;
import baselib.misc.RandomUtil;
import baselib.vecmath.MathUtil;
import baselib.vecmath.Point;
import baselib.vecmath.Tuple3;
import baselib.vecmath.Vector3;
import quareza.common.FaderEffect;
import quareza.game.full.logic.GolfGameLogic;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public class CourseScene {

	/**
	 * Both render passes draw this same world and toggle the enable flags of `courseGroup` and
	 * `foregroundGroup` to pick which half is drawn.
	 */
	private World mainWorld = new World();
	private Graphics3D graphics3D = Graphics3D.getInstance();

	private Camera camera = new Camera();

	/**
	 * Holds a parallel camera and the wind arrows; its background clears nothing, so `renderSky`
	 * draws over whatever is already on screen.
	 */
	private World overlayWorld = new World();

	/** organizadores **/
	Group courseGroup = new Group();
	/**
	 * Objects that are re-rendered on every `renderGame` call: ball, flag, aim and tilt arrows,
	 * effects and ring markers.
	 */
	Group foregroundGroup = new Group();
	Group terrainGroup = new Group();
	Group roughGroup = new Group();
	Group treeGroup = new Group();

	PlayerSprite shotMarker;
	
	Sprite3D ballSprite, ballShadowSprite;
	Sprite3D ballStaticSprite,ballStaticShadow;
	Sprite3D holeStaticSprite;

	Mesh windArrow;
	Mesh windArrowShade;
	
	Mesh holeMesh;
	Mesh aimArrow;
	Mesh aimArrowIdle;
	
	Sprite3D backgroundSprite;
	TreeLayer treePlacer;

	/**
	 * Static, so every instance and every appearance shares these two objects; `initMaterials`
	 * reconfigures them in each constructor.
	 */
	static PolygonMode polygonMode = new PolygonMode();
	static CompositingMode compositingMode = new CompositingMode();

	private Background background;

	private Mesh lumAdjustMesh;

	/**
	 * Starts at -62 and is read by each loader, most of which also increment it, so later-loaded
	 * objects get higher M3G layers and draw on top. M3G only accepts layers from -63 to 63.
	 */
	private int layer = -(64 - 2);
	/**
	 * Screen-sized cache of the scenery pass; the same image is returned on each `renderFrame`
	 * call.
	 */
	private Image frameImage;

	/** Posicao da bandeira **/
	private Tuple3 flagPosition;

	/** Posicao da tee box. **/
	private Tuple3 teePosition;

	Sprite3D flagSprite;
	private Sprite3D flagIndicatorSprite;
	private boolean dirty = false;

	/**
	 * Forces the first `renderFrame` to draw even if the camera is not dirty; it is cleared after
	 * every redraw.
	 */
	private boolean needsRender = true;
	private Hashtable resourceTable;
	/**
	 * When false, `renderGame` returns before advancing effects or flag sway.
	 */
	private boolean enabled = true;

	private Mesh tiltArrow;
	private SplashEffect waterSplash, bunkerBlast;
	private TrajectoryMarkers ringMarker;

	/**
	 * Advanced by 0.25 radians per `renderGame` call and never wrapped.
	 */
	private float swayPhase = 0;

	public CourseScene(int courseId, int holeId) {

		// Runs first because every appearance built below shares the two static modes it
		// configures.
		initMaterials();

		frameImage = Image.createImage(GameScreen.getWidth(),
				GameScreen.getHeight());

		// Order matters: `loadBackground` creates `background` and attaches both groups to
		// `mainWorld`, and `loadHole` sets the tee and flag positions that `initShotMarker` reads.
		// If an IOException occurs, the remaining steps are skipped and their fields stay null.
		try {
			loadBackground();
			setupCameras();
			loadHole(courseId, holeId);
			initShotMarker();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setupCameras() {
		// A vertical field of view of 60 degrees with a far plane at 4000; `updateBackground`
		// places the backdrop 800 units out, inside this range.
		float fovy = 60;

		float aspectRatio = (float) GameScreen.getWidth()
				/ (float) (GameScreen.getHeight());
		float zNear = 0.5f;
		float zFar = 4000;
		camera.setPerspective(fovy, aspectRatio, zNear, zFar);
		mainWorld.addChild(camera);
		mainWorld.setActiveCamera(camera);

		Camera overlayCamera = new Camera();
		// The parallel view height equals the screen height, so overlay coordinates are close to
		// pixel units; the wind arrows sit at z = -2, inside the 1 to 10 depth range.
		overlayCamera.setParallel(GameScreen.getHeight(), aspectRatio, 1.0f,
				10.0f);

		overlayWorld.addChild(overlayCamera);
		overlayWorld.setActiveCamera(overlayCamera);

		Background overlayBackground = new Background();
		// Neither buffer is cleared, so the overlay is composited over the existing screen image.
		overlayBackground.setColorClearEnable(false);
		overlayBackground.setDepthClearEnable(false);

		overlayWorld.setBackground(overlayBackground);

	}

	private void loadHole(int courseId, int holeId) {

		// Heap usage is printed before and after loading; any exception in the steps between is
		// caught and printed, so the constructor continues.
		GameScreen.printHeap();

		try {
			loadTerrain(courseGroup, courseId, holeId);
			loadLumAdjust(courseGroup);
			resourceTable = loadObjects(courseId, holeId);
			initEffects();
			initRingMarker();
		} catch (Exception e) {
			e.printStackTrace();
		}

		GameScreen.printHeap();
	}

	public Image renderFrame(SceneCamera sceneCamera, boolean ballMoving,
			boolean ballInWater, float flagDistance, GolfGameLogic logic) {

		// Clearing is re-enabled here because `renderGame` turns it off on the shared
		// `background`.
		background.setColorClearEnable(true);
		background.setDepthClearEnable(true);

		// `takeDirty` is evaluated first on every call, so the camera's flag is consumed even when
		// `needsRender` is already set. When neither holds, the previous `frameImage` is returned
		// untouched.
		if (sceneCamera.takeDirty() || needsRender) {

			boolean freeView = (sceneCamera.getMode() == 6);

			if (freeView) {
				updateTrees(sceneCamera.getPosition());
			}

			/** espera os tiles cairem **/
			for (int i = 0; i < 4 && !ballMoving && !ballInWater && !freeView; i++) {
				FaderEffect.drawTiles();
				logic.endRound();
				GameScreen.flushGraphics();
				GameScreen.sleep(40);
			}

			/** posiciona o background na direcao da camera **/
			updateBackground(sceneCamera);

			courseGroup.setRenderingEnable(true);
			foregroundGroup.setRenderingEnable(false);
			background.setColorClearEnable(true);

			background.setCrop(0, sceneCamera.getBackgroundCropY(), 104, 208);
			// The idle arrow is part of `courseGroup`, so its visibility is baked into the cached
			// frame: it is shown only when the ball is still and the flag is more than 1 unit
			// away.
			aimArrowIdle.setRenderingEnable(!ballMoving && flagDistance > 1.0f);

			Graphics g = frameImage.getGraphics();
			// The image is filled black before the 3D target is bound, so areas the render leaves
			// uncovered come out black.
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, frameImage.getWidth(), frameImage.getHeight());

			graphics3D.bindTarget(frameImage.getGraphics());

			if (sceneCamera.isActive()) {
				Tuple3 pos = sceneCamera.getPosition();
				// Keeps the 1400-scale luminance quad centred under the camera at ground height,
				// so it stays under the view as the camera moves.
				lumAdjustMesh.setTranslation(pos.x, 0, pos.z);
				lumAdjustMesh.setRenderingEnable(true);
			} else {
				lumAdjustMesh.setRenderingEnable(false);
			}

			shotMarker.setShadowEnabled(sceneCamera.isTracking());
			graphics3D.render(mainWorld);

			// Trees from `treePlacer` are drawn after the world, into the same bound target,
			// before it is released.
			treePlacer.render(graphics3D);

			graphics3D.releaseTarget();

			needsRender = false;

			// The overlay is only ever switched on here, never off.
			if (sceneCamera.getPreviousMode() == 1
					|| sceneCamera.getPreviousMode() == 5
					|| sceneCamera.getMode() == 13) {
				logic.setOverlayVisible(true);
			}
		}
		
		return frameImage;
	}

	public void renderGame(SceneCamera sceneCamera, Tuple3 ballPosition, Tuple3 aimPosition, Vector3 physicsPosition, float flagDistance, boolean physicsBallOnGreen, boolean onGreen,
			boolean ballInPlay, boolean ballMoving, boolean putting, boolean aiming) {

		// Returns before effect updates, so splash and blast animations pause while the scene is
		// disabled.
		if (!enabled)
			return;

		bunkerBlast.update();
		waterSplash.update();

		updateFlagSway();

		// With clearing off, only the foreground is drawn over what is already on screen,
		// typically the cached frame.
		background.setColorClearEnable(false);
		background.setDepthClearEnable(false);

		courseGroup.setRenderingEnable(false);
		foregroundGroup.setRenderingEnable(true);

		// Non-short-circuit operators, but the result matches the logical form. Example: off the
		// green at a flag distance of 150 it is true; on the green in mode 2 it is false, and the
		// indicator is hidden as well because `onGreen` holds.
		boolean showFlag = ((!onGreen & flagDistance < 200) | sceneCamera.getMode()
				== 6 | sceneCamera.getMode() == 1);

		flagSprite.setRenderingEnable(showFlag);
		flagIndicatorSprite.setRenderingEnable(!showFlag && !onGreen);

		tiltArrow.setRenderingEnable(onGreen && physicsBallOnGreen && !ballMoving
				&& aiming);

		// Must run before the distance check below, which would otherwise be re-enabled by this
		// call.
		setBallVisible(ballInPlay);
		
		Vector3 v3 = new Vector3();
		v3.cross(physicsPosition, sceneCamera.getPosition());
		
		// The static ball and its shadow are hidden whenever the cross product of the physics
		// position and the camera position is shorter than 6.
		if (v3.length() < 6){

			ballStaticSprite.setRenderingEnable(false);
			ballStaticShadow.setRenderingEnable(false);			
		}

		// The marker receives a single on-green flag, true only when both the physics and the game
		// state say the ball is on the green.
		ringMarker.update(ballPosition, aimPosition, sceneCamera.getMode(),
				ballMoving, physicsBallOnGreen && onGreen, putting);

		graphics3D.bindTarget(GameScreen.getGraphics());
		graphics3D.render(mainWorld);
		graphics3D.releaseTarget();

		// The 2D shot marker is painted after the target is released, so it draws over the
		// finished 3D image, and only in mode 2.
		if (shotMarker.is2D()
				&& sceneCamera.getMode() == 2)
			shotMarker.paint();
	}

	public void renderSky() {
		graphics3D.bindTarget(GameScreen.getGraphics());
		graphics3D.render(overlayWorld);
		graphics3D.releaseTarget();
	}

	private void initMaterials() {
		// No culling, so quads show from both sides whatever their winding.
		polygonMode.setCulling(PolygonMode.CULL_NONE);
		polygonMode.setWinding(PolygonMode.WINDING_CW);
		polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
		polygonMode.setPerspectiveCorrectionEnable(true);

		compositingMode.setAlphaWriteEnable(true);
		// Fragments with alpha of 0.01 or less are discarded. Depth test and depth write are both
		// off, so overlap between meshes using these modes is decided by layer alone.
		compositingMode.setAlphaThreshold(0.01f);
		compositingMode.setColorWriteEnable(true);
		compositingMode.setBlending(CompositingMode.ALPHA);
		compositingMode.setDepthTestEnable(false);
		compositingMode.setDepthWriteEnable(false);
	}

	private void loadTerrain(Group parent, int courseId, int holeId)
			throws Exception {

		String holeRoot = "/courses/" + courseId + "/holes/" + holeId + "/";
		String texRoot = "/courses/common/terrain/";

		// Pairs of (surface texture, per-hole alpha map): `i` steps through names two at a time,
		// while `j` indexes the seven per-surface arrays sized 14 / 2. Example: j = 2, i = 4
		// selects "fairway.png" with "fairway_alpha.bin", a width of 7000, smooth edges and a
		// tolerance of 50.
		String[] textureNames = { "oob.png", null, "grass.png", null,
				"fairway.png", "fairway_alpha.bin", "sand.png",
				"sand_alpha.bin", "green.png", "green_alpha.bin", "black.png",
				"luminance.jpg", "water.png", "water_alpha.bin" };

		float[] widths = new float[textureNames.length / 2];
		widths[0] = 100.0f;
		widths[1] = 128.0f;
		widths[2] = 7000.0f;
		widths[3] = 128.0f;
		widths[4] = 100.0f;
		widths[5] = 1.0f;
		widths[6] = 7000.0f;

		int[] toleranceLevels = new int[textureNames.length / 2];
		toleranceLevels[0] = 0;
		toleranceLevels[1] = 0;
		toleranceLevels[2] = 50;
		toleranceLevels[3] = 0;
		toleranceLevels[4] = 0;
		toleranceLevels[5] = 0;
		toleranceLevels[6] = 0;

		boolean[] smoothEdges = new boolean[textureNames.length / 2];
		smoothEdges[0] = false;
		smoothEdges[1] = false;
		smoothEdges[2] = true;
		smoothEdges[3] = true;
		smoothEdges[4] = true;
		smoothEdges[5] = false;
		smoothEdges[6] = true;

		int j = 0, i = 0;

		Vector flatTerrain = new Vector();
		flatTerrain.addElement("fairway.bin");

		/*** OOB ***/

		SurfaceMesh generator = new SurfaceMesh((short) 2000, (short) 2000,
				texRoot + textureNames[i],
				holeRoot + textureNames[i + 1], layer++, widths[j],
				smoothEdges[j], toleranceLevels[j]);

		terrainGroup.addChild(generator.getMesh());

		/* -------- rough, fairway, sand, green, black, water ----- */

		j++;
		i += 2;

		int len = widths.length;

		for (; j < len; j++, i += 2) {

			String texture = textureNames[i];
			String alpha = textureNames[i + 1];
			boolean al = (alpha != null && alpha.equals("luminance.jpg")) ? true
					: true;

			if (al) {

				generator = new SurfaceMesh((short) 800, (short) 800, texRoot
						+ textureNames[i], holeRoot + textureNames[i + 1],
						layer++, widths[j], smoothEdges[j], toleranceLevels[j]);

				Mesh mesh = generator.getMesh();

				// A null mesh is skipped. A mesh whose texture name appears in `flatTerrain` goes
				// to `terrainGroup`; any other goes to `roughGroup`.
				if (mesh != null && flatTerrain.contains(texture)) {
					terrainGroup.addChild(mesh);
				} else if (mesh != null) {
					{
						roughGroup.addChild(generator.getMesh());
					}
				}
			}
		}

		// Both groups sit under `courseGroup`, so terrain is only drawn by the cached
		// `renderFrame` pass.
		parent.addChild(terrainGroup);
		parent.addChild(roughGroup);
	}

	private void loadLumAdjust(Group parent) throws IOException {
		lumAdjustMesh = MeshBuilder.createTexturedMesh(1, null);
		lumAdjustMesh.setScale(1400, 1400, 1400);

		byte[] alpha = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		String finalPath = "/courses/common/lum_adjust.raw";

		// Reads 256 bytes, exactly one byte per texel of the 16 by 16 image built next.
		byte[] pixels = GameScreen.readBytes(finalPath, 256);

		Image2D tex = new Image2D(96, 16, 16, pixels);
		Texture2D luminanceTexture = new Texture2D(tex);
		luminanceTexture.setFiltering(Texture2D.FILTER_NEAREST,
				Texture2D.FILTER_LINEAR);
		luminanceTexture.setBlending(Texture2D.FUNC_BLEND);

		// A 2 by 2 RGB image needs 2 × 2 × 3 = 12 bytes, the length of `alpha`.
		Image2D alphaImg = new Image2D(Image2D.RGB, 2, 2, alpha);
		Texture2D alphaTex = new Texture2D(alphaImg);
		alphaTex.setFiltering(Texture2D.FILTER_NEAREST,
				Texture2D.FILTER_LINEAR);
		alphaTex.setBlending(Texture2D.FUNC_DECAL);

		Appearance appearance = lumAdjustMesh.getAppearance(0);
		appearance.setTexture(0, luminanceTexture);
		appearance.setTexture(1, alphaTex);
		appearance.setCompositingMode(compositingMode);
		appearance.setPolygonMode(polygonMode);
		// Takes the next layer after all terrain surfaces, so it draws over them.
		appearance.setLayer(layer++);

		parent.addChild(lumAdjustMesh);
	}

	private Hashtable loadObjects(int courseId, int holeId)
			throws IOException {
		/* carrega objetos e arvores: */

		String holeRoot = "/courses/" + courseId + "/holes/" + holeId + "/";

		String path = holeRoot + "objects.bin";
		DataInputStream dataIn = new DataInputStream(getClass()
				.getResourceAsStream(path));

		Hashtable table = new Hashtable();

		// objects.bin starts with the tee and then the flag point, each two shorts mapped to world
		// coordinates, followed by four groups, each a short count and then that many points.
		teePosition = WorldCoords.mapToWorld(readShortVector(dataIn));
		flagPosition = (WorldCoords.mapToWorld(readShortVector(dataIn)));

		// bandeira
		table.put("tee", teePosition);
		table.put("flag", flagPosition);

		treePlacer = new TreeLayer(courseId, holeId, layer);

		Vector[] vector = new Vector[4];

		for (int i = 0; i < vector.length; i++)
			vector[i] = new Vector();

		for (int i = 0; i < 4; i++) {
			short n = dataIn.readShort();
			for (int j = 0; j < n; j++) {
				Tuple3 pos = WorldCoords.mapToWorld(readShortVector(dataIn));
				// Java's remainder keeps the sign, so the value lies in -3..3 and the absolute
				// value in 0..3. Trees are bucketed by this random index rather than by the file
				// group they came from, so "tree0".."tree3" in the table hold positions by random
				// kind.
				int r = MathUtil.abs(RandomUtil.nextInt() % 4);

				treePlacer.addTreeAt(r, pos, treeGroup);
				vector[r].addElement(pos);

			}
		}
		dataIn.close();

		for (int i = 0; i < vector.length; i++) {
			table.put("tree" + i, vector[i]);
		}

		courseGroup.addChild(treeGroup);

		System.gc();

		/* carrega mesh dos objetos: */

		Image2D img = new Image2D(Image2D.RGBA, GameScreen
				.loadImageAlt("/courses/common/objects/flag.png"));

		// This appearance is passed to several sprites below, so all of them share one Appearance
		// object.
		Appearance app = new Appearance();
		app.setCompositingMode(compositingMode);
		app.setLayer(layer);

		flagSprite = new Sprite3D(false, img, app);

		// The flag stands on the ground plane at y 0 rather than at the flag's own y.
		flagSprite.setTranslation(getFlagPosition().x, 0, getFlagPosition().z);
		foregroundGroup.addChild(flagSprite);

		holeMesh = MeshBuilder.createTexturedMesh(1,
				"/courses/common/objects/hole.png");

		holeMesh.setTranslation(getFlagPosition().x, 0, getFlagPosition().z);
		Appearance holeApp1 = holeMesh.getAppearance(0);

		holeApp1.setPolygonMode(polygonMode);

		holeApp1.setLayer(layer + 2);
		holeApp1.setCompositingMode(compositingMode);
		// Scaled down to 0.18 and placed at the flag's x and z; it is added to `courseGroup`, so
		// it appears only in the cached frame.
		holeMesh.setScale(0.18f, 0.18f, 0.18f);

		courseGroup.addChild(holeMesh);

		img = new Image2D(Image2D.RGBA, GameScreen.loadImage(
				"/courses/common/objects/hole_static.png"));
		holeStaticSprite = new Sprite3D(false, img, app);
		holeStaticSprite.getAppearance().setLayer(layer + 1);
		holeStaticSprite.setTranslation(flagPosition.x, flagPosition.y,
				flagPosition.z);

		courseGroup.addChild(holeStaticSprite);
		/** marcador sombreado de seta no chao **/
		loadTiltArrow();

		/** seta da mira - warm-up **/
		aimArrowIdle = MeshBuilder.createTexturedMesh(1, "/gamegui/aim_arrow_idle.png");

		Appearance app1 = aimArrowIdle.getAppearance(0);
		app1.setPolygonMode(polygonMode);
		app1.setCompositingMode(compositingMode);
		app1.setLayer(layer);

		aimArrowIdle.setScale(2, 1, 1);
		courseGroup.addChild(aimArrowIdle);
		
		/** seta da mira **/
		aimArrow = MeshBuilder.createTexturedMesh(1,
				"/gamegui/aim_arrow.png");

		app1 = aimArrow.getAppearance(0);
		app1.setPolygonMode(polygonMode);
		app1.setCompositingMode(compositingMode);
		app1.setLayer(layer);
		app1.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);

		aimArrow.setScale(3, 3, 3);

		// Unlike the idle arrow, this one is in the foreground and so follows the ball on every
		// `renderGame` call.
		foregroundGroup.addChild(aimArrow);
		
		/** seta do vento (sombra) **/
		windArrowShade = MeshBuilder.createTexturedMesh(1, "/gamegui/wind_arrow_shade.png");
		float w = 32;
		windArrowShade.setScale(w, w, w);

		app1 = windArrowShade.getAppearance(0);
		app1.setPolygonMode(polygonMode);
		app1.setCompositingMode(compositingMode);
		// Fixed layers 49 and 50 draw the arrow over its shade in the overlay; both stay hidden
		// until `updateWind` runs.
		app1.setLayer(49);
		app1.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);

		overlayWorld.addChild(windArrowShade);
		windArrowShade.setRenderingEnable(false);

		/** seta do vento **/
		windArrow = MeshBuilder.createTexturedMesh(1,
				"/gamegui/wind_arrow.png");

		windArrow.setScale(w, w, w);

		app1 = windArrow.getAppearance(0);
		app1.setPolygonMode(polygonMode);
		app1.setCompositingMode(compositingMode);
		app1.setLayer(50);
		app1.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);

		overlayWorld.addChild(windArrow);
		windArrow.setRenderingEnable(false);

		img = new Image2D(Image2D.RGBA, GameScreen.loadImage("/gamegui/flag_indicator.png"));
		flagIndicatorSprite = new Sprite3D(false, img, app);
		// Starts 10 units above the flag; `updateFlagSway` overwrites the height on each frame.
		flagIndicatorSprite.setTranslation(flagPosition.x, flagPosition.y + 10,
				flagPosition.z);
		foregroundGroup.addChild(flagIndicatorSprite);

		float ballSpriteSize = 0.1f;


		img = new Image2D(Image2D.RGBA, GameScreen.loadImage("/courses/common/objects/ball_static_shade.png"));
		ballStaticShadow = new Sprite3D(false, img, app);

		ballStaticShadow.getAppearance().setLayer(layer - 2);
		foregroundGroup.addChild(ballStaticShadow);

		img = new Image2D(Image2D.RGBA, GameScreen.loadImage("/courses/common/objects/ball_static.png"));
		ballStaticSprite = new Sprite3D(false, img, app);

		ballStaticSprite.getAppearance().setLayer(layer - 1);
		foregroundGroup.addChild(ballStaticSprite);

		Image ballShadowSpriteImage = GameScreen
				.loadImageAlt("/courses/common/objects/ballsprite_shadow.png");
		Image2D ballShadowImg = new Image2D(Image2D.RGBA, ballShadowSpriteImage);

		Appearance ballShadowAppearance = new Appearance();

		ballShadowAppearance.setCompositingMode(compositingMode);
		ballShadowAppearance.setLayer(layer++);
		// Sprites built with `true` are scaled in world units, so the 0.1 scale sets their size in
		// the scene. The static ball sprites above are built with `false` and keep a fixed
		// on-screen size.
		ballShadowSprite = new Sprite3D(true, ballShadowImg, ballShadowAppearance);
		ballShadowSprite.setScale(ballSpriteSize, ballSpriteSize, ballSpriteSize);
		foregroundGroup.addChild(ballShadowSprite);

		Image ballSpriteImage = GameScreen
				.loadImageAlt("/courses/common/objects/ballsprite.png");
		Image2D ballImg = new Image2D(Image2D.RGBA, ballSpriteImage);

		ballSprite = new Sprite3D(true, ballImg, app);
		ballSprite.setScale(ballSpriteSize, ballSpriteSize, ballSpriteSize);
		ballSprite.getAppearance().setLayer(layer++);
		foregroundGroup.addChild(ballSprite);

		return table;
	}

	private Point readShortVector(DataInputStream dataIn)
			throws IOException {
		// Reads two big-endian shorts, x first and then y, consuming 4 bytes.
		return new Point(dataIn.readShort(), dataIn.readShort());
	}

	public Camera getCamera() {
		return camera;
	}

	public Tuple3 getFlagPosition() {
		return flagPosition;
	}

	public Tuple3 getTeePosition() {
		return teePosition;
	}

	private void loadBackground() throws IOException {

		background = new Background();
		background.setColorClearEnable(true);
		// `background` keeps a solid clear colour; the scenery backdrop is the separate sprite
		// built below.
		background.setColor(6991096);

		byte[] palette = GameScreen.readBytes(
				"/courses/common/backgrounds/background.pal", 768);
		byte[] texture = GameScreen.readBytes(
				"/courses/common/backgrounds/background.raw", 7176);

		// The palette of 768 bytes holds 256 RGB entries, and the texture of 7176 bytes holds one
		// index per pixel of 104 × 69.
		Image2D image2DBackground = new Image2D(Image2D.RGB, 104, 69, texture, palette);

		Appearance appearance = new Appearance();
		appearance.setCompositingMode(compositingMode);
		appearance.setLayer(layer++);

		backgroundSprite = new Sprite3D(true, image2DBackground, appearance);
		backgroundSprite.setScale(1200, 200, 1);
		courseGroup.addChild(backgroundSprite);

		mainWorld.addChild(foregroundGroup);
		mainWorld.addChild(courseGroup);
		mainWorld.setBackground(background);
	}

	private void initShotMarker() {

		shotMarker = new PlayerSprite();
		// The initial pose uses frame 0, from the tee toward the flag. The shadow sprite is only
		// added when the marker provides one.
		shotMarker.update(teePosition, flagPosition, 0);

		Sprite3D sprite3d = shotMarker.getShadowSprite();

		if (sprite3d != null)
			foregroundGroup.addChild(sprite3d);

	}

	public Hashtable getResources() {
		return resourceTable;
	}

	public void updateBallPosition(Tuple3 ballPosition) {

		ballSprite.setTranslation(ballPosition.x, ballPosition.y,
				ballPosition.z);

		// Shadows follow the ball's x and z but stay at ground height 0.
		ballShadowSprite.setTranslation(ballPosition.x, 0.0f, ballPosition.z);
		ballStaticSprite.setTranslation(ballPosition.x, ballPosition.y,
				ballPosition.z);
		ballStaticShadow.setTranslation(ballPosition.x, 0.0f, ballPosition.z);
	}

	public void updateAimArrow(Tuple3 ball, float orientation, float heading, float flagDistance) {

		float offset = (flagDistance > 1.0f) ? -0.29f : -0.03f;

		// The composed transform is set as the node's generic matrix; the translation and
		// orientation set afterwards are applied outside it, so the ball position is not scaled by
		// 0.2.
		Transform t = IdentityTransforms.getIdentity();
		// The offset is applied before the 0.2 scale, so the arrow shifts by -0.29 × 0.2 or -0.03
		// × 0.2 units. The larger shift is used when flagDistance exceeds 1.
		t.postTranslate(0.0f, 0, offset);

		t.postScale(0.2f, 0.2f, 0.2f);
		aimArrow.setTransform(t);
		aimArrow.setTranslation(ball.x, 0.0f, ball.z);
		aimArrow.setOrientation(orientation, 0.0f, 1.0f, 0.0f);

		final Transform t2 = IdentityTransforms.getIdentity();
		t2.postTranslate(0, 0, -0.5f);

		aimArrowIdle.setTransform(t2);
		aimArrowIdle.setTranslation(ball.x, 0.0f, ball.z);
		aimArrowIdle.setScale(2,1,1);
		// The idle arrow turns by `heading`, while the main arrow uses `orientation`.
		aimArrowIdle.setOrientation(heading, 0.0f, 1.0f, 0.0f);

	}

	public void setAimArrowVisible(boolean visible) {
		aimArrow.setRenderingEnable(visible);
	}

	public void updateShotMarker(Tuple3 ball, int frame) {

		shotMarker.update(ball, flagPosition, frame);
		
	}

	public void updateWind(Vector3 windDirection, Vector3 lookDirection) {

		Transform t = IdentityTransforms.getIdentity();

		// With `postRotate`, the Y rotation by this angle acts on the vertices first and the 90
		// degree tilt about X is applied after it.
		float v = MathUtil.angleAboutY(windDirection, lookDirection);

		t.postRotate(90, 1, 0, 0);
		t.postRotate(v, 0, 1, 0);

		// A fixed overlay position, with the shade drawn 4 units lower; both arrows are re-enabled
		// on every call.
		Tuple3 position = new Tuple3(100, 145, -2);

		windArrow.setTransform(t);
		windArrow.setTranslation(position.x, position.y, position.z);

		windArrowShade.setTransform(t);
		windArrowShade.setTranslation(position.x, position.y - 4, position.z);

		windArrow.setRenderingEnable(true);
		windArrowShade.setRenderingEnable(true);
	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	private void setBallVisible(boolean visible) {

		ballStaticSprite.setRenderingEnable(visible);
		ballStaticShadow.setRenderingEnable(visible);
		ballSprite.setRenderingEnable(visible);
		ballShadowSprite.setRenderingEnable(visible);
	}

	private void updateFlagSway() {

		swayPhase += 0.25;

		// Swings between 20 and 40. Example: phase 0.25 gives sin ≈ 0.247, so h ≈ 32.5.
		float h = (float) (30 + 10 * Math.sin(swayPhase));

		flagIndicatorSprite.setTranslation(flagPosition.x, h, flagPosition.z);
	}

	private void updateBackground(SceneCamera cam) {

		Vector3 ballpos = new Vector3(cam.getPosition());
		Vector3 nextpos  = new Vector3(cam.getTarget());
		
		// Heights are zeroed so the backdrop direction is horizontal only. Example: camera at
		// (0,5,0) and target (3,0,4) give the direction (0.6,0,0.8), scaled to (480,0,640), so the
		// sprite sits at (480,80,640).
		nextpos.y = 0;
		ballpos.y = 0;

		// calcula direcao sem altura:
		nextpos.subtract(ballpos);
		nextpos.normalize();
		// escala para a distancia que queremos, 800 <= zfar
		nextpos.scale(800);

		// coloca o centro do background na direcao da jogada:
		backgroundSprite.setTranslation(ballpos.x + nextpos.x, 80,
				ballpos.z + nextpos.z);
	}

	/** Carrega seta de hit **/
	private void loadTiltArrow() {
		tiltArrow = MeshBuilder.createTexturedMesh(2,
				"/courses/common/objects/tilt_arrow.png");

		float l = 2;
		// The initial placement is just below the flag; `updateTilt` moves it to the given
		// position.
		tiltArrow.setTranslation(flagPosition.x, flagPosition.y - 4,
				flagPosition.z);

		Appearance app = tiltArrow.getAppearance(0);
		app.setCompositingMode(compositingMode);
		app.getTexture(0).setFiltering(Texture2D.FILTER_LINEAR,
				Texture2D.FILTER_NEAREST);
		app.setPolygonMode(polygonMode);
		app.setLayer(layer++);

		foregroundGroup.addChild(tiltArrow);
	}

	public void updateTilt(Tuple3 position, float angle, float pitch) {

		float l = 2;

		tiltArrow.setTranslation(position.x, position.y, position.z);
		// The orientation about Y is set first, then a 90 degree turn about X is added to it.
		tiltArrow.setOrientation(angle, 0, 1, 0);
		tiltArrow.postRotate(90, 1, 0, 0);
		tiltArrow.setScale(l,l,l);

		/** altera UV texturas nao-repetidas **/
		float[] uv = new float[4];
		VertexBuffer buf = tiltArrow.getVertexBuffer();
		// M3G fills `uv` with the scale followed by the bias, so `uv[2]` is the second bias
		// component.
		VertexArray tex = buf.getTexCoords(0, uv);
		float u = uv[2];

		u += pitch / 2.0f;

		// Wraps the scroll offset. Example: u = 9.5 and pitch 2 give 10.5, which becomes 0.5.
		if (u > 10.0f)
			u -= 10.0f;

		uv[2] = u;

		// uv[0] traz a escala; o bias sao os tres valores seguintes
		float[] bias = new float[3];
		bias[0] = uv[1];
		bias[1] = uv[2];
		bias[2] = uv[3];

		// The scale is always replaced with 0.1, whatever value was read back.
		buf.setTexCoords(0, tex, 0.1f, bias);
	}

	public void initEffects() {

		Tuple3 scale = new Tuple3(0.6f, 0.3f, 1.0f);

		// Both effects take the current layer without advancing it; their meshes are in the
		// foreground and are advanced at the start of each `renderGame`.
		bunkerBlast = new SplashEffect(
				"/courses/common/events/bunkerblast.png", 4, 600, scale,
				layer, 2);

		scale = new Tuple3(3.0f, 1.0f, 3.0f);
		waterSplash = new SplashEffect(
				"/courses/common/events/watersplash.png", 8, 1800, scale,
				layer, 1);

		foregroundGroup.addChild(bunkerBlast.getMesh());
		foregroundGroup.addChild(waterSplash.getMesh());
	}

	public void playBunkerBlast(Tuple3 position, float strength) {

		bunkerBlast.play(position, strength);
	}

	public void playWaterSplash(Tuple3 position, float strength) {

		waterSplash.play(position, strength);
	}

	public void updateTrees(Tuple3 position) {
		float[] vec = new float[3];
		// Trees within 25 units are hidden. Example: a tree at (30,0,0) with the camera at
		// (10,0,0) is 20 away, so it is disabled.
		float min = 25;

		int count = treeGroup.getChildCount();

		for (int i = 0; i < count; i++) {

			Node n = treeGroup.getChild(i);
			n.getTranslation(vec);

			n.setRenderingEnable(isBeyondRange(new Vector3(vec), position, min));
		}
	}

	/** testa se uma arvore deve ser desenhada **/
	private boolean isBeyondRange(Vector3 v, Tuple3 position, float setback) {
		// Mutates `v`; callers pass a fresh Vector3 so tree translations are not altered.
		v.subtract(position);
		return (v.length() > setback);
	}

	private void initRingMarker() {
		// Takes its own layer and advances the counter; the marker's root is attached to the
		// foreground so it updates with each `renderGame`.
		ringMarker = new TrajectoryMarkers(layer++);
		foregroundGroup.addChild(ringMarker.getRoot());
	}
}
