/*
 * Draws a looping trail of five marker sprites along the path from the ball to its landing point,
 * each lifted on an arc, with five matching shadows on the ground and a water splash where the
 * ball lands. The constructor places all sprites in two child groups and adds them, with the
 * splash mesh, under one root group. update is called repeatedly: it decides visibility from
 * flightTime and the flags, repositions every marker and shadow, and advances a shared phase so
 * the trail drifts toward the landing point. It also starts and steps the splash.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

public final class TrajectoryMarkers {
    private Sprite3D[] markers;
    private Sprite3D[] shades;
    private Group markersGroup;
    private Group shadesGroup;
    public Group root;
    private SplashEffect splash;
    private float phase;

    public TrajectoryMarkers(int layer) {
        this.root = new Group();
        this.markersGroup = new Group();
        this.shadesGroup = new Group();
        
        // 100 is the M3G RGBA image format. All ten sprites share one Appearance, so any change to
        // it affects every marker and shadow.
        Image2D markerImage = new Image2D(100, GameDisplay.loadImageOrNull("/courses/common/objects/trajectory_marker.png"));
        Image2D shadeImage = new Image2D(100, GameDisplay.loadImageOrNull("/courses/common/objects/trajectory_marker_shade.png"));
        
        Appearance markerAppearance = new Appearance();
        CompositingMode compositing = RenderConstants.COMPOSITING_MODE;
        markerAppearance.setCompositingMode(compositing);
        markerAppearance.setLayer(layer);
        
        this.markers = new Sprite3D[5];
        this.shades = new Sprite3D[5];
        
        for (int i = 0; i < this.markers.length; i++) {
            this.markers[i] = new Sprite3D(false, markerImage, markerAppearance);
            this.shades[i] = new Sprite3D(false, shadeImage, markerAppearance);
            this.markersGroup.addChild(this.markers[i]);
            this.shadesGroup.addChild(this.shades[i]);
        }
        
        Vec3 splashScale = new Vec3(75.0F, 1.0F, 75.0F);
        this.splash = new SplashEffect("/courses/common/events/watersplash.png", 8, 800L, splashScale, layer, 1);
        this.root.addChild(this.splash.mesh);
        this.root.addChild(this.shadesGroup);
        this.root.addChild(this.markersGroup);
    }

    public final void update(Vec3 ballPos, Vec3 landPos, int flightTime, boolean rolling, boolean hitObstacle, boolean fromWater) {
        boolean shouldShow = false;
        
        if (flightTime == 1) {
            shouldShow = true;
        }
        if (flightTime == 8) {
            shouldShow = true;
        }
        if (flightTime == 15 && hitObstacle) {
            shouldShow = true;
        }
        
        if (shouldShow) {
            shouldShow = !rolling;
        }
        
        if (!shouldShow) {
            this.root.setRenderingEnable(false);
            return;
        }
        
        this.root.setRenderingEnable(true);
        // Shadows are hidden at flightTime 1 and whenever the markers lie flat on the ground
        // (hitObstacle or fromWater), where they would sit exactly under the markers.
        this.shadesGroup.setRenderingEnable(flightTime != 1 && !hitObstacle && !fromWater);
        
        Plane3 span = new Plane3();
        span.setFromPoints(ballPos, landPos);
        float distance = span.length();
        
        Vec3 markerPos = new Vec3();
        float spacing = 1.0F / (float)this.markers.length;
        
        for (int i = 0; i < this.markers.length; i++) {
            float position = (float)i * spacing;
            // Markers are spaced 0.2 apart and shifted by phase, wrapping past 1: marker 3 with
            // phase 0.5 sits at 0.6 + 0.5 - 1 = 0.1 of the way from ballPos to landPos.
            float offset = position + this.phase;
            if (offset > 1.0F) {
                offset -= 1.0F;
            }
            
            markerPos.setLerp(ballPos, landPos, offset);
            float height = 0.0F;
            
            if (!hitObstacle && !fromWater) {
                // Half-sine arc peaking midway and scaled with distance: a 380-unit span peaks at
                // 50, a 760-unit span at 100.
                float curveHeight = (float)Math.sin(offset * 3.141592653589793) * 50.0F * (distance / 380.0F);
                height = curveHeight;
            }
            
            this.markers[i].setTranslation(markerPos.x, height, markerPos.z);
            this.shades[i].setTranslation(markerPos.x, 0.0F, markerPos.z);
        }
        
        // The phase advances 0.01 per call, so the trail completes one full cycle every 100
        // updates.
        this.phase += 0.01F;
        if (this.phase > 1.0F) {
            this.phase -= 1.0F;
        }
        
        // The splash starts at the landing point only at flightTime 1, and it restarts each time
        // it finishes while that state lasts.
        if (!this.splash.isPlaying() && flightTime == 1) {
            this.splash.start(landPos, 0.0F);
        }
        
        this.splash.update();
        return;
    }
}
