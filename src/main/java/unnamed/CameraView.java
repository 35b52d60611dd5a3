/*
 * Builds and draws a 3D golf hole with M3G: the constructor loads the sky, terrain tiles, ground
 * plane, hole objects and effect sprites into a main world, and builds a second world with a
 * parallel camera for HUD arrows. The scene is split in two groups: worldGroup holds sky, terrain,
 * ground and static markers, which renderFrame draws into a cached off-screen image only when a
 * redraw is due. spriteGroup holds flag, ball, trajectory markers and effects, which updateScene
 * draws straight onto the screen with clears turned off, and renderOverlay then adds the HUD
 * world. Every loader takes layers from the shared nextLayer counter, so the order in which
 * objects are created sets their draw order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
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
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public final class CameraView {

   /**
    * Holds the course scene; rendered by both renderFrame and updateScene, each enabling a
    * different top-level group.
    */
   private World mainWorld;
   /**
    * Holds only the wind arrows and its own parallel camera; drawn by renderOverlay.
    */
   private World hudWorld;

   private Graphics3D graphics3D;
   private Image frameImage;

   private Camera camera;

   /**
    * Terrain, sky, ground plane, hole mesh and idle aim arrow; enabled only while renderFrame
    * builds the cached frame.
    */
   private Group worldGroup;
   /**
    * Per-frame objects; enabled only while updateScene draws onto the screen.
    */
   private Group spriteGroup;
   private Group terrainGroup;
   private Group roughGroup;
   private Group treeGroup;

   private PlayerSprite player;
   private Sprite3D ballSprite;
   private Sprite3D ballShadowSprite;
   private Sprite3D ballStaticSprite;
   private Sprite3D ballStaticShadowSprite;
   private Sprite3D flagSprite;
   private Sprite3D flagIndicatorSprite;
   private Sprite3D holeStaticSprite;

   private Mesh windArrow;
   private Mesh windArrowShade;
   private Mesh holeMesh;

   private Mesh aimArrow;
   private Mesh aimArrowIdle;

   private Sprite3D skySprite;

   private TreeGroups treeLayout;

   /**
    * Static, so every appearance built here and in any other CameraView shares this object; the
    * constructor reconfigures it on each construction.
    */
   static PolygonMode polygonMode = new PolygonMode();
   /**
    * Shared by almost all appearances; depth test and depth write are turned off below, so overlap
    * is settled only by appearance layers.
    */
   static CompositingMode compositingMode = new CompositingMode();

   private Background skyBackground;

   private Mesh groundMesh;

   /**
    * Layer for the next appearance. M3G draws lower layers first, so starting near the bottom of
    * its -63..63 range and incrementing makes sky, ground, terrain tiles and objects draw in
    * creation order.
    */
   private int nextLayer = -62;

   private boolean enabled = true;

   private Vector3 holePosition;
   private Vector3 teePosition;

   /**
    * True only until the first redraw in renderFrame; afterwards the cached frame is rebuilt only
    * when the shot-state checks ask for it.
    */
   private boolean needsRedraw = true;

   /**
    * Filled by loadHole with keys "tee", "flag" and "tree0" to "tree3".
    */
   private Hashtable objects;

   private Mesh tiltArrow;

   private AnimatedSprite waterSplash;
   private AnimatedSprite bunkerBlast;

   private TrajectoryGroup trajectoryRoot;

   /**
    * Advanced by 0.25 on each updateScene call to bob the flag indicator.
    */
   private float wavePhase = 0.0F;

   public CameraView(int courses, int hole) {

      this.mainWorld = new World();
      this.graphics3D = Graphics3D.getInstance();
      this.camera = new Camera();
      this.hudWorld = new World();
      this.worldGroup = new Group();
      this.spriteGroup = new Group();
      this.terrainGroup = new Group();
      this.roughGroup = new Group();
      this.treeGroup = new Group();

      // The shared modes are set before any appearance below uses them.
      polygonMode.setCulling(PolygonMode.CULL_NONE);
      polygonMode.setWinding(PolygonMode.WINDING_CW);
      polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
      polygonMode.setPerspectiveCorrectionEnable(true);
      compositingMode.setAlphaWriteEnable(true);
      compositingMode.setAlphaThreshold(0.01F);
      compositingMode.setColorWriteEnable(true);
      compositingMode.setBlending(CompositingMode.ALPHA);
      compositingMode.setDepthTestEnable(false);
      compositingMode.setDepthWriteEnable(false);

      // Off-screen image the size of the screen; renderFrame draws the slow-changing scene into it
      // and returns it as the cached frame.
      this.frameImage = Image.createImage(Renderer.getWidth(),
            Renderer.getHeight());

      // The outer catch covers the sky resource reads; a failure there skips the rest of the
      // setup, including the player.
      try {
         skyBackground = new Background();
         skyBackground.setColorClearEnable(true);
         skyBackground.setColor(0x6AACF8);
         byte[] brightnesstable = Renderer.readResource(
               "/courses/common/backgrounds/background.pal", 768);
         byte[] skydata = Renderer.readResource(
               "/courses/common/backgrounds/background.raw", 7176);
         // A palettized image: 104 x 69 = 7176 index bytes, with a 768-byte palette of 256 RGB
         // entries.
         Image2D bgTextureImg = new Image2D(Image2D.RGB, 104, 69, skydata,
               brightnesstable);
         Appearance skyApp = new Appearance();
         skyApp.setCompositingMode(compositingMode);
         // The sky takes the first layer, so it is drawn behind everything else.
         skyApp.setLayer(nextLayer++);
         skySprite = new Sprite3D(true, bgTextureImg, skyApp);
         skySprite.setScale(1200.0F, 200F, 1.0F);
         worldGroup.addChild(skySprite);

         // Main world (3D graphics)
         mainWorld.addChild(this.spriteGroup);
         mainWorld.addChild(this.worldGroup);

         mainWorld.setBackground(skyBackground);

         // 60 degree vertical field of view, screen aspect ratio, near plane 0.5 and far plane
         // 4000.
         camera.setPerspective(60.0F, (float) Renderer.getWidth()
               / Renderer.getHeight(), 0.5F, 4000.0F);
         mainWorld.addChild(camera);
         mainWorld.setActiveCamera(camera);

         // HUD world
         Camera hudCam = new Camera();
         // The view volume's height equals the screen height, so one HUD unit is about one pixel;
         // updateWind places arrows in these units.
         hudCam.setParallel(Renderer.getHeight(), (float) Renderer.getWidth()
               / Renderer.getHeight(), 1.0F, 10.0F);
         hudWorld.addChild(hudCam);
         hudWorld.setActiveCamera(hudCam);

         // The HUD background clears neither colour nor depth, so the HUD is drawn over whatever
         // the screen already shows.
         Background hudBackground = new Background();
         hudBackground.setColorClearEnable(false);
         hudBackground.setDepthClearEnable(false);
         hudWorld.setBackground(hudBackground);

         // Terrain, objects, etc
         Renderer.printHeap();
         // Failures while loading terrain, hole objects or effects are printed and swallowed, so
         // construction goes on and the player is still created.
         try {
            loadTerrain(worldGroup, courses, hole);

            // Ground Plane
            this.groundMesh = MeshFactory.createMesh(1, null);
            groundMesh.setScale(1400.0F, 1400.0F, 1400.0F);
            byte[] gpImg = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            byte[] grAdjTable = Renderer.readResource(
                  "/courses/common/lum_adjust.raw", 256);
            Image2D grAdjustImg = new Image2D(Image2D.ALPHA, 16, 16,
                  grAdjTable);
            Texture2D grAdjTexture = new Texture2D(grAdjustImg);
            grAdjTexture.setFiltering(Texture2D.FILTER_NEAREST,
                  Texture2D.FILTER_LINEAR);
            grAdjTexture.setBlending(Texture2D.FUNC_BLEND);
            Image2D gpImage2D = new Image2D(Image2D.RGB, 2, 2, gpImg);
            Texture2D gpTexture = new Texture2D(gpImage2D);
            gpTexture.setFiltering(Texture2D.FILTER_NEAREST,
                  Texture2D.FILTER_LINEAR);
            gpTexture.setBlending(Texture2D.FUNC_DECAL);

            Appearance groundApp = groundMesh.getAppearance(0);
            groundApp.setTexture(0, grAdjTexture);
            groundApp.setTexture(1, gpTexture);
            groundApp.setCompositingMode(compositingMode);
            groundApp.setPolygonMode(polygonMode);
            groundApp.setLayer(nextLayer++);
            worldGroup.addChild(groundMesh);

            // Load hole objects (tee, flag, trees, markers)
            objects = this.loadHole(courses, hole);

            // Event Sprites

            // Bunker Blast
            bunkerBlast = new AnimatedSprite("/courses/common/events/bunkerblast.png", 4, 600L, new Vector3(0.6F,
                  0.3F, 1.0F), nextLayer, 2);
            waterSplash = new AnimatedSprite("/courses/common/events/watersplash.png", 8, 1800L, new Vector3(3.0F,
                  1.0F, 3.0F), nextLayer, 1);
            this.spriteGroup.addChild(bunkerBlast.mesh);
            this.spriteGroup.addChild(waterSplash.mesh);

            this.trajectoryRoot = new TrajectoryGroup(nextLayer++);
            this.spriteGroup.addChild(trajectoryRoot.root);
         }
         catch (Exception exc) {
            exc.printStackTrace();
         }

         Renderer.printHeap();

         player = new PlayerSprite();
         // The player starts at the tee, facing the hole, on frame 0; its sprite can be null, so
         // it is added only when present.
         player.setPose(teePosition, holePosition, 0);
         Sprite3D playerSprite = player.sprite3d;
         if (playerSprite != null) {
            spriteGroup.addChild(playerSprite);
         }
      }
      catch (IOException exc) {
         exc.printStackTrace();
      }
   }

   /**
    * Redraws the cached world image only when the shot state asks for it, otherwise returning the
    * previous frame unchanged. The caller is expected to show the image and then call updateScene
    * to draw sprites over it.
    */
   public final Image renderFrame(ShotState shotState, boolean ballMoving,
         boolean hitHazard, float targetDistance, Widget main) {

      // Work on a local flag so each switch case can force a redraw without touching the field.
      boolean frameNeedsRedraw = needsRedraw;

      // Full clears are needed here because this path renders the whole background; updateScene
      // turns them off again.
      skyBackground.setColorClearEnable(true);
      skyBackground.setDepthClearEnable(true);

      switch (shotState.mode) {
      case 4:
         shotState.setMode(shotState.mode);
         frameNeedsRedraw = true;
         break;

      // Move the position with the direction keys
      case 6:
         if (Renderer.isLeftPressed()) {
            shotState.position.x -= 5.0F;
         }
         if (Renderer.isRightPressed()) {
            shotState.position.x += 5.0F;
         }
         if (Renderer.isUpPressed()) {
            shotState.position.z -= 5.0F;
         }
         if (Renderer.isDownPressed()) {
            shotState.position.z += 5.0F;
         }
         shotState.setMode(shotState.mode);
         frameNeedsRedraw = true;
         break;

      case 7:
         frameNeedsRedraw = true;
         break;

      default:
         // Consuming the dirty flag here means each shot change causes exactly one redraw.
         boolean shotChanged = shotState.dirty;
         shotState.dirty = false;
         frameNeedsRedraw |= shotChanged;
         break;
      }

      if (frameNeedsRedraw || needsRedraw) {
         int i;
         // Trees close to the position being placed are hidden, see updateTreeVisibility.
         boolean positioningTeeMark = shotState.mode == 6;
         if (positioningTeeMark) {
            updateTreeVisibility(shotState.position);
         }

         // Unless the ball is moving, in a hazard or positioning, runs a fade of four steps, each
         // drawing the fader and overlay and sleeping 40 ms, about 160 ms in total; otherwise it
         // exits at once.
         for (i = 0; i < 4; i++) {
            if (!ballMoving && !hitHazard && !positioningTeeMark) {
               FaderBackground.draw();
               main.drawOverlay();
               Renderer.flushScreen();
               Renderer.sleep(40L);
            }
            else {
               break;
            }
         }

         main.drawOverlay();

         // The sky billboard goes 800 units past the camera along the flat direction towards the
         // target, at height 80. Example: camera (0, y, 0) and target (0, y, -100) give direction
         // (0, 0, -1), so the sky sits at (0, 80, -800).
         Vector3 cameraPosition = shotState.position;
         UnitVector skyVector = new UnitVector(cameraPosition);
         UnitVector targetVector = new UnitVector((Vector3) shotState.target);
         targetVector.y = 0.0F;
         skyVector.y = 0.0F;
         targetVector.subtract(skyVector);
         targetVector.normalize();
         targetVector.scale(800.0F);
         skySprite.setTranslation(skyVector.x + targetVector.x, 80.0F,
               skyVector.z + targetVector.z);
         // Only the background part of the scene goes into the cached frame; sprites are left to
         // updateScene.
         worldGroup.setRenderingEnable(true);
         spriteGroup.setRenderingEnable(false);
         skyBackground.setColorClearEnable(true);
         skyBackground.setCrop(0, shotState.transitionFrames, 104, 208);
         // The idle aim arrow shows only while the ball is still and targetDistance is above 1.
         aimArrowIdle.setRenderingEnable(!ballMoving && targetDistance > 1.0F);

         // The image is cleared to black before the 3D render is bound to it.
         Graphics target = frameImage.getGraphics();
         target.setColor(0);
         target.fillRect(0, 0, frameImage.getWidth(), frameImage.getHeight());

         graphics3D.bindTarget(frameImage.getGraphics());

         // The ground plane follows the camera on x and z so its finite size always covers the
         // view.
         if (shotState.needsUpdate) {
            groundMesh.setTranslation(cameraPosition.x, 0.0F, cameraPosition.z);
            groundMesh.setRenderingEnable(true);
         }
         else {
            groundMesh.setRenderingEnable(false);
         }

         if (player.sprite3d != null) {
            player.sprite3d.setRenderingEnable(shotState.followTrack);
         }
         player.visible = true;
         graphics3D.render(mainWorld);

         Graphics3D g3d = graphics3D;
         TreeGroups trees = this.treeLayout;
         // Trees are drawn in immediate mode, one render per TreeSpot using its group.
         // Transform.get returns a row-major 4 x 4 matrix, so elements 3, 7 and 11 are the x, y
         // and z translation; y stays 0, which puts every tree on the ground.
         Enumeration treeList = trees.trees.elements();
         Transform treeTransform = new Transform();
         treeTransform.setIdentity();
         float[] matrix3 = new float[16];
         treeTransform.get(matrix3);
         while (treeList.hasMoreElements()) {
            TreeSpot pos = (TreeSpot) treeList.nextElement();
            matrix3[3] = pos.x;
            matrix3[7] = 0.0F;
            matrix3[11] = pos.z;
            treeTransform.set(matrix3);
            g3d.render(trees.groups[(int) pos.groupIndex], treeTransform);
         }

         // Must pair with bindTarget above before any other target is bound.
         graphics3D.releaseTarget();

         needsRedraw = false;
         // Leaving modes 1 or 5, or entering mode 13, tells the screen to start updating.
         if (shotState.previousMode == 1
               || shotState.previousMode == 5
               || shotState.mode == 13) {
            main.updating = true;
         }
      }
      return frameImage;
   }

   /**
    * Draws the per-frame objects directly onto the screen and advances their animations; each call
    * moves effects, flag bob and trajectory markers one step. Nothing happens while the view is
    * disabled.
    */
   public final void updateScene(ShotState shot, Vector3 ballPos,
         Vector3 aimPoint, UnitVector cameraTarget, float holeDistance,
         boolean targetOnGreen, boolean ballOnGreen, boolean inPlay,
         boolean ballMoving, boolean putter, boolean aiming) {

      if (!enabled) {
         return;
      }

      bunkerBlast.update();
      waterSplash.update();
      wavePhase = (float) (wavePhase + 0.25);
      // The indicator bobs between 20 and 40 units high: 30 + 10 x sin(phase).
      final float bobHeight = (float) (30.0 + 10.0 * Math.sin(wavePhase));
      flagIndicatorSprite.setTranslation(holePosition.x, bobHeight,
            holePosition.z);
      // With clears off, the sprite render lands on top of what is already in the screen graphics.
      skyBackground.setColorClearEnable(false);
      skyBackground.setDepthClearEnable(false);

      worldGroup.setRenderingEnable(false);
      spriteGroup.setRenderingEnable(true);

      // Non-short-circuit operators, so every term is evaluated. The flag shows when the ball is
      // off the green with holeDistance under 200, or in mode 6 or 1.
      boolean showFlag = (!ballOnGreen & holeDistance < 200.0F)
            | shot.mode == 6
            | shot.mode == 1;
      flagSprite.setRenderingEnable(showFlag);
      // The indicator replaces the flag only when the flag is hidden while the ball is off green.
      flagIndicatorSprite.setRenderingEnable(!showFlag && !ballOnGreen);

      tiltArrow
            .setRenderingEnable(ballOnGreen && targetOnGreen && !ballMoving && aiming);

      // All four ball sprites follow the inPlay flag; the static pair may be hidden again just
      // below.
      ballStaticSprite.setRenderingEnable(inPlay);
      ballStaticShadowSprite.setRenderingEnable(inPlay);
      ballSprite.setRenderingEnable(inPlay);
      ballShadowSprite.setRenderingEnable(inPlay);

      UnitVector cameraDelta = new UnitVector();
      cameraDelta.setDifference(cameraTarget, shot.position);
      // When the camera target is within 6 units of the camera position, the static ball and its
      // shadow are hidden.
      if (cameraDelta.length() < 6.0F) {
         ballStaticSprite.setRenderingEnable(false);
         ballStaticShadowSprite.setRenderingEnable(false);
      }

      int mode = shot.mode;
      boolean bothOnGreen = targetOnGreen && ballOnGreen;
      // The trajectory shows in modes 1 or 8, or in mode 15 with both on the green, and only
      // while the ball is not moving.
      if (!(((mode == 1) | (mode == 8) | (mode == 15 && bothOnGreen))
            & !ballMoving)) {
         trajectoryRoot.root.setRenderingEnable(false);
      }
      else {
         trajectoryRoot.root.setRenderingEnable(true);
         trajectoryRoot.shadeGroup.setRenderingEnable(mode != 1
               && !bothOnGreen && !putter);
         UnitVector flightDelta = new UnitVector();
         flightDelta.setDifference(ballPos, aimPoint);
         float distance = flightDelta.length();
         Vector3 point = new Vector3();
         // Spread the markers along the line, lifted in an arc while in flight
         for (int i = 0; i < trajectoryRoot.markers.length; i++) {
            // Markers are spaced evenly and shifted by phase, then wrapped into 0..1. Example with
            // 10 markers and phase 0.35: marker 8 gets 0.8 + 0.35 = 1.15, which wraps to 0.15.
            float t = i * (1.0F / trajectoryRoot.markers.length)
                  + trajectoryRoot.markerPhase;
            if (t > 1.0F) {
               t -= 1.0F;
            }
            point.lerp(ballPos, aimPoint, t);
            // A half-sine arc scaled by distance: at t = 0.5 and a distance of 380 the height is
            // 50; at the ends it is 0. The arc is flat with both on the green and for the putter.
            float height = !bothOnGreen && !putter ? (float) Math
                  .sin(t * Math.PI) * 50.0F * (distance / 380.0F) : 0.0F;
            trajectoryRoot.markers[i].setTranslation(point.x, height, point.z);
            trajectoryRoot.markerShades[i].setTranslation(point.x, 0.0F,
                  point.z);
         }
         // The phase grows 0.01 per call, so the markers drift along the line and wrap after 100
         // calls.
         trajectoryRoot.markerPhase += 0.01F;
         if (trajectoryRoot.markerPhase > 1.0F) {
            trajectoryRoot.markerPhase -= 1.0F;
         }
         // In mode 1 the marker is dropped at aimPoint only while hidden, so it is not moved on
         // every call.
         if (!trajectoryRoot.splash.mesh.isRenderingEnabled() && mode == 1) {
            trajectoryRoot.splash.place(aimPoint, 0.0F);
         }
         trajectoryRoot.splash.update();
      }

      graphics3D.bindTarget(Renderer.getGraphics());
      graphics3D.render(mainWorld);
      graphics3D.releaseTarget();

      // In mode 2, when the player uses its 2D sprite, it is painted after the 3D render so it
      // appears on top.
      if (player.usesSprite2D && shot.mode == 2
            && player.visible) {
         player.sprite2d.paint(Renderer.getGraphics());
      }
   }

   /**
    * Draws the HUD world over the screen without clearing; it should come after updateScene so the
    * arrows end up on top.
    */
   public final void renderOverlay() {
      graphics3D.bindTarget(Renderer.getGraphics());
      graphics3D.render(hudWorld);
      graphics3D.releaseTarget();
   }

   /**
    * Builds one large base tile plus one overlay tile per texture/mask pair, and adds both tile
    * groups to the scene.
    */
   private void loadTerrain(javax.microedition.m3g.Group scene, int courses,
         int hole) {
      String holeDir = "/courses/" + courses + "/holes/"
            + hole + "/";
      // Stored as pairs: texture name at even index and mask at the next index; index 0 and 1
      // serve the base tile, and each later pair serves one overlay.
      String[] textureNames = { "oob.png", null, "grass.png", null,
            "fairway.png", "fairway_alpha.bin", "sand.png", "sand_alpha.bin",
            "green.png", "green_alpha.bin", "black.png", "luminance.jpg",
            "water.png", "water_alpha.bin" };
      // After the overrides below, scales are {100, 128, 7000, 128, 100, 1, 7000}.
      float[] scales = { 100.0F, 7000.0F, 100.0F, 100.0F, 100.0F, 1.0F, 100.0F };
      scales[1] = 128.0F;
      scales[2] = 7000.0F;
      scales[3] = 128.0F;
      scales[4] = 100.0F;
      scales[6] = 7000.0F;
      // Only entry 2 ends up non-zero (50).
      int[] darkening = { 0, 0, 0, 0, 0, 0, 0 };
      darkening[1] = 0;
      darkening[2] = 50;
      darkening[3] = 0;
      darkening[4] = 0;
      darkening[6] = 0;
      boolean[] bothMapsRequired = { false, false, true, true, true, false, true };
      Vector hitFairways = new Vector();
      hitFairways.addElement("fairway.png");
      // 2000 x 2000 base tile using the first pair, with no mask file.
      GroundTile ground = new GroundTile((short) 2000, (short) 2000,
            "/courses/common/terrain/" + textureNames[0], holeDir
                  + textureNames[1], nextLayer++, scales[0],
            bothMapsRequired[0], darkening[0]);
      terrainGroup.addChild(ground.mesh);
      int nameIndex = 2;
      int scaleIndex = 1;
      Mesh tileMesh = null;
      int i = 1;
      // Overlays 1 to 6 use name pairs 2 to 13 and per-tile settings at the same index. Example: i
      // = 2 takes fairway.png with fairway_alpha.bin, scale 7000, both maps needed, darkening 50.
      for (int l = scales.length; i < l; i++) {
         String texture = textureNames[nameIndex];
         String masks = textureNames[nameIndex + 1];
         boolean luminance = false;
         if (masks != null) {
            luminance = masks.equals("luminance.jpg");
         }
         GroundTile overlay = new GroundTile((short) 800, (short) 800,
               "/courses/common/terrain/" + textureNames[nameIndex], holeDir
                     + textureNames[nameIndex + 1], nextLayer++,
               scales[scaleIndex], bothMapsRequired[scaleIndex],
               darkening[scaleIndex]);
         tileMesh = overlay.mesh;
         // Tiles whose texture name is listed in hitFairways go to terrainGroup; every other
         // loaded tile goes to roughGroup.
         if (tileMesh != null && hitFairways.contains(texture)) {
            terrainGroup.addChild(tileMesh);
         }
         else if (tileMesh != null) {
            roughGroup.addChild(overlay.mesh);
         }

         nameIndex += 2;
         scaleIndex++;
      }
      scene.addChild(terrainGroup);
      scene.addChild(roughGroup);
   }

   /**
    * Reads the hole's object file: tee point, hole point, then four blocks, each a short count
    * followed by that many points. It also creates every hole sprite and mesh and returns the map
    * of positions.
    */
   private Hashtable loadHole(int courses, int hole) throws IOException {
      String path = "/courses/" + courses + "/holes/"
            + hole + "/" + "objects.bin";
      DataInputStream stream = new DataInputStream(
            getClass().getResourceAsStream(path));
      Hashtable objectCollection = new Hashtable();
      teePosition = CoordConverter.toWorld(CameraView.readPoint(stream));
      holePosition = CoordConverter.toWorld(CameraView.readPoint(stream));
      objectCollection.put("tee", teePosition);
      objectCollection.put("flag", holePosition);
      // The tree layout takes the current layer without advancing it.
      treeLayout = new TreeGroups(nextLayer);
      Vector treeLists[] = new Vector[3 + 1];

      int i;
      for (i = 0; i < treeLists.length; i++) {
         treeLists[i] = new Vector();
      }

      for (i = 0; i < 4; i++) {
         int groupTreeCount = stream.readShort();
         for (int idx = 0; idx < groupTreeCount; idx++) {
            Vector3 position = CoordConverter.toWorld(CameraView
                  .readPoint(stream));
            // Each tree gets a group from 0 to 3 by random draw, not by the block it came from;
            // abs keeps a negative remainder in range.
            int groupIndex = MathUtil.abs(Debug.nextRandom() % 4);
            treeLayout.trees.addElement(new TreeSpot(position.x, position.z,
                  groupIndex));
            treeLists[groupIndex].addElement(position);
         }

      }
      stream.close();
      for (i = 0; i < treeLists.length; i++) {
         objectCollection.put("tree" + i, treeLists[i]);
      }

      worldGroup.addChild(treeGroup);

      // Requests a collection before the image loads below.
      System.gc();

      String flagSpritePath = "/courses/common/objects/flag.png";
      Image flagImage = Renderer.getImage(flagSpritePath);
      Image2D flagImage2D = new Image2D(Image2D.RGBA, flagImage);
      Appearance flagSpriteAppearance = new Appearance();
      flagSpriteAppearance.setCompositingMode(compositingMode);
      // This appearance object is also passed to the hole static, indicator and ball sprites
      // below.
      flagSpriteAppearance.setLayer(nextLayer);
      flagSprite = new Sprite3D(false, flagImage2D, flagSpriteAppearance);
      flagSprite.setTranslation(holePosition.x, 0.0F, holePosition.z);
      spriteGroup.addChild(flagSprite);

      // Hole mesh
      holeMesh = MeshFactory.createMesh(1,
            "/courses/common/objects/hole.png");
      holeMesh.setTranslation(holePosition.x, 0.0F, holePosition.z);
      Appearance hmApp = holeMesh.getAppearance(0);
      hmApp.setPolygonMode(polygonMode);
      // The hole mesh sits two layers above the current one and is scaled to 0.18.
      hmApp.setLayer(nextLayer + 2);
      hmApp.setCompositingMode(compositingMode);
      holeMesh.setScale(0.18F, 0.18F, 0.18F);
      worldGroup.addChild(holeMesh);

      // Hole Static
      Image holeStaticImage = Renderer.loadImage(
            "/courses/common/objects/hole_static.png");
      Image2D holeStaticImage2D = new Image2D(Image2D.RGBA, holeStaticImage);
      holeStaticSprite = new Sprite3D(false, holeStaticImage2D,
            flagSpriteAppearance);
      holeStaticSprite.getAppearance().setLayer(nextLayer + 1);
      holeStaticSprite.setTranslation(holePosition.x, holePosition.y,
            holePosition.z);
      worldGroup.addChild(holeStaticSprite);

      // Tilt arrow
      tiltArrow = MeshFactory.createMesh(2,
            "/courses/common/objects/tilt_arrow.png");
      // The tilt arrow starts 4 units below the hole; updateTiltArrow moves it later.
      tiltArrow.setTranslation(holePosition.x, holePosition.y - 4.0F,
            holePosition.z);
      Appearance arrowApp = tiltArrow.getAppearance(0);
      arrowApp.setCompositingMode(compositingMode);
      arrowApp.getTexture(0).setFiltering(Texture2D.FILTER_LINEAR,
            Texture2D.FILTER_NEAREST);
      arrowApp.setPolygonMode(polygonMode);
      arrowApp.setLayer(nextLayer++);
      spriteGroup.addChild(tiltArrow);

      // Aim arrow
      aimArrowIdle = MeshFactory.createMesh(1,
            "/gamegui/aim_arrow_idle.png");
      Appearance aimIdleApp = aimArrowIdle.getAppearance(0);
      aimIdleApp.setPolygonMode(polygonMode);
      aimIdleApp.setCompositingMode(compositingMode);
      aimIdleApp.setLayer(nextLayer);
      // The idle arrow is stretched twice as wide on x; updateAim sets the same scale again.
      aimArrowIdle.setScale(2.0F, 1.0F, 1.0F);
      worldGroup.addChild(aimArrowIdle);
      aimArrow = MeshFactory.createMesh(1,
            "/gamegui/aim_arrow.png");
      Appearance aimApp = aimArrow.getAppearance(0);
      aimApp.setPolygonMode(polygonMode);
      aimApp.setCompositingMode(compositingMode);
      aimApp.setLayer(nextLayer);
      aimApp.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST,
            Texture2D.FILTER_NEAREST);
      aimArrow.setScale(3.0F, 3.0F, 3.0F);
      spriteGroup.addChild(aimArrow);

      // Wind indicator
      windArrowShade = MeshFactory.createMesh(1,
            "/gamegui/wind_arrow_shade.png");
      windArrowShade.setScale(32.0F, 32.0F, 32.0F);
      Appearance windArrowShadeApp = windArrowShade.getAppearance(0);
      windArrowShadeApp.setPolygonMode(polygonMode);
      windArrowShadeApp.setCompositingMode(compositingMode);
      // Fixed HUD layers 49 and 50 put the arrow above its shade; both stay hidden until
      // updateWind.
      windArrowShadeApp.setLayer(-15 + 64);
      windArrowShadeApp.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST,
            Texture2D.FILTER_LINEAR);
      hudWorld.addChild(windArrowShade);
      windArrowShade.setRenderingEnable(false);
      windArrow = MeshFactory.createMesh(1,
            "/gamegui/wind_arrow.png");
      windArrow.setScale(32.0F, 32.0F, 32.0F);
      Appearance windArrowApp = windArrow.getAppearance(0);
      windArrowApp.setPolygonMode(polygonMode);
      windArrowApp.setCompositingMode(compositingMode);
      windArrowApp.setLayer(-15 + 65);
      windArrowApp.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST,
            Texture2D.FILTER_LINEAR);
      hudWorld.addChild(windArrow);
      windArrow.setRenderingEnable(false);

      // Hole indicator sprite
      Image flagIndicatorImage = Renderer.loadImage(
            "/gamegui/flag_indicator.png");
      Image2D flagIndicatorImage2D = new Image2D(Image2D.RGBA,
            flagIndicatorImage);
      flagIndicatorSprite = new Sprite3D(false, flagIndicatorImage2D,
            flagSpriteAppearance);
      // Starts 10 units above the hole; updateScene then sets its height each call.
      flagIndicatorSprite.setTranslation(holePosition.x, holePosition.y + 10.0F,
            holePosition.z);
      spriteGroup.addChild(flagIndicatorSprite);

      // Static ball shadow
      Image2D ballImg = new Image2D(Image2D.RGBA,
            Renderer.loadImage("/courses/common/objects/ball_static_shade.png"));
      ballStaticShadowSprite = new Sprite3D(false, ballImg, flagSpriteAppearance);
      // The static shadow goes two layers below the current one and the static ball one below, so
      // the shadow is drawn first.
      ballStaticShadowSprite.getAppearance().setLayer(nextLayer - 2);
      spriteGroup.addChild(ballStaticShadowSprite);

      // Static ball
      Image2D ballStaticImg = new Image2D(Image2D.RGBA,
            Renderer.loadImage("/courses/common/objects/ball_static.png"));
      ballStaticSprite = new Sprite3D(false, ballStaticImg, flagSpriteAppearance);
      ballStaticSprite.getAppearance().setLayer(nextLayer - 1);
      spriteGroup.addChild(ballStaticSprite);

      // Ball shadow image/sprite
      String ballShadowPath = "/courses/common/objects/ballsprite_shadow.png";
      Image ballShadowImage = Renderer.getImage(ballShadowPath);
      Image2D ballShadowImg = new Image2D(Image2D.RGBA, ballShadowImage);
      Appearance shadowSpriteAppearance = new Appearance();
      shadowSpriteAppearance.setCompositingMode(compositingMode);
      // The shadow billboard takes its own appearance and layer; the ball sprite below takes the
      // next layer, so it is drawn over the shadow.
      shadowSpriteAppearance.setLayer(nextLayer++);
      ballShadowSprite = new Sprite3D(true, ballShadowImg,
            shadowSpriteAppearance);
      ballShadowSprite.setScale(0.1F, 0.1F, 0.1F);
      spriteGroup.addChild(ballShadowSprite);

      // Ball image
      String ballImagePath = "/courses/common/objects/ballsprite.png";
      Image ballImage = Renderer.getImage(ballImagePath);
      Image2D ballImg2D = new Image2D(Image2D.RGBA, ballImage);
      ballSprite = new Sprite3D(true, ballImg2D, flagSpriteAppearance);
      ballSprite.setScale(0.1F, 0.1F, 0.1F);
      ballSprite.getAppearance().setLayer(nextLayer++);
      spriteGroup.addChild(ballSprite);
      return objectCollection;
   }

   /**
    * Reads two signed 16-bit big-endian values in stream order.
    */
   private static Point readPoint(DataInputStream stream) throws IOException {
      return new Point(stream.readShort(), stream.readShort());
   }

   public final Camera getCamera() {
      return this.camera;
   }

   public final Vector3 getHolePosition() {
      return this.holePosition;
   }

   public final Vector3 getTeePosition() {
      return this.teePosition;
   }

   /**
    * Convert a 3D vector to a 2D screen point
    * @param worldLoc
    * @return screenLoc
    */
   public final int[] toScreen(Vector3 worldLoc) {
      // Works in homogeneous coordinates with w = 1 so the projection's perspective divide can be
      // applied.
      float[] vector = new float[4];
      int[] point = new int[4];
      Transform transform = new Transform();
      Transform transform2 = new Transform();
      Transform transform3 = new Transform();
      camera.getCompositeTransform(transform3);
      vector[0] = worldLoc.x;
      vector[1] = worldLoc.y;
      vector[2] = worldLoc.z;
      vector[3] = 1.0F;
      camera.getProjection(transform);
      transform2.set(transform3);
      // The camera's composite transform maps camera space to world space; its inverse brings the
      // world point into camera space before projection.
      transform2.invert();
      transform2.transform(vector);
      transform.transform(vector);
      int width = graphics3D.getViewportWidth();
      int height = graphics3D.getViewportHeight();
      // Perspective divide gives normalized coordinates in -1..1 for points inside the view.
      vector[0] /= vector[3];
      vector[1] /= vector[3];
      // Maps to pixels with y flipped. Example: width 240 and x = 0.5 give 0.5 x 120 + 120 = 180.
      vector[0] = vector[0] * (width >> 1) + (width >> 1);
      vector[1] = (height >> 1) - vector[1] * (height >> 1);
      point[0] = (int) vector[0];
      point[1] = (int) vector[1];
      // The last two entries hold the projected z and w, truncated to int; z is not divided by w.
      point[2] = (int) vector[2];
      point[3] = (int) vector[3];
      return point;
   }

   public final Hashtable getObjects() {
      return objects;
   }

   /**
    * Shadows stay on the ground at y = 0 under the ball's x and z.
    */
   public final void setBallPosition(Vector3 pos) {
      ballSprite.setTranslation(pos.x, pos.y, pos.z);
      ballShadowSprite.setTranslation(pos.x, 0.0F, pos.z);
      ballStaticSprite.setTranslation(pos.x, pos.y, pos.z);
      ballStaticShadowSprite.setTranslation(pos.x, 0.0F, pos.z);
   }

   public final void updateAim(Vector3 pos, float angle, float angleIdle,
         float targetDistance) {
      // The aim arrow is pushed further along its own axis when targetDistance is above 1.
      float offSet = targetDistance > 1.0F ? -0.29F : -0.03F;
      Transform aimArrowTransform = IdentityTransform.getIdentity();
      // This generic matrix is applied in local space before the node's rotation and translation,
      // so the offset follows the aim direction; the result is also scaled to 0.2.
      aimArrowTransform.postTranslate(0.0F, 0.0F, offSet);
      aimArrowTransform.postScale(0.2F, 0.2F, 0.2F);
      aimArrow.setTransform(aimArrowTransform);
      aimArrow.setTranslation(pos.x, 0.0F, pos.z);
      aimArrow.setOrientation(angle, 0.0F, 1.0F, 0.0F);
      Transform aimArrowIdleTransform = IdentityTransform.getIdentity();
      aimArrowIdleTransform.postTranslate(0.0F, 0.0F, -0.5F);
      aimArrowIdle.setTransform(aimArrowIdleTransform);
      aimArrowIdle.setTranslation(pos.x, 0.0F, pos.z);
      aimArrowIdle.setScale(2.0F, 1.0F, 1.0F);
      aimArrowIdle.setOrientation(angleIdle, 0.0F, 1.0F, 0.0F);
   }

   public final void setAimArrowVisible(boolean value) {
      aimArrow.setRenderingEnable(value);
   }

   public final void moveBall(Vector3 pos, int frame) {
      player.setPose(pos, holePosition, frame);
   }

   /**
    * Lays the arrow flat with a 90 degree turn about x, then turns it about y by the angle from
    * camPos to targetPos. It sits at a fixed HUD spot with the shade 4 units below, and both
    * arrows become visible.
    */
   public final void updateWind(UnitVector camPos, UnitVector targetPos) {
      Transform transform = IdentityTransform.getIdentity();
      transform.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
      float windAngle = MathUtil.angleAboutY(camPos, targetPos);
      transform.postRotate(windAngle, 0.0F, 1.0F, 0.0F);
      Vector3 location = new Vector3(100.0F, 145.0F, -2.0F);
      windArrow.setTransform(transform);
      windArrow.setTranslation(location.x, location.y, location.z);
      windArrowShade.setTransform(transform);
      windArrowShade.setTranslation(location.x, location.y - 4.0F, location.z);
      windArrow.setRenderingEnable(true);
      windArrowShade.setRenderingEnable(true);
   }

   public final void setEnabled(boolean value) {
      this.enabled = value;
   }

   /**
    * Places and turns the arrow, then scrolls its texture: getTexCoords returns the scale in entry
    * 0 and the bias in entries 1 to 3, and the second bias component grows by 0.1 per call.
    */
   public final void updateTiltArrow(Vector3 pos, float angle) {
      tiltArrow.setTranslation(pos.x, pos.y, pos.z);
      tiltArrow.setOrientation(angle, 0.0F, 1.0F, 0.0F);
      tiltArrow.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
      tiltArrow.setScale(2.0F, 2.0F, 2.0F);
      float[] scale = new float[4];

      VertexBuffer arrowVertices = tiltArrow.getVertexBuffer();
      VertexArray arrowTextures = arrowVertices.getTexCoords(0, scale);
      scale[2] += 0.1F;
      // Wraps the scroll offset, e.g. 9.95 becomes 10.05 and then 0.05.
      if (scale[2] > 10.0F) {
         scale[2] -= 10.0F;
      }
      float[] scaleBias = new float[3];
      scaleBias[0] = scale[1];
      scaleBias[1] = scale[2];
      scaleBias[2] = scale[3];
      // The texture scale is always written as 0.1, whatever was read.
      arrowVertices.setTexCoords(0, arrowTextures, 0.1F, scaleBias);
   }

   public final void updateBunkerBlast(Vector3 pos, float angle) {
      bunkerBlast.place(pos, angle);
   }

   public final void updateWaterSplash(Vector3 pos, float angle) {
      waterSplash.place(pos, angle);
   }

   /**
    * Hides every tree node within 25 units of playerPos and shows the rest.
    */
   public final void updateTreeVisibility(Vector3 playerPos) {
      float[] translation = new float[3];
      final int size = treeGroup.getChildCount();
      for (int i = 0; i < size; i++) {
         Node node = treeGroup.getChild(i);
         node.getTranslation(translation);
         UnitVector playerVector = new UnitVector(translation);
         playerVector.subtract(playerPos);
         node.setRenderingEnable(playerVector.length() > 25.0F);
      }
   }
}
