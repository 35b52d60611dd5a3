/*
 * Builds and draws an M3G golf-hole scene. The main world holds a perspective camera, a
 * sky-coloured background and two groups: worldGroup (terrain, trees, hole, skyline, aim arrows)
 * and spriteGroup (flag, ball sprites, effects, markers). A second overlay world with a parallel
 * camera holds the wind arrows. renderPreview draws only worldGroup into a cached off-screen
 * image. renderShot then draws only spriteGroup onto the display without clearing, and
 * renderOverlay draws the overlay world last. layerIndex is a running counter handed out as each
 * piece is built, so build order sets draw order, since depth testing is off.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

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
import javax.microedition.m3g.World;

public final class RenderConstants {
	/**
	 * Main world; setupBackground attaches both groups and setupCameras attaches the perspective
	 * camera. Rendered once per pass, with a different group enabled each time.
	 */
	private World sceneRoot = new World();
	private Graphics3D graphics3D = Graphics3D.getInstance();

	public Camera camera = new Camera();
	/**
	 * Holds the parallel camera and the wind arrows; its background clears nothing, so it draws
	 * over whatever is already on the display.
	 */
	private World overlayWorld = new World();
	public Group worldGroup = new Group();
	public Group spriteGroup = new Group();
	public Group fairwayGroup = new Group();
	public Group roughGroup = new Group();
	public Group treeGroup = new Group();
	public PlayerModel ballTracker;
	public Sprite3D ballSprite, ballShadow, ballStatic, ballStaticShade, holeStatic;
	public Mesh windArrow, windArrowShade, holeMesh;
	public Mesh aimArrow, aimArrowIdle;
	public Sprite3D skyline;
	public TreeRenderer trees;
	/**
	 * Static, so every instance and every appearance using them share these two objects;
	 * setupMaterials reconfigures them on each construction.
	 */
	public static PolygonMode polygonMode = new PolygonMode();
	public static CompositingMode compositingMode = new CompositingMode();
	private Background clearBackground;
    private Mesh shadeMesh;
    /**
     * M3G draws lower layers first, and the shared compositing mode disables depth testing, so
     * pieces built later with higher layer numbers end up on top.
     */
    private int layerIndex = -62;
	/**
	 * Display-sized image that holds the cached worldGroup render returned by renderPreview.
	 */
	private Image frameImage;
	public Vec3 flagPosition, teePosition;
	public Sprite3D flagSprite;
	private Sprite3D flagIndicator;
	/**
	 * Forces the first renderPreview call to draw even if the camera rig reports no change;
	 * cleared after every draw.
	 */
	private boolean needsRedraw = true;
	/**
	 * Filled by loadObjects with keys "tee", "flag" and "tree0" to "tree3".
	 */
	public Hashtable objectTable;
	public boolean enabled = true;
	private Mesh tiltArrow;
	private SplashEffect waterSplash, bunkerBlast;
	private TrajectoryMarkers indicator;
	
	/**
	 * Angle in radians advanced by animateFlag on every renderShot call.
	 */
	private float bobPhase = 0;

	/**
	 * Order matters. Materials come first because later appearances use the shared modes, and
	 * setupBackground attaches the groups to sceneRoot. loadHole sets teePosition and
	 * flagPosition, which initBallTracker reads. An IOException is only printed, so later steps
	 * are skipped and their fields stay null.
	 */
	public RenderConstants(int courseIndex, int level) {
		setupMaterials();
		frameImage = Image.createImage(GameDisplay.getWidth(), GameDisplay.getHeight());
		try {
			setupBackground();
			setupCameras();
			loadHole(courseIndex, level);
			initBallTracker();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Main camera: 60 degree vertical field of view, display aspect, near 0.5 and far 4000. The
	 * overlay camera's parallel view is as tall as the display in units, so on a 320-pixel-high
	 * screen one unit is one pixel vertically.
	 */
	private void setupCameras() {
        float fov = 60;
        float nearPlane = 0.5f;
        float farPlane = 4000; 
        float aspect = (float) GameDisplay.getWidth() / (float) GameDisplay.getHeight();
        camera.setPerspective(
                fov, 
                aspect,
                nearPlane, farPlane); 
        
        sceneRoot.addChild(camera);
        sceneRoot.setActiveCamera(camera);
        
        Camera overlayCamera = new Camera();
        float overlayWidth = GameDisplay.getHeight();
        overlayCamera.setParallel(overlayWidth,  (float) aspect, 1, 10);
        overlayWorld.addChild(overlayCamera);
        overlayWorld.setActiveCamera(overlayCamera);
        
        Background overlayBg = new Background();
        // Neither colour nor depth is cleared, so the overlay pass leaves the frame already drawn
        // on the display intact.
        overlayBg.setColorClearEnable(false);
        overlayBg.setDepthClearEnable(false);
        overlayWorld.setBackground(overlayBg);
	}
	
	/**
	 * Any exception is printed and swallowed, skipping the remaining steps. Terrain is built first
	 * so its layers take the lowest numbers; loadObjects sets flagPosition, which its own
	 * addTiltArrow call needs.
	 */
	private void loadHole(int courseIndex, int level) {
		GameDisplay.printFreeMemory();

		try {        
			addTerrain(worldGroup, courseIndex, level);
			addShadeMesh(worldGroup);
			objectTable = loadObjects(courseIndex, level);
			addEffects();
			addIndicator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameDisplay.printFreeMemory();
	}

	/**
	 * Returns frameImage, re-rendering it only when camRig.update() reports a change or
	 * needsRedraw is set; otherwise the cached image comes back untouched. A redraw enables
	 * worldGroup and disables spriteGroup, so sprites are left for renderShot. In camera mode 6
	 * trees near the camera are hidden first.
	 */
	public final Image renderPreview(CameraRig camRig, boolean isAirborne, boolean buildingShot, float swingMult, GameScreen2 state) {
		clearBackground.setColorClearEnable(true);
		clearBackground.setDepthClearEnable(true);
		
		if (camRig.update() || needsRedraw) {
			boolean isRotating = (camRig.mode == 6);
			if (isRotating) {
				updateTrees(camRig.position);
			}
			// The break test doesn't change inside the loop, so it runs either zero times
			// (airborne, building a shot or mode 6) or exactly four fader frames with a 40 ms
			// sleep after each.
			for (int i = 0; i < 4; i++) {
				if (isAirborne || buildingShot || isRotating)
					break;
				FaderOverlay.paintFader();
				state.updateScene();
				GameDisplay.flushGraphics();
				GameDisplay.sleep(40);
			}
			placeSkyline(camRig);
	        worldGroup.setRenderingEnable(true);
	        spriteGroup.setRenderingEnable(false);
	        clearBackground.setColorClearEnable(true);
			clearBackground.setCrop(0, camRig.transitionFrames, 104, 208);
	        // The idle aim arrow shows only while the ball is not airborne and swingMult exceeds
	        // 1.
	        aimArrowIdle.setRenderingEnable(!isAirborne && swingMult > 1);
	        
	        
			Graphics frameGraphics = frameImage.getGraphics(); 
			frameGraphics.setColor(0);
			frameGraphics.fillRect(0, 0, frameImage.getWidth(), frameImage.getHeight());
			graphics3D.bindTarget(frameImage.getGraphics()); 
        	// With the camera locked, the large shade mesh is centred on the ground under the
        	// camera's x and z; otherwise it is hidden for this render.
        	if (camRig.cameraLocked) {
                Vec3 shadePos = camRig.position;
				shadeMesh.setTranslation(shadePos.x, 0f, shadePos.z);
                shadeMesh.setRenderingEnable(true);
            } else {
                shadeMesh.setRenderingEnable(false);
            }
        	ballTracker.setFrame(camRig.orbiting);
			graphics3D.render(sceneRoot);
        
			// Trees are drawn by TreeRenderer after the scene graph while the target is still
			// bound, so they land on top of the terrain in the cached image.
			trees.renderTrees(graphics3D);
			graphics3D.releaseTarget();
			needsRedraw = false;
			// Flags the caller when the previous camera mode was 1 or 5 or the current mode is 13;
			// this method never clears the flag.
			boolean isSwinging = (camRig.previousMode == 1) || (camRig.previousMode == 5);
			if (isSwinging || camRig.mode == 13) {
				state.rendering = true;
			}
		}
		return frameImage;
	}

	
	/**
	 * Per-frame pass, skipped entirely while enabled is false. Each call advances both splash
	 * effects and the flag bob, then draws only spriteGroup over the current display contents,
	 * since colour and depth clearing are turned off.
	 */
	public final void renderShot(CameraRig camRig, Vec3 ballPos, Vec3 targetPos, Plane3 hitDir, float swingPower, boolean showAimArrow, boolean isFlying, boolean isPreDraw, boolean buildingShot, boolean showIndicator, boolean isSwinging) {
		if (!enabled)
			return;
		bunkerBlast.update();
		waterSplash.update();
		animateFlag();
        clearBackground.setColorClearEnable(false);
		clearBackground.setDepthClearEnable(false);
		worldGroup.setRenderingEnable(false);
		spriteGroup.setRenderingEnable(true);
        // Example: with isFlying false and swingPower 150 the flag shows; with isFlying true and
        // camera mode 0 neither the flag nor its indicator shows. The indicator appears only when
        // the flag is hidden and the ball is not flying.
        boolean showFlag = (!isFlying && swingPower < 200) || camRig.mode == 6 || camRig.mode == 1;
        flagSprite.setRenderingEnable(showFlag);
        flagIndicator.setRenderingEnable(!showFlag && !isFlying);
        tiltArrow.setRenderingEnable(isFlying && showAimArrow && !buildingShot && isSwinging);
        // All four ball sprites follow isPreDraw, and the static pair may then be hidden again
        // just below.
        setBallVisible(isPreDraw);
        Plane3 cameraToBall = new Plane3();
        cameraToBall.setFromPoint(hitDir, camRig.position);
        
        // When the Plane3 built from hitDir and the camera position is shorter than 6, the static
        // ball and its shade are hidden even if isPreDraw showed them.
        if (cameraToBall.length() < 6) {
        	ballStatic.setRenderingEnable(false);
        	ballStaticShade.setRenderingEnable(false);
        }
        indicator.update(ballPos, targetPos, camRig.mode, buildingShot, showAimArrow && isFlying, showIndicator);
        
		graphics3D.bindTarget(GameDisplay.getGraphics());
		graphics3D.render(sceneRoot);
		graphics3D.releaseTarget();
		// The 2D ball tracker is painted after the 3D target is released, and only in camera mode
		// 2, so it sits above the 3D sprites.
		if (ballTracker.is2D && camRig.mode == 2) {
			ballTracker.paint();
		}
	}
	
	/**
	 * Call after renderShot: nothing is cleared, so the wind arrows are composited on top.
	 */
	public final void renderOverlay() {
		graphics3D.bindTarget(GameDisplay.getGraphics());
		graphics3D.render(overlayWorld);
		graphics3D.releaseTarget();
	}
	
	/**
	 * No culling makes every quad visible from both sides. The alpha threshold drops nearly
	 * transparent texels. Depth test and depth write are off, so appearance layers alone decide
	 * what covers what.
	 */
	private static void setupMaterials() {
		polygonMode.setCulling(PolygonMode.CULL_NONE);
		polygonMode.setWinding(PolygonMode.WINDING_CW);
		polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
		polygonMode.setPerspectiveCorrectionEnable(true);
		
		compositingMode.setAlphaWriteEnable(true);
		compositingMode.setAlphaThreshold(0.01f);    
		compositingMode.setColorWriteEnable(true);
		compositingMode.setBlending(CompositingMode.ALPHA);
		compositingMode.setDepthTestEnable(false);
        compositingMode.setDepthWriteEnable(false);
	}
	

	/**
	 * textureNames holds one (texture, alpha file) pair per layer, while textureScales,
	 * darkenAmounts and bothMapsRequired hold one entry per layer, seven layers in all.
	 * textureIndex therefore steps by 2 and dataIndex by 1. Example: i = 3 gives textureIndex 6,
	 * "sand.png" with "sand_alpha.bin", scale 128, darken amount 0, both maps required.
	 */
	private void addTerrain(Group parent, int courseIndex, int level) throws Exception {
		String courseDir = "/courses/" + courseIndex + "/holes/" + level + "/";
        String[] textureNames = { "oob.png", null, "grass.png", null, "fairway.png", "fairway_alpha.bin", "sand.png", "sand_alpha.bin", "green.png", "green_alpha.bin", "black.png", "luminance.jpg", "water.png", "water_alpha.bin" };
        float[] textureScales = {100, 128, 7000, 128, 100, 1, 7000};
        int[] darkenAmounts = { 0, 0, 50, 0, 0, 0, 0 };
        boolean[] bothMapsRequired = { false, false, true, true, true, false, true };
    	Vector fairwayTextures = new Vector();
        fairwayTextures.addElement("fairway.png");
        int textureIndex = 0, dataIndex = 0;
        TerrainMesh alphaMesh;
    
        // The first layer is the 2000 by 2000 base and always goes into fairwayGroup; the loop
        // builds the remaining six at 800 by 800.
        TerrainMesh terrainMesh = new TerrainMesh((short) 2000, (short) 2000, "/courses/common/terrain/" + textureNames[0], courseDir + textureNames[1], layerIndex++, textureScales[0], bothMapsRequired[0], darkenAmounts[0]);
        fairwayGroup.addChild(terrainMesh.mesh);
        textureIndex += 2;
        dataIndex += 1;
        for (int i = 1, end = textureScales.length; i < end; ++i, textureIndex+=2, dataIndex+=1) {
            String textureName = textureNames[textureIndex];
            String alphaFile = textureNames[textureIndex + 1];
        
            boolean grayscale = (alphaFile != null && alphaFile.equals("luminance.jpg"));
            Mesh terrainMesh2;
			// A layer whose mesh is null is skipped. Otherwise its texture name decides the group:
			// names listed in fairwayTextures go to fairwayGroup, all others to roughGroup. Each
			// layer takes the next layerIndex, so later layers draw over earlier ones.
			if ((terrainMesh2 = (alphaMesh =  new TerrainMesh((short) 800, (short) 800, "/courses/common/terrain/" + textureNames[textureIndex], courseDir + textureNames[textureIndex + 1] , layerIndex++, textureScales[dataIndex], bothMapsRequired[dataIndex], darkenAmounts[dataIndex])).mesh) != null) {
                if (fairwayTextures.contains(textureName))
                    fairwayGroup.addChild(terrainMesh2); else
                    roughGroup.addChild(alphaMesh.mesh);
            }
        }
        parent.addChild(fairwayGroup);
        parent.addChild(roughGroup);
    }
	
    /**
     * Builds a mesh scaled to 1400 with two texture units. Unit 0 is a 16 by 16 alpha image from
     * 256 raw bytes, one byte per texel, blended. Unit 1 is a 2 by 2 RGB image from 12 bytes,
     * three per texel, as a decal. renderPreview shows it only while the camera is locked.
     */
    private void addShadeMesh(Group parent) throws IOException {
        shadeMesh = MeshLoader.createTexturedMesh(1, null);
        shadeMesh.setScale(1400.0F, 1400.0F, 1400.0F);
        byte[] blackPixels = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        byte[] texData = GameDisplay.readResourceBytes("/courses/common/lum_adjust.raw", 256);
        Image2D gradientImage = new Image2D(Image2D.ALPHA, 16, 16, texData);
        Texture2D gradientTex = new Texture2D(gradientImage);
        gradientTex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
        gradientTex.setBlending(Texture2D.FUNC_BLEND);
        Image2D solidImage = new Image2D(Image2D.RGB, 2, 2, blackPixels);
        Texture2D solidTex = new Texture2D(solidImage);
        solidTex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
        solidTex.setBlending(Texture2D.FUNC_DECAL);
        Appearance shadeMaterial = shadeMesh.getAppearance(0);
        shadeMaterial.setTexture(0, gradientTex);
        shadeMaterial.setTexture(1, solidTex);
        shadeMaterial.setCompositingMode(compositingMode);
        shadeMaterial.setPolygonMode(polygonMode);
        shadeMaterial.setLayer(layerIndex++);
        parent.addChild(shadeMesh);
    }
	
	/**
	 * Reads the stream as: tee short pair, flag short pair, then four groups, each a short count
	 * followed by that many short pairs. Each tree gets a random variant 0 to 3 rather than the
	 * group it was read from, and objectMap lists tree positions by that random variant. After the
	 * trees come the flag, hole, arrow and ball sprites.
	 */
	private Hashtable loadObjects(int courseIndex, int level) throws IOException {
		String fileName = "/courses/" + courseIndex + "/holes/" + level + "/" + "objects.bin";
		DataInputStream data = new DataInputStream(getClass().getResourceAsStream(fileName));
		Hashtable objectMap = new Hashtable();
		GridPoint teeCoord = readPosition(data);
		teePosition = CoordinateMapper.toWorld(teeCoord);
		GridPoint flagCoord = readPosition(data);
		flagPosition = CoordinateMapper.toWorld(flagCoord);
		objectMap.put("tee", teePosition);
		objectMap.put("flag", flagPosition);
        trees = new TreeRenderer(layerIndex);
		Vector[] treeLists = new Vector[4];
		for (int i = 0; i < treeLists.length; ++i) {
			treeLists[i] = new Vector();
		}
        // Spawn trees per-variant.
		for (int variantIndex = 0; variantIndex < 4; ++variantIndex) {
			int treeCount = data.readShort();
			for (int treeIdx = 0; treeIdx < treeCount; ++treeIdx) {
				Vec3 treePos = CoordinateMapper.toWorld(readPosition(data));
				int randomVariant = MathUtil.abs(RandomSource.nextRandom() % 4);
				trees.placeTree(randomVariant, treePos, treeGroup);
				treeLists[randomVariant].addElement(treePos);
			}
		}
		data.close();
		for(int i = 0; i < treeLists.length; ++i){
		    objectMap.put("tree" + i, treeLists[i]);
		}
		worldGroup.addChild(treeGroup);
		System.gc();


        String flagTexture = "/courses/common/objects/flag.png";
		Image2D flagImage = new Image2D(Image2D.RGBA, GameDisplay.loadImage(flagTexture));
		
		// This one Appearance is shared by flagSprite, holeStatic, flagIndicator, ballStaticShade,
		// ballStatic and ballSprite. A setLayer call through any of them changes it for all, so
		// the last call made wins.
		Appearance spriteAppearance = new Appearance();
		spriteAppearance.setCompositingMode(compositingMode);
		spriteAppearance.setLayer(layerIndex);
		// Unscaled sprites (first argument false) draw at their image's pixel size whatever the
		// distance; scaled ones, such as ballShadow and ballSprite, shrink with distance.
		flagSprite = new Sprite3D(false, flagImage, spriteAppearance);
		flagSprite.setTranslation(flagPosition.x, 0, flagPosition.z);
		spriteGroup.addChild(flagSprite);
        String holeTexture = "/courses/common/objects/hole.png";
		holeMesh = MeshLoader.createTexturedMesh(1, holeTexture);
		holeMesh.setTranslation(flagPosition.x, 0, flagPosition.z);
		Appearance holeAppearance = holeMesh.getAppearance(0);
		holeAppearance.setPolygonMode(polygonMode);
		holeAppearance.setLayer(layerIndex + 2);
		holeAppearance.setCompositingMode(compositingMode);
		holeMesh.setScale(0.18f, 0.18f, 0.18f);
		worldGroup.addChild(holeMesh);
        String holeStaticTexture = "/courses/common/objects/hole_static.png";
		Image2D staticHoleImage = new Image2D(Image2D.RGBA, GameDisplay.loadImageOrNull(holeStaticTexture));
		holeStatic = new Sprite3D(false, staticHoleImage, spriteAppearance);
		holeStatic.getAppearance().setLayer(layerIndex + 1);
		holeStatic.setTranslation(flagPosition.x, flagPosition.y, flagPosition.z);
		worldGroup.addChild(holeStatic);
        addTiltArrow();
        String aimArrowIdleTexture = "/gamegui/aim_arrow_idle.png";
		aimArrowIdle = MeshLoader.createTexturedMesh(1, aimArrowIdleTexture);
		Appearance aimIdleAppearance = aimArrowIdle.getAppearance(0);
		aimIdleAppearance.setPolygonMode(polygonMode);
		aimIdleAppearance.setCompositingMode(compositingMode);
		aimIdleAppearance.setLayer(layerIndex);
		aimArrowIdle.setScale(2.0f, 1f, 1f);
		worldGroup.addChild(aimArrowIdle);
        String aimArrowTexture = "/gamegui/aim_arrow.png";
		aimArrow = MeshLoader.createTexturedMesh(1, aimArrowTexture);
		Appearance aimAppearance = aimArrow.getAppearance(0);
		aimAppearance.setPolygonMode(polygonMode);
		aimAppearance.setCompositingMode(compositingMode);
		aimAppearance.setLayer(layerIndex);
		aimAppearance.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
		aimArrow.setScale(3f, 3f, 3f);
		spriteGroup.addChild(aimArrow);
        String windArrowShadeTexture = "/gamegui/wind_arrow_shade.png";
		windArrowShade = MeshLoader.createTexturedMesh(1, windArrowShadeTexture);
		float windScale = 16 * 2f; 
        windArrowShade.setScale(windScale, windScale, windScale);
		Appearance windArrowShadeAppearance = windArrowShade.getAppearance(0);
		windArrowShadeAppearance.setPolygonMode(polygonMode);
		windArrowShadeAppearance.setCompositingMode(compositingMode);
		// The wind arrows sit at fixed layers 49 and 50 in the overlay world, shade beneath the
		// arrow. They stay hidden until setWindArrow.
		windArrowShadeAppearance.setLayer(49);
		windArrowShadeAppearance.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
		overlayWorld.addChild(windArrowShade);
		windArrowShade.setRenderingEnable(false);
        String windArrowTexture = "/gamegui/wind_arrow.png";
		windArrow = MeshLoader.createTexturedMesh(1, windArrowTexture);
		windArrow.setScale(windScale, windScale, windScale);
		Appearance windArrowAppearance = windArrow.getAppearance(0);
		windArrowAppearance.setPolygonMode(polygonMode);
		windArrowAppearance.setCompositingMode(compositingMode);
		windArrowAppearance.setLayer(50);
		windArrowAppearance.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
		overlayWorld.addChild(windArrow);
		windArrow.setRenderingEnable(false);
        String flagIndicatorTexture = "/gamegui/flag_indicator.png";
		Image2D flagIndicatorImage = new Image2D(Image2D.RGBA, GameDisplay.loadImageOrNull(flagIndicatorTexture));
		flagIndicator = new Sprite3D(false, flagIndicatorImage, spriteAppearance);
		
		// This height is replaced by animateFlag on the first renderShot.
		flagIndicator.setTranslation(flagPosition.x, flagPosition.y + 10, flagPosition.z);
		spriteGroup.addChild(flagIndicator);
		float ballScale = 0.1f;
        String ballStaticShadeTexture = "/courses/common/objects/ball_static_shade.png";
		Image2D ballStaticShadeImage = new Image2D(Image2D.RGBA, GameDisplay.loadImageOrNull(ballStaticShadeTexture));
		
		ballStaticShade = new Sprite3D(false, ballStaticShadeImage, spriteAppearance);
		ballStaticShade.getAppearance().setLayer(layerIndex - 2);
		spriteGroup.addChild(ballStaticShade);
        String ballStaticTexture = "/courses/common/objects/ball_static.png";
		Image2D ballStaticImage = new Image2D(Image2D.RGBA, GameDisplay.loadImageOrNull(ballStaticTexture));
		ballStatic = new Sprite3D(false, ballStaticImage, spriteAppearance);
		ballStatic.getAppearance().setLayer(layerIndex - 1);
		spriteGroup.addChild(ballStatic);
        String ballShadowTexture = "/courses/common/objects/ballsprite_shadow.png";
		Image uiImage = GameDisplay.loadImage(ballShadowTexture);
		Image2D blobShadowImage = new Image2D(Image2D.RGBA, uiImage);
		// The shadow gets its own Appearance, so its layer is independent of the shared sprite
		// appearance.
		Appearance blobAppearance = new Appearance();
		blobAppearance.setCompositingMode(compositingMode);
		blobAppearance.setLayer(layerIndex++);
		ballShadow = new Sprite3D(true, blobShadowImage, blobAppearance);
		ballShadow.setScale(ballScale, ballScale, ballScale);
		spriteGroup.addChild(ballShadow);
        String ballSpriteTexture = "/courses/common/objects/ballsprite.png";
		uiImage = GameDisplay.loadImage(ballSpriteTexture);
		Image2D ballSpriteImage = new Image2D(Image2D.RGBA, uiImage);
		
		ballSprite = new Sprite3D(true, ballSpriteImage, spriteAppearance);
		ballSprite.setScale(ballScale, ballScale, ballScale);
		ballSprite.getAppearance().setLayer(layerIndex++);
		spriteGroup.addChild(ballSprite);
		return objectMap;
	}
	
	/**
	 * Two big-endian shorts, passed in read order as GridPoint's two arguments; CoordinateMapper
	 * converts the result to world space.
	 */
	private static GridPoint readPosition(DataInputStream data) throws IOException {
		return new GridPoint(
			data.readShort(),
			data.readShort());
	}

	
	/**
	 * The palette's 768 bytes are 256 RGB entries, and the 7176 raster bytes are 104 by 69
	 * one-byte palette indices. The skyline sprite is scaled to 1200 by 200. Both groups are
	 * attached to sceneRoot here, while still empty; later additions render through these same
	 * references.
	 */
	private void setupBackground() throws IOException {
		clearBackground = new Background();
		clearBackground.setColorClearEnable(true);
		clearBackground.setColor(0x6AACF8);
        String bgPaletteFile = "/courses/common/backgrounds/background.pal";
		byte[] palette = GameDisplay.readResourceBytes(bgPaletteFile, 768);

        String bgRawFile = "/courses/common/backgrounds/background.raw";
		byte[] rasterData = GameDisplay.readResourceBytes(bgRawFile, 7176);
		Image2D skyImage = new Image2D(Image2D.RGB, 104, 69, rasterData, palette);
		Appearance skyAppearance = new Appearance();
		skyAppearance.setCompositingMode(compositingMode);
		skyAppearance.setLayer(layerIndex++);
		skyline = new Sprite3D(true, skyImage, skyAppearance);
        
		skyline.setScale(1200.0F, 200.0F, 1.0F);
		worldGroup.addChild(skyline);
		sceneRoot.addChild(spriteGroup);
        sceneRoot.addChild(worldGroup);
		sceneRoot.setBackground(clearBackground);
	}
    
    /**
     * Starts the tracker at the tee facing the flag, so both positions must already be loaded. If
     * the tracker has no 3D sprite, nothing is added to the scene.
     */
    private void initBallTracker() {
        ballTracker = new PlayerModel();
        ballTracker.updatePlayer(teePosition, flagPosition, 0);
        Sprite3D sprite = ballTracker.sprite3D;
        if (sprite != null) {
            spriteGroup.addChild(sprite);
        }
	}

	/**
	 * Shadows are pinned to y = 0 directly under the ball, while the ball sprites take its full
	 * height.
	 */
	public final void moveBall(Vec3 position) {
		ballSprite.setTranslation(position.x, position.y, position.z);
		ballShadow.setTranslation(position.x, 0, position.z);
		ballStatic.setTranslation(position.x, position.y, position.z);
		ballStaticShade.setTranslation(position.x, 0, position.z);
	}
	
	/**
	 * The transform set here is the node's generic matrix, which M3G applies before scale,
	 * orientation and translation, so the offset and scale act in the arrow's own space. For
	 * aimArrow, the 0.2 scale times the load-time scale of 3 gives 0.6. The offset is -0.29 when
	 * swingMult exceeds 1, otherwise -0.03.
	 */
	public final void setAimArrows(Vec3 bPos, float aimRotation, float aimIdleRotation, float swingMult) { 
		float zOffset = (swingMult > 1) ? -0.29f : -0.03f;
		Transform askewTform = SharedTransform.getIdentityTransform();
		askewTform.postTranslate(0, 0, zOffset);
		askewTform.postScale(0.2f, 0.2f, 0.2f);
		aimArrow.setTransform(askewTform);
		aimArrow.setTranslation(bPos.x, 0f, bPos.z);
		aimArrow.setOrientation(aimRotation, 0f, 1f, 0f);
		askewTform = SharedTransform.getIdentityTransform();
		askewTform.postTranslate(0, 0, -0.5f);
		aimArrowIdle.setTransform(askewTform);
		aimArrowIdle.setTranslation(bPos.x, 0f, bPos.z);
		aimArrowIdle.setScale(2f, 1f, 1f);
		aimArrowIdle.setOrientation(aimIdleRotation, 0f, 1f, 0f);
	}
	
	public final void setAimVisible(boolean visible) {
		aimArrow.setRenderingEnable(visible);
	}
	
	public final void updateBallTrail(Vec3 ballPos, int cameraMode) {
		ballTracker.updatePlayer(ballPos, flagPosition, cameraMode);
	}
	
	/**
	 * Lays each arrow flat with a 90 degree turn about x, then turns it about y by the signed
	 * angle between the aim and wind directions. It sits at a fixed overlay spot with the shade 4
	 * units lower. Nothing in this class hides the arrows again.
	 */
	public final void setWindArrow(Plane3 aimDirs, Plane3 windDir) {
		Transform arrowTransform = SharedTransform.getIdentityTransform();
		arrowTransform.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
		arrowTransform.postRotate(MathUtil.signedAngle(aimDirs, windDir), 0.0F, 1.0F, 0.0F);
		Vec3 windPos = new Vec3(100F, 145F, -2F);
		windArrow.setTransform(arrowTransform);
		windArrow.setTranslation(windPos.x, windPos.y, windPos.z);
		windArrowShade.setTransform(arrowTransform);
		windArrowShade.setTranslation(windPos.x, windPos.y - 4F, windPos.z);
		windArrow.setRenderingEnable(true);
		windArrowShade.setRenderingEnable(true);
	}
	
	private void setBallVisible(boolean visible) {
		ballStatic.setRenderingEnable(visible);
		ballStaticShade.setRenderingEnable(visible);
		ballSprite.setRenderingEnable(visible);
		ballShadow.setRenderingEnable(visible);
	}
	
	/**
	 * Adds 0.25 radians per call, so the indicator bobs between heights 20 and 40, one cycle
	 * taking about 25 calls.
	 */
	private void animateFlag() {
		bobPhase += 0.25;
		float flagY = (float) (30 + 10 * Math.sin(bobPhase));
		flagIndicator.setTranslation(flagPosition.x, flagY, flagPosition.z);
	}

	
	/**
	 * Camera and look-at points are both flattened to y = 0 before differencing, so the skyline is
	 * pushed a horizontal 800 units from the camera toward the look-at point and held at height
	 * 80.
	 */
	private void placeSkyline(CameraRig camRig) {
		Plane3 cameraPos = new Plane3(camRig.position);
		Plane3 horizonDir = new Plane3((Vec3) camRig.lookAt);
		float flatY = 0;
		horizonDir.y = flatY;
		cameraPos.y = flatY;
		horizonDir.subtract(cameraPos);
		horizonDir.normalize();
		float horizonDistance = 800f;
		horizonDir.scale(horizonDistance);
		skyline.setTranslation(cameraPos.x + horizonDir.x, 80f, cameraPos.z + horizonDir.z);
	}
	
	/**
	 * Starts 4 units below the flag; setTiltArrow moves it later. It takes the next layer.
	 */
	private void addTiltArrow() {
		String tiltArrowTexture = "/courses/common/objects/tilt_arrow.png";
		tiltArrow = MeshLoader.createTexturedMesh(2, tiltArrowTexture);
		tiltArrow.setTranslation(flagPosition.x, flagPosition.y - 4, flagPosition.z);
		
		Appearance arrowAppearance = tiltArrow.getAppearance(0);
		arrowAppearance.setCompositingMode(compositingMode);
		arrowAppearance.getTexture(0).setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_NEAREST);
		arrowAppearance.setPolygonMode(polygonMode);
		arrowAppearance.setLayer(layerIndex++);
		spriteGroup.addChild(tiltArrow);
	}
	
	/**
	 * Lays the arrow flat at the given yaw with scale 2, then scrolls its texture. getTexCoords
	 * fills uv with the scale and then the three bias terms; the T bias grows by range / 2 and
	 * wraps down by 10 once above 10. Example: bias 9.5 with range 2 gives 10.5, then 0.5. The
	 * scale is always reset to 0.1.
	 */
	public final void setTiltArrow(Vec3 position, float yaw, float range) {
		tiltArrow.setTranslation(position.x, position.y, position.z);
		tiltArrow.setOrientation(yaw, 0f, 1f, 0f);
		tiltArrow.postRotate(90f, 1f, 0f, 0f);
		tiltArrow.setScale(2f, 2f, 2f);
		float[] uv = new float[4];
		VertexArray texCoords = tiltArrow.getVertexBuffer().getTexCoords(0, uv);
		
		uv[2] += range / 2;
		
		if (uv[2] > 10) {
			uv[2] -= 10;
		}
		
		float[] animParams = { uv[1], uv[2], uv[3] };
		tiltArrow.getVertexBuffer().setTexCoords(0, texCoords, 0.1f, animParams);
	}
    
	/**
	 * Both effects share the current layerIndex without advancing it. Their meshes sit in
	 * spriteGroup, so they appear only in the renderShot pass, which also steps them each frame.
	 */
	private void addEffects() {
        String bunkerBlastTexture = "/courses/common/events/bunkerblast.png";
		Vec3 bScale = new Vec3(0.6f, 0.3f, 1);
		bunkerBlast = new SplashEffect(bunkerBlastTexture, 4, 600, bScale, layerIndex, 2);
		Vec3 wScale = new Vec3(3, 1, 3);
        String waterSplashTexture = "/courses/common/events/watersplash.png";
		waterSplash = new SplashEffect(waterSplashTexture, 8, 1800, wScale, layerIndex, 1);
		spriteGroup.addChild(bunkerBlast.mesh);
		spriteGroup.addChild(waterSplash.mesh);
	}

	/**
	 * Restarts the bunker effect at position; renderShot advances and draws it.
	 */
	public final void playBunkerBlast(Vec3 position, float swingMult) {
		bunkerBlast.start(position, swingMult);
	}
	
	public final void playWaterSplash(Vec3 position, float swingMult) {
		waterSplash.start(position, swingMult);
	}
	
	/**
	 * Visits every child of treeGroup and shows it only when isBeyond returns true, that is when it
	 * is farther than 25 units from position; nearer trees are hidden. renderPreview calls this
	 * only in camera mode 6.
	 */
	public final void updateTrees(Vec3 position) {
		float[] treePosArray = new float[3];
		float distance = 25;
		for (int i = 0, size = treeGroup.getChildCount(); i < size; ++i) {
			Node tree = treeGroup.getChild(i);
			tree.getTranslation(treePosArray);
			Plane3 treePos = new Plane3(treePosArray);
			tree.setRenderingEnable(isBeyond(treePos, position, distance));
		}
	}
	
	/**
	 * Subtracts position from treePos in place and returns true when the remaining length exceeds
	 * distance. Example: a tree at (30, 0, 0) against the origin gives 30, more than 25, so true.
	 */
	private static boolean isBeyond(Plane3 treePos, Vec3 position, float distance) {
		treePos.subtract(position);
		return treePos.length() > distance;
	}
	
	/**
	 * Takes the next layer; renderShot updates the markers every frame.
	 */
	private void addIndicator() {
		indicator = new TrajectoryMarkers(layerIndex++);
		spriteGroup.addChild(indicator.root);
	}
}
