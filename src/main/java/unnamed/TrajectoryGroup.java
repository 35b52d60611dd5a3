/*
 * Builds five trajectory marker sprites and five shade sprites that share one appearance on the
 * given layer, plus a water splash animation, all under root. The splash mesh is added first, then
 * the shade group, then the marker group.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

/**
 * TrajectoryGroup holds the trajectory marker sprites and their shades,
 * together with the water splash animation.
 */
final class TrajectoryGroup {
    Group root       = new Group();
    private Group markerGroup = new Group();
    Group shadeGroup = new Group();
    Sprite3D[] markers;
    Sprite3D[] markerShades;            
    AnimatedSprite splash;
    float markerPhase;
                
    public TrajectoryGroup(int layer) {
        Image2D markerImg = new Image2D(Image2D.RGBA, Renderer.loadImage("/courses/common/objects/trajectory_marker.png"));
        Image2D markerShadeImg = new Image2D(Image2D.RGBA, Renderer.loadImage("/courses/common/objects/trajectory_marker_shade.png"));
        // All ten sprites share this one Appearance, so any change to it affects every marker and
        // shade.
        Appearance appearance = new Appearance();
        appearance.setCompositingMode(CameraView.compositingMode);
        appearance.setLayer(layer);

        this.markers = new Sprite3D[5];
        this.markerShades = new Sprite3D[5];
        for (int i = 0; i < markers.length; i++) {
            // Unscaled sprites keep the image's pixel size on screen at any distance.
            markers[i] = new Sprite3D(false, markerImg, appearance);
            markerShades[i] = new Sprite3D(false, markerShadeImg, appearance);

            markerGroup.addChild(markers[i]);
            shadeGroup.addChild(markerShades[i]);
        }
        
        
        Vector3 col = new Vector3(75, 1, 75);
        splash = new AnimatedSprite("/courses/common/events/watersplash.png", 8, 800L, col, layer, 1);
        root.addChild(splash.mesh);

        root.addChild(shadeGroup);
        root.addChild(markerGroup);
    }         
}
