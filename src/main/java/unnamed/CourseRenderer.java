/*
 * Builds and draws one golf hole in M3G: a sky sprite, layered terrain planes, a ground plane that
 * follows the camera, trees, flag, cup, ball sprites, aim, tilt and wind arrows, and animated
 * effects, all loaded from per-course resource paths in the constructor. Drawing happens in
 * passes. renderFrame draws worldGroup and the trees into an offscreen Image, and only when the
 * camera or the renderer is dirty. drawShotView then draws only effectsGroup straight onto the
 * screen graphics without clearing it, and renderOverlay draws the wind arrows through a separate
 * parallel-projection world. Setter methods called between frames move the ball, arrows, marker
 * and effect nodes. Because the shared CompositingMode turns depth testing off, draw order inside
 * a pass comes from the Appearance layers handed out by the running layerIndex counter.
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

/**
 * Nothing outside the constructor loads assets, so each instance is tied to the course and hole it
 * was built with.
 */
public final class CourseRenderer {

    /**
     * The same World is drawn in renderFrame and in drawShotView; each pass toggles rendering on
     * worldGroup and effectsGroup to pick which half appears.
     */
    private World scene = new World();
    private Graphics3D graphics3D = Graphics3D.getInstance();
    private Camera camera = new Camera();
    /**
     * Holds only the parallel camera and the two wind arrow meshes; its Background clears neither
     * colour nor depth, so it paints over whatever the screen already shows.
     */
    private World overlayWorld = new World();

    /**
     * Also holds the sky sprite, ground plane, cup mesh, static cup sprite, idle aim arrow and
     * treeGroup, and is drawn only by renderFrame.
     */
    private Group worldGroup = new Group();   // water, terrain planes
    /**
     * Ball, flag, marker, tilt and aim arrows, trajectory dots and effects live here, and they are
     * drawn only by drawShotView.
     */
    private Group effectsGroup = new Group();
    /**
     * Receives the out-of-bounds base plane plus any layer whose colour texture name appears in
     * buildHole's solidNames; every other layer mesh goes to roughGroup.
     */
    private Group terrainGroup = new Group();
    private Group roughGroup = new Group();
    /**
     * updateTrees hides children of this group near the camera, but the trees read from the hole
     * file are stored in treeField, not here.
     */
    private Group treeGroup = new Group();
    private PlayerSprite marker;
    private Sprite3D ballSprite;
    private Sprite3D ballShadowSprite;
    private Sprite3D ballStaticSprite;
    private Sprite3D ballShadowStaticSprite;
    private Sprite3D holeStaticSprite;
    private Mesh windArrow;
    private Mesh windArrowShade;
    private Mesh holeMesh;
    private Mesh aimArrow;
    private Mesh aimArrowIdle;
    private Sprite3D backgroundSprite;
    private TreeLayer treeField;
    /**
     * Static, so these two objects are shared by every Appearance built here and by every
     * instance; the constructor reconfigures them each time, and a change made through one
     * appearance affects all of them.
     */
    static PolygonMode polygonMode = new PolygonMode();
    static CompositingMode compositingMode = new CompositingMode();
    private Background background;
    private Mesh groundMesh;
    /**
     * Each new draw layer takes the current value and usually increments it. Traced through the
     * constructor: sky -62, base plane -61, the six terrain layers -60 to -55, ground -54, then
     * loadHoleObjects starts at -53, and the counter ends at -49 after the trajectory markers.
     */
    private int layerIndex = -62;
    private Image frameImage;
    private Point3 flagPosition;
    private Point3 teePosition;
    private Sprite3D flagSprite;
    private Sprite3D flagIndicatorSprite;
    /**
     * Starts true, so the first renderFrame always draws. renderFrame clears it, and no code here
     * sets it back to true.
     */
    private boolean dirty = true;
    private Hashtable objectTable;
    /**
     * When false, drawShotView returns at once and draws nothing.
     */
    private boolean enabled = true;
    private Mesh tiltArrow;
    private AnimatedSprite splashEffect;
    private AnimatedSprite blastEffect;
    private TrajectoryMarkers arcTrail;

    /**
     * The array order is the lookup priority used by findResource.
     */
    private static final String[] extensions = {".bin", ".png", ".jpg"};

    private float wobblePhase = 0;

    /**
     * Steps run in a fixed order: scene groups and cameras, terrain via buildHole, the ground
     * plane, then loadHoleObjects (which sets teePosition and flagPosition), the effects, and
     * finally the marker, which needs those two positions. Exceptions in the inner block are
     * printed and swallowed, so a failed load leaves later fields null.
     */
    public CourseRenderer(int courseId, int holeId) {

        // Culling is off, so the flat planes show from either side.
        polygonMode.setCulling(PolygonMode.CULL_NONE);
        polygonMode.setWinding(PolygonMode.WINDING_CW);
        polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
        polygonMode.setPerspectiveCorrectionEnable(true);

        compositingMode.setAlphaWriteEnable(true);
        compositingMode.setAlphaThreshold(0.01f);
        compositingMode.setColorWriteEnable(true);
        compositingMode.setBlending(CompositingMode.ALPHA);
        // With depth test and depth write off, overlapping objects are ordered only by layer, and
        // M3G draws lower layers first.
        compositingMode.setDepthTestEnable(false);
        compositingMode.setDepthWriteEnable(false);

        // renderFrame draws into this screen-sized image and returns it.
        frameImage = Image.createImage(Assets.screenWidth(), Assets.screenHeight());

        try {
            // Sky graphics
            background = new Background();
            background.setColorClearEnable(true);
            background.setColor(0x6AACF8);

            // 768 bytes is 256 palette entries of 3 bytes each for RGB; 7176 is 104×69, one
            // palette index per pixel.
            byte[] skyPalette = Assets.readBytes("/courses/common/backgrounds/background.pal", 768);
            byte[] skyPixels = Assets.readBytes("/courses/common/backgrounds/background.raw", 7176);
            Image2D skyImage = new Image2D(Image2D.RGB, 104, 69, skyPixels, skyPalette);

            Appearance skyAppearance = new Appearance();
            skyAppearance.setCompositingMode(compositingMode);
            // The sky takes the lowest layer, -62, so everything else in worldGroup draws over it.
            skyAppearance.setLayer(layerIndex++);
            backgroundSprite = new Sprite3D(true, skyImage, skyAppearance);
            backgroundSprite.setScale(1300f, 200f, 1f);
            worldGroup.addChild(backgroundSprite);

            scene.addChild(effectsGroup);
            scene.addChild(worldGroup);
            scene.setBackground(background);

            // Camera
            float aspect = (float) Assets.screenWidth() / (float) Assets.screenHeight();
            // Vertical field of view is 60°; the far plane at 4000 lies well beyond the ground
            // plane, which is scaled to 1400.
            camera.setPerspective(60.0f, aspect, 0.5f, 4000.0f);
            scene.addChild(camera);
            scene.setActiveCamera(camera);

            // Overlay camera
            Camera cam2D = new Camera();
            // The view height equals the screen height and the aspect ratio is the screen's, so
            // one overlay unit is one pixel, with the origin at the screen centre; near 1 and far
            // 10 keep meshes placed at z -2 in range.
            cam2D.setParallel((float) Assets.screenHeight(), aspect, 1.0F, 10.0F);
            overlayWorld.addChild(cam2D);
            overlayWorld.setActiveCamera(cam2D);
            Background background = new Background();
            background.setColorClearEnable(false);
            background.setDepthClearEnable(false);
            overlayWorld.setBackground(background);

            // Hole terrain
            Assets.beginFrame();
            try {
                buildHole(worldGroup, courseId, holeId);

                // The plane is created untextured, then given a luminance texture on unit 0 and a
                // black texture on unit 1.
                groundMesh = PlaneMeshFactory.createTexturedPlane(1, null);
                groundMesh.setScale(1400f, 1400f, 1400f);

                // 12 zero bytes are 2×2 RGB pixels at 3 bytes each.
                byte[] blackPixels = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                byte[] lumPixels = Assets.readBytes("/courses/common/lum_adjust.raw", 256);

                // 256 bytes are 16×16 one-byte alpha texels.
                Image2D lumImage = new Image2D(Image2D.ALPHA, 16, 16, lumPixels);
                Texture2D lumTexture = new Texture2D(lumImage);
                lumTexture.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
                lumTexture.setBlending(Texture2D.FUNC_BLEND);

                Image2D blackImage = new Image2D(Image2D.RGB, 2, 2, blackPixels);
                Texture2D blackTexture = new Texture2D(blackImage);
                blackTexture.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
                blackTexture.setBlending(Texture2D.FUNC_DECAL);

                Appearance ap = groundMesh.getAppearance(0);
                ap.setTexture(0, lumTexture);
                ap.setTexture(1, blackTexture);
                ap.setCompositingMode(compositingMode);
                ap.setPolygonMode(polygonMode);
                // Layer -54 sits above the terrain layers -61 to -55, so the ground draws after
                // them.
                ap.setLayer(layerIndex++);
                worldGroup.addChild(groundMesh);

                // Hole objects
                objectTable = loadHoleObjects(courseId, holeId);

                // Effects
                blastEffect = new AnimatedSprite("/courses/common/events/bunkerblast.png", 4, 600,
                        new Point3(0.6F, 0.3F, 1.0F), layerIndex, 2);

                splashEffect = new AnimatedSprite("/courses/common/events/watersplash.png", 8, 1800,
                        new Point3(3F, 1.0F, 3F), layerIndex, 1);

                effectsGroup.addChild(blastEffect.mesh);
                effectsGroup.addChild(splashEffect.mesh);

                arcTrail = new TrajectoryMarkers(layerIndex++);
                effectsGroup.addChild(arcTrail.root);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            Assets.beginFrame();
            marker = new PlayerSprite();
            // Places the marker on the track from tee to flag at index 0.
            marker.placeOnTrack(teePosition, flagPosition, 0);
            Sprite3D temp = marker.sprite3D;
            // sprite3D can be null, so it is only attached when present.
            if (temp != null) {
                effectsGroup.addChild(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns frameImage every time; when nothing is dirty the image is not redrawn and still
     * holds the previous frame.
     */
    public final Image renderFrame(CameraController controller, boolean paused, boolean aimingBall, float power, GolfGame game) {
        background.setColorClearEnable(true);
        background.setDepthClearEnable(true);

        boolean updateCamera = false;

        // Modes 4 and 6 reapply setViewMode and force a redraw every frame, and mode 7 always
        // redraws. Any other mode redraws only when controller.dirty is set, and that flag is
        // consumed here.
        switch (controller.viewMode) {
            case 4: {
                controller.setViewMode(controller.viewMode);
                updateCamera = true;
                break;
            }
            case 6: {
                // Pan the camera with the keys
                if (Assets.keyLeft()) {
                    controller.cameraPosition.x -= 5f;
                }
                if (Assets.keyRight()) {
                    controller.cameraPosition.x += 5f;
                }
                if (Assets.keyUp()) {
                    controller.cameraPosition.z -= 5f;
                }
                if (Assets.keyDown()) {
                    controller.cameraPosition.z += 5f;
                }

                controller.setViewMode(controller.viewMode);
                updateCamera = true;
                break;
            }
            case 7: {
                updateCamera = true;
                break;
            }
            default:
                updateCamera = controller.dirty;
                controller.dirty = false;
        }

        if (updateCamera || dirty) {
            // In mode 6, trees near the new camera position are hidden, and the HUD loop below is
            // skipped.
            boolean smoothMove = (controller.viewMode == 6);
            if (smoothMove) {
                updateTrees(controller.cameraPosition);
            }

            // Unless paused, aiming or panning, this draws up to four HUD-only frames, sleeping 40
            // ms after each (up to 160 ms), before the 3D redraw.
            for (int i = 0; i < 4 && !paused && !aimingBall && !smoothMove; i++) {
                Pacer.pace();
                game.drawHud();
                Assets.endFrame();
                Assets.sleep(40);
            }

            // Places the sky sprite along the horizontal look direction: y is zeroed on both
            // points before taking the difference. For a camera at x=0, z=0 looking toward x=3,
            // z=4, the direction (3,4) is normalized and scaled by 800, putting the sprite at
            // (480, 80, 640) if normalize gives unit length.
            Quaternion horizon = new Quaternion(controller.cameraPosition);
            Quaternion vector = new Quaternion((Point3) controller.lookAt);
            vector.y = 0;
            horizon.y = 0;
            vector.subtract(horizon);
            vector.normalize();
            vector.scale(800);
            backgroundSprite.setTranslation(horizon.x + vector.x, 80, horizon.z + vector.z);

            // This pass shows only worldGroup; effectsGroup is drawn later by drawShotView.
            worldGroup.setRenderingEnable(true);
            effectsGroup.setRenderingEnable(false);

            background.setColorClearEnable(true);
            // The crop's y offset comes from controller.transitionFrames.
            background.setCrop(0, controller.transitionFrames, 104, 208);

            // The idle aim arrow shows only when not paused and power is above 1.
            aimArrowIdle.setRenderingEnable(!paused && power > 1);

            // The image is cleared to black before the 3D target is bound, so areas the scene
            // leaves uncovered stay black.
            Graphics graphics2D = frameImage.getGraphics();
            graphics2D.setColor(0x000000);
            graphics2D.fillRect(0, 0, frameImage.getWidth(), frameImage.getHeight());
            graphics3D.bindTarget(frameImage.getGraphics());

            // Keeping the finite ground plane at the camera's x and z keeps it centred under the
            // view.
            if (controller.needsTransform) {
                Point3 cp = controller.cameraPosition;
                groundMesh.setTranslation(cp.x, 0, cp.z);
                groundMesh.setRenderingEnable(true);
            } else {
                groundMesh.setRenderingEnable(false);
            }

            PlayerSprite mark = marker;
            boolean followBehind = controller.followBehind;
            // The marker's 3D sprite is drawn only in follow-behind view.
            if (mark.sprite3D != null) {
                mark.sprite3D.setRenderingEnable(followBehind);
            }
            // Setting visible here is what allows drawShotView to paint the marker's 2D sprite.
            mark.visible = true;

            // 3D engine performing
            graphics3D.render(scene);

            // Trees, each drawn at its own position
            Enumeration spots = treeField.trees.elements();
            Transform treeTransform = new Transform();
            treeTransform.setIdentity();
            // The identity matrix is read out once, and only the translation entries are rewritten
            // per tree. M3G's row-major layout puts x, y and z at indices 3, 7 and 11, and y is
            // pinned to ground level 0.
            float[] matrix = new float[16];
            treeTransform.get(matrix);
            while (spots.hasMoreElements()) {
                TreeSpot spot = (TreeSpot) spots.nextElement();
                matrix[3] = spot.x;
                matrix[7] = 0.0F;
                matrix[11] = spot.z;
                treeTransform.set(matrix);
                // The spot's kind selects which of treeField.models is drawn.
                graphics3D.render(treeField.models[(int) spot.kind], treeTransform);
            }

            graphics3D.releaseTarget();
            dirty = false;

            // Sets game.running when the previous view mode was 1 or 5, or the current mode is 13;
            // the non-short-circuit | has no effect here because every operand is free of side
            // effects.
            if (controller.previousViewMode == 1 | controller.previousViewMode == 5 | controller.viewMode == 13) {
                game.running = true;
            }
        }
        return frameImage;
    }

    /**
     * Draws effectsGroup onto Assets.getGraphics with colour and depth clearing turned off, so it
     * layers over whatever is already on screen. Several visibility flags are recomputed from the
     * arguments on every call.
     */
    public final void drawShotView(CameraController controller, Point3 ballPos, Point3 holePos, Quaternion windDirection, float windSpeed, boolean powerUnset, boolean ball, boolean sprites, boolean inMag, boolean mute, boolean tiltArrowVisible) {   
        if (!enabled)
            return;

        // Effects update
        blastEffect.update();
        splashEffect.update();

        // Marker on cup
        wobblePhase += 0.25; // Wavy
        // The offset swings between 20 and 40; at 0.25 radians per call one full bob takes about
        // 25 calls (2π/0.25).
        float offset = (float) (30 + 10 * Math.sin(wobblePhase));
        flagIndicatorSprite.setTranslation(flagPosition.x, offset, flagPosition.z);

        background.setColorClearEnable(false);
        background.setDepthClearEnable(false);

        worldGroup.setRenderingEnable(false);
        effectsGroup.setRenderingEnable(true);
        // For example, with ball false, windSpeed 250 and mode 3, the flag is hidden and the
        // indicator shows in its place. The indicator never shows while the flag is shown or while
        // ball is true.
        boolean showFlag = (!ball & windSpeed < 200f) | controller.viewMode == 6 | controller.viewMode == 1;
        flagSprite.setRenderingEnable(showFlag);
        flagIndicatorSprite.setRenderingEnable(!showFlag && !ball);
        tiltArrow.setRenderingEnable(ball && (powerUnset && !inMag && tiltArrowVisible));

        // Enable or disable the whole set of ball sprites
        ballSprite.setRenderingEnable(sprites);
        ballShadowSprite.setRenderingEnable(sprites);
        ballStaticSprite.setRenderingEnable(sprites);
        ballShadowStaticSprite.setRenderingEnable(sprites);

        Quaternion vector = new Quaternion();
        // When windDirection lies within 6 units of the camera position, the static ball sprites
        // are hidden. This must come after the four calls above, because it overrides the sprites
        // flag they applied.
        vector.setDifference(windDirection, controller.cameraPosition);
        if (vector.length() < 6f) {
            ballStaticSprite.setRenderingEnable(false);
            ballShadowStaticSprite.setRenderingEnable(false);
        }

        // Arc markers between the two points
        TrajectoryMarkers trail = arcTrail;
        int mode = controller.viewMode;
        boolean flatArc = powerUnset && ball;
        // The trail shows in modes 1 and 8, or in mode 15 with a flat arc, and never while inMag
        // is set. The raised arc dots are hidden in mode 1, on a flat arc, or when mute is set.
        if (!((mode == 1 || mode == 8 || (mode == 15 && flatArc)) && !inMag)) {
            trail.root.setRenderingEnable(false);
        } else {
            trail.root.setRenderingEnable(true);
            trail.arcGroup.setRenderingEnable(mode != 1 && !flatArc && !mute);
            Quaternion span = new Quaternion();
            span.setDifference(ballPos, holePos);
            float distance = span.length();
            Point3 point = new Point3();
            for (int i = 0; i < trail.arcDots.length; i++) {
                // The n dots are spaced 1/n apart in t and shifted by phase, wrapping past 1.
                // Since phase stays at or below about 1, one subtraction is enough: with n=10 and
                // phase 0.95, dot 9 gets 0.9+0.95=1.85, which wraps to 0.85.
                float t = i * (1.0F / trail.arcDots.length) + trail.phase;
                if (t > 1.0F) {
                    t -= 1.0F;
                }
                point.lerp(ballPos, holePos, t);
                // The arc peaks at t=0.5 with height 50×distance/380: a 380-unit shot peaks at 50,
                // a 190-unit shot at 25. A flat arc or mute keeps the dots on the ground.
                float height = !flatArc && !mute ? (float) Math.sin(t * Math.PI) * 50.0F * (distance / 380.0F) : 0.0F;
                trail.arcDots[i].setTranslation(point.x, height, point.z);
                // The shadow dots stay at ground level, directly under each arc dot.
                trail.shadowDots[i].setTranslation(point.x, 0.0F, point.z);
            }
            // At 0.01 per call, the dots cycle once every 100 calls.
            trail.phase += 0.01F;
            if (trail.phase > 1.0F) {
                trail.phase -= 1.0F;
            }
            // In mode 1, the landing effect is re-placed at the hole position only while its mesh
            // is not rendering.
            if (!trail.landingEffect.mesh.isRenderingEnabled() && mode == 1) {
                trail.landingEffect.place(holePos, 0.0F);
            }
            trail.landingEffect.update();
        }

        // 3D scene.
        graphics3D.bindTarget(Assets.getGraphics());

        graphics3D.render(scene);

        graphics3D.releaseTarget();

        // Marker on journey
        PlayerSprite mark = marker;
        // The 2D marker is painted after releaseTarget, so it sits on top of the 3D output. It
        // draws only in mode 2 when active, and visible is set by renderFrame.
        if (mark.active && controller.viewMode == 2 && mark.visible) {
            mark.sprite2D.paint(Assets.getGraphics());
        }
    }

    /**
     * The overlay world clears nothing, so the wind arrows draw over the current screen, and
     * anything drawn to the screen afterwards covers them.
     */
    public final void renderOverlay() {
        graphics3D.bindTarget(Assets.getGraphics());
        graphics3D.render(overlayWorld);
        graphics3D.releaseTarget();
    }

    /**
     * Returns seven pairs: entry 2i is a colour texture under /courses/common/terrain/, and entry
     * 2i+1 is an alpha or luminance file name relative to the hole folder, or null. The oob and
     * grass layers always have null.
     */
    private String[] resolveTextures(String basePath) {
        return new String[]{
                    "oob.png", null,
                    "grass.png", null,
                    "fairway.png", findResource(basePath, "fairway_alpha"),
                    "sand.png", findResource(basePath, "sand_alpha"),
                    "green.png", findResource(basePath, "green_alpha"),
                    "black.png", findResource(basePath, "luminance"),
                    "water.png", findResource(basePath, "water_alpha")
                };
    }

    /**
     * Tries the extensions in order .bin, .png, .jpg and returns the first match as a name without
     * the path. For example, if only sand_alpha.png and sand_alpha.jpg exist, it returns
     * "sand_alpha.png"; if none exist, it returns null.
     */
    private String findResource(String p, String s) {
        for (int i = 0; i < extensions.length; i++) {
            if (Renderer.hasResource(new StringBuffer().append(p).append(s).append(extensions[i]).toString())) {
                return new StringBuffer().append(s).append(extensions[i]).toString();
            }
        }
        return null;
    }

    private void buildHole(Group parent, int courseId, int holeId) {
        // For course 3, hole 7 this yields "/courses/3/holes/7/".
        String basePath = new StringBuffer().append("/courses/").append(courseId).append("/holes/").append(holeId).append("/").toString();
        String[] textures = resolveTextures(basePath);
        // After the overrides, scales are 100, 128, 7000, 128, 100, 1, 7000 and only offsets[2] is
        // non-zero (50). Each array has one entry per layer, and the index matches the texture
        // pair index.
        float[] scales = new float[]{100f, 7000f, 100f, 100f, 100f, 1f, 100f};
        scales[1] = 128f;
        scales[2] = 7000f;
        scales[3] = 128f;
        scales[4] = 100f;
        scales[6] = 7000f;
        int[] offsets = new int[]{0, 0, 0, 0, 0, 0, 0};
        offsets[1] = 0;
        offsets[2] = 50;
        offsets[3] = 0;
        offsets[4] = 0;
        offsets[6] = 0;
        boolean[] flags = new boolean[]{false, false, true, true, true, false, true};
        Vector solidNames = new Vector();
        solidNames.addElement("fairway.bin");
        int texIndex = 0;
        // texIndex advances by 2 and layer by 1, so texIndex stays equal to 2×layer.
        int layer = 0;
        // Out-of-bounds base plane
        TrackMesh base = new TrackMesh((short) 2000, (short) 2000,
                new StringBuffer().append("/courses/common/terrain/").append(textures[0]).toString(),
                new StringBuffer().append(basePath).append(textures[1]).toString(), layerIndex++, scales[0], flags[0], offsets[0]);
        // The 2000×2000 base plane, on layer -61, always goes to terrainGroup.
        terrainGroup.addChild(base.mesh);
        texIndex += 2;
        layer++;
        int count = scales.length;
        // Indices 1 through 6 give six 800×800 meshes on layers -60 to -55.
        for (int w = 1; w < count; w++) {
            String name = textures[texIndex];
            String alpha = textures[texIndex + 1];
            if (alpha != null) {
                alpha.startsWith("luminance.");
            }
            TrackMesh track = new TrackMesh((short) 800, (short) 800,
                    new StringBuffer().append("/courses/common/terrain/").append(textures[texIndex]).toString(),
                    new StringBuffer().append(basePath).append(textures[texIndex + 1]).toString(), layerIndex++, scales[layer], flags[layer], offsets[layer]);
            Mesh mesh = track.mesh;
            // Where the mesh goes depends only on its colour texture name, and null meshes are
            // skipped.
            if (mesh != null && solidNames.contains(name)) {
                terrainGroup.addChild(mesh);
            } else if (mesh != null) {
                roughGroup.addChild(track.mesh);
            }
            texIndex += 2;
            layer++;
        }
        // terrainGroup is attached before roughGroup.
        parent.addChild(terrainGroup);
        parent.addChild(roughGroup);
    }

    /**
     * Reads objects.bin in this order: tee coord, flag coord, then four groups, each a short count
     * followed by that many coords, with each coord being two shorts. It then builds every flag,
     * cup, arrow and ball node. Any failure is rethrown unchecked through rethrow.
     */
    private Hashtable loadHoleObjects(int courseId, int holeId) {
        try {
            String p = new StringBuffer().append("/courses/").append(courseId).append("/holes/").append(holeId).append("/").toString();
            String fn = new StringBuffer().append(p).append("objects.bin").toString();
            // DataInputStream reads shorts big-endian.
            DataInputStream s = new DataInputStream(getClass().getResourceAsStream(fn));
            Hashtable table = new Hashtable();
            Coord coord = readCoord(s);
            teePosition = WorldCoords.toWorld(coord);
            coord = readCoord(s);
            flagPosition = WorldCoords.toWorld(coord);
            table.put("tee", teePosition);
            table.put("flag", flagPosition);
            // The tree layer is built with layer -53, the counter's value at this point.
            treeField = new TreeLayer(layerIndex);
            Vector[] treeLists = new Vector[4];
            for (int i = 0; i < treeLists.length; i++) {
                treeLists[i] = new Vector();
            }
            // The group index l is not kept; each tree's kind comes from treeKind instead.
            for (int l = 0; l < 4; l++) {
                short n = s.readShort();
                for (int i = 0; i < n; i++) {
                    coord = readCoord(s);
                    Point3 treePos = WorldCoords.toWorld(coord);
                    // Tree kinds are picked at random, not read from the file. treeKind must yield
                    // 0..3 because the result indexes treeLists.
                    int kind = MathUtil.treeKind(RandomSource.next() % 4);
                    // Adds a tree 
                    treeField.trees.addElement(new TreeSpot(treePos.x, treePos.z, kind));
                    treeLists[kind].addElement(treePos);
                }
            }
            s.close();
            // Keys tree0 to tree3 map to Vectors of tree positions grouped by their chosen kind.
            for (int l = 0; l < treeLists.length; l++) {
                table.put(new StringBuffer().append("tree").append(l).toString(), treeLists[l]);
            }
            worldGroup.addChild(treeGroup);

            Image flagImage = Assets.loadImage("/courses/common/objects/flag.png");
            Image2D flagImage2D = new Image2D(Image2D.RGBA, flagImage);
            Appearance spriteAppearance = new Appearance();
            spriteAppearance.setCompositingMode(compositingMode);
            spriteAppearance.setLayer(layerIndex);
            flagSprite = new Sprite3D(false, flagImage2D, spriteAppearance);
            // The flag sits at ground level 0, whatever flagPosition.y is.
            flagSprite.setTranslation(flagPosition.x, 0, flagPosition.z);
            effectsGroup.addChild(flagSprite);

            // Hole extra details
            holeMesh = PlaneMeshFactory.createTexturedPlane(1, "/courses/common/objects/hole.png");
            holeMesh.setTranslation(flagPosition.x, 0, flagPosition.z);
            Appearance holeAppearance = holeMesh.getAppearance(0);
            holeAppearance.setPolygonMode(polygonMode);
            holeAppearance.setLayer(layerIndex + 2);
            holeAppearance.setCompositingMode(compositingMode);
            holeMesh.setScale(0.18f, 0.18f, 0.18f);
            worldGroup.addChild(holeMesh);

            // Static hole sprite
            Image holeStaticImage = Assets.loadImageIfPresent("/courses/common/objects/hole_static.png");
            Image2D holeStaticImage2D = new Image2D(Image2D.RGBA, holeStaticImage);
            // spriteAppearance is shared by the flag, hole, indicator, static ball and flying ball
            // sprites. A layer set through any one of them applies to all of them, so the last
            // setLayer call decides their common layer.
            holeStaticSprite = new Sprite3D(false, holeStaticImage2D, spriteAppearance);
            holeStaticSprite.getAppearance().setLayer(layerIndex + 1);
            // Unlike the flag sprite, this one uses flagPosition.y for its height.
            holeStaticSprite.setTranslation(flagPosition.x, flagPosition.y, flagPosition.z);
            worldGroup.addChild(holeStaticSprite);

            // Tilt arrow
            tiltArrow = PlaneMeshFactory.createTexturedPlane(2, "/courses/common/objects/tilt_arrow.png");
            // Starts 4 units below the flag; setTiltArrow moves it later.
            tiltArrow.setTranslation(flagPosition.x, flagPosition.y - 4, flagPosition.z);
            Appearance tiltAppearance = tiltArrow.getAppearance(0);
            tiltAppearance.setCompositingMode(compositingMode);
            tiltAppearance.getTexture(0).setFiltering(209, 210);
            tiltAppearance.setPolygonMode(polygonMode);
            // The tilt arrow takes -53, and the counter moves to -52.
            tiltAppearance.setLayer(layerIndex++);
            effectsGroup.addChild(tiltArrow);

            // Aim arrow idle
            aimArrowIdle = PlaneMeshFactory.createTexturedPlane(1, "/gamegui/aim_arrow_idle.png");
            Appearance amAppear = aimArrowIdle.getAppearance(0);
            amAppear.setPolygonMode(polygonMode);
            amAppear.setCompositingMode(compositingMode);
            // Both aim arrows share layer -52.
            amAppear.setLayer(layerIndex);
            aimArrowIdle.setScale(2, 1, 1); // Width
            worldGroup.addChild(aimArrowIdle);

            // On-ball aim arrow
            aimArrow = PlaneMeshFactory.createTexturedPlane(1, "/gamegui/aim_arrow.png");
            Appearance aimAppearance = aimArrow.getAppearance(0);
            aimAppearance.setPolygonMode(polygonMode);
            aimAppearance.setCompositingMode(compositingMode);
            aimAppearance.setLayer(layerIndex);
            aimAppearance.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
            aimArrow.setScale(3, 3, 3);
            effectsGroup.addChild(aimArrow);

            // Wind arrow
            windArrowShade = PlaneMeshFactory.createTexturedPlane(1, "/gamegui/wind_arrow_shade.png");
            windArrowShade.setScale(32f, 32f, 32f);
            amAppear = windArrowShade.getAppearance(0);
            amAppear.setPolygonMode(polygonMode);
            amAppear.setCompositingMode(compositingMode);
            // Fixed layers 49 and 50 place the shade under the arrow inside the overlay world,
            // independent of layerIndex.
            amAppear.setLayer(49);
            amAppear.getTexture(0).setFiltering(210, 209);
            overlayWorld.addChild(windArrowShade);
            // Both wind meshes stay hidden until setWindArrow enables them.
            windArrowShade.setRenderingEnable(false);

            // Wind
            windArrow = PlaneMeshFactory.createTexturedPlane(1, "/gamegui/wind_arrow.png");
            windArrow.setScale(32f, 32f, 32f);
            amAppear = windArrow.getAppearance(0);
            amAppear.setPolygonMode(polygonMode);
            amAppear.setCompositingMode(compositingMode);
            amAppear.setLayer(50);
            amAppear.getTexture(0).setFiltering(210, 209);
            overlayWorld.addChild(windArrow);
            windArrow.setRenderingEnable(false);

            // Flag indicator (Animated)
            Image indicatorImage = Assets.loadImageIfPresent("/gamegui/flag_indicator.png");
            Image2D indicatorImage2D = new Image2D(Image2D.RGBA, indicatorImage);
            // Starts 10 units above the flag; drawShotView overwrites its height on every call.
            flagIndicatorSprite = new Sprite3D(false, indicatorImage2D, spriteAppearance);
            flagIndicatorSprite.setTranslation(flagPosition.x, flagPosition.y + 10, flagPosition.z);
            effectsGroup.addChild(flagIndicatorSprite);

            // Static ball shadow
            Image ballStaticShadeImage = Assets.loadImageIfPresent("/courses/common/objects/ball_static_shade.png");
            Image2D ballStaticShadeImage2D = new Image2D(Image2D.RGBA, ballStaticShadeImage);
            ballShadowStaticSprite = new Sprite3D(false, ballStaticShadeImage2D, spriteAppearance);
            // Because the Appearance is shared, this sets the common layer to -54, and the next
            // set moves it to -53.
            ballShadowStaticSprite.getAppearance().setLayer(layerIndex - 2);
            effectsGroup.addChild(ballShadowStaticSprite);

            // Static ball
            Image ballStaticImage = Assets.loadImageIfPresent("/courses/common/objects/ball_static.png");
            Image2D ballStaticImage2D = new Image2D(Image2D.RGBA, ballStaticImage);
            ballStaticSprite = new Sprite3D(false, ballStaticImage2D, spriteAppearance);
            ballStaticSprite.getAppearance().setLayer(layerIndex - 1);
            effectsGroup.addChild(ballStaticSprite);

            // Ball shadow (Sprite)
            Image shadowImage = Assets.loadImage("/courses/common/objects/ballsprite_shadow.png");
            Image2D shadowImage2D = new Image2D(Image2D.RGBA, shadowImage);
            Appearance shadowAppearance = new Appearance();
            shadowAppearance.setCompositingMode(compositingMode);
            shadowAppearance.setLayer(layerIndex++);
            // The flying ball's shadow has its own Appearance on layer -52, and the counter moves
            // to -51.
            ballShadowSprite = new Sprite3D(true, shadowImage2D, shadowAppearance);
            ballShadowSprite.setScale(0.1f, 0.1f, 0.1f);
            effectsGroup.addChild(ballShadowSprite);

            // Ball (flying)
            Image ballImage = Assets.loadImage("/courses/common/objects/ballsprite.png");
            Image2D ballImage2D = new Image2D(Image2D.RGBA, ballImage);
            ballSprite = new Sprite3D(true, ballImage2D, spriteAppearance);
            ballSprite.setScale(0.1f, 0.1f, 0.1f);
            // This is the last set on the shared Appearance, so flag, static cup, indicator,
            // static ball, static shadow and flying ball all end on layer -51; the counter
            // finishes at -50.
            ballSprite.getAppearance().setLayer(layerIndex++);
            effectsGroup.addChild(ballSprite);

            return table;
        } catch (Throwable e) {
            // rethrow always throws, and writing throw here satisfies the compiler's flow check.
            throw rethrow(e);
        }
    }

    private static Coord readCoord(DataInputStream s) throws IOException {
        // Reads the first short then the second, in argument order.
        return new Coord(s.readShort(), s.readShort());
    }

    public final Camera getCamera() {
        return camera;
    }

    public final Point3 getFlagPosition() {
        return flagPosition;
    }

    public final Point3 getTeePosition() {
        return teePosition;
    }

    /**
     * Keys are "tee" and "flag" (Point3) and "tree0" to "tree3" (Vector of Point3).
     */
    public final Hashtable getObjectTable() {
        return objectTable;
    }

    public final void setBallPosition(Point3 p) {
        // The flying and static ball sprites move together, and both shadows are pinned to ground
        // level 0.
        ballSprite.setTranslation(p.x, p.y, p.z);
        ballShadowSprite.setTranslation(p.x, 0, p.z);
        ballStaticSprite.setTranslation(p.x, p.y, p.z);
        ballShadowStaticSprite.setTranslation(p.x, 0, p.z);
    }

    /**
     * The mesh transform holds a scale of 0.2 followed by a z offset, and setScale, setOrientation
     * and setTranslation then apply on top of it. The offset of -0.03, or -0.29 when power is
     * above 1, therefore ends up rotated by horizontal about y.
     */
    public final void setAimArrows(Point3 pos, float horizontal, float vertical, float power) {
        float zOrder = -0.03f;
        if (power > 1) {            
            zOrder = -0.29F; 
        }

        Transform arrowTransform = SharedTransform.getIdentity();
        arrowTransform.postTranslate(0, 0, zOrder);
        arrowTransform.postScale(0.2f, 0.2f, 0.2f);

        aimArrow.setTransform(arrowTransform);
        aimArrow.setTranslation(pos.x, 0.0f, pos.z);
        aimArrow.setOrientation(horizontal, 0, 1, 0);

        Transform idleTransform = SharedTransform.getIdentity();
        idleTransform.postTranslate(0, 0, -0.5F);
        // The idle arrow follows the same scheme with a fixed -0.5 z offset, but it is turned by
        // vertical instead of horizontal.
        aimArrowIdle.setTransform(idleTransform);
        aimArrowIdle.setTranslation(pos.x, 0.0f, pos.z);
        aimArrowIdle.setScale(2, 1, 1);
        aimArrowIdle.setOrientation(vertical, 0, 1, 0);
    }

    public final void setAimArrowVisible(boolean on) {
        aimArrow.setRenderingEnable(on);
    }

    public final void setMarkerTarget(Point3 worldPos, int index) {
        marker.placeOnTrack(worldPos, flagPosition, index);
    }

    /**
     * Applies the yaw from MathUtil.angleBetween first, then tips the mesh 90° about x (postRotate
     * multiplies on the right). Both meshes get the same transform and are then made visible.
     */
    public final void setWindArrow(Quaternion windDirection, Quaternion cameraPosition) {
        Transform windTransform = SharedTransform.getIdentity();
        windTransform.postRotate(90, 1, 0, 0);
        float angle = MathUtil.angleBetween(windDirection, cameraPosition);
        windTransform.postRotate(angle, 0, 1, 0);
        // In overlay units this is 140 pixels right of and 105 above the screen centre; the shade
        // sits 4 pixels lower.
        Point3 anchor = new Point3(140f, 105f, -2f);
        windArrow.setTransform(windTransform);
        windArrow.setTranslation(anchor.x, anchor.y, anchor.z);
        windArrowShade.setTransform(windTransform);
        windArrowShade.setTranslation(anchor.x, anchor.y - 4, anchor.z);
        windArrow.setRenderingEnable(true);
        windArrowShade.setRenderingEnable(true);
    }

    public final void setEnabled(boolean enable) {
        enabled = enable;
    }

    public final void setTiltArrow(Point3 p, float angle) {
        tiltArrow.setTranslation(p.x, p.y, p.z);
        tiltArrow.setOrientation(angle, 0, 1, 0);
        // postRotate composes onto the orientation just set, giving a yaw of angle followed by a
        // 90° tip about x.
        tiltArrow.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
        tiltArrow.setScale(2F, 2F, 2F);
 
        // Scroll the texture coordinates to animate the arrow
        float[] st = new float[4];
        VertexBuffer vertexBuffer = tiltArrow.getVertexBuffer();
        VertexArray texCoords = vertexBuffer.getTexCoords(0, st);
        st[2] += 0.1F;
        if(st[2] > 10F) 
            st[2] -= 10F;
        float[] result = new float[]{st[1], st[2], st[3]};
        vertexBuffer.setTexCoords(0, texCoords, 0.1F, result);
    }

    /**
     * Places the blast effect at the given point and angle; drawShotView advances its animation.
     */
    public final void updateBlast(Point3 track, float angle) {
        blastEffect.place(track, angle);
    }

    public final void updateSplash(Point3 water, float angle) {
        splashEffect.place(water, angle);
    }       

    /**
     * Distance is measured in full 3D, including y. Any child more than 25 units from cam stays
     * visible, and those at 25 or closer are hidden.
     */
    public final void updateTrees(Point3 cam) { // Hides trees close to the camera
        float[] p = new float[3];
        int i = 0;
        for (int l = treeGroup.getChildCount(); i < l; i++) {
            Node n = treeGroup.getChild(i);
            n.getTranslation(p);
            Quaternion r = new Quaternion(p);
            r.subtract(cam);
            n.setRenderingEnable(r.length() > 25);
        }
    }

    /**
     * Because T is erased, the cast never checks anything, so any Throwable, checked or not,
     * passes without being declared. The method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
