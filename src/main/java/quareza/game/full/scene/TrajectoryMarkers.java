package quareza.game.full.scene;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

import baselib.device.GameScreen;
import baselib.vecmath.Tuple3;
import baselib.vecmath.Vector3;

/** Shows the path to the flag as a series of dots;
 * Displays a water splash in camera mode 1.
 *
 */


class TrajectoryMarkers
{
    private Group root = new Group();
    private Group markerGroup = new Group();
    private Group shadeGroup = new Group();
    private Sprite3D markers[];
    private Sprite3D[] shades;
    private SplashEffect splash;
    private float offset;

    /**
     * All ten sprites share one Appearance, and therefore one layer and compositing mode.
     */
    public TrajectoryMarkers(int layer)
    {
        Image2D markerImage = new Image2D(Image2D.RGBA, GameScreen.loadImage("/courses/common/objects/trajectory_marker.png"));
        Image2D shadeImage = new Image2D(Image2D.RGBA, GameScreen.loadImage("/courses/common/objects/trajectory_marker_shade.png"));
        Appearance app = new Appearance();
        app.setCompositingMode(CourseScene.compositingMode);
        app.setLayer(layer);
        
        // Create the markers
        markers = new Sprite3D[5];
        shades = new Sprite3D[5];
        
        for(int i=0; i < markers.length; i++)
        {
        	markers[i] = new Sprite3D(false, markerImage, app);
        	shades[i] = new Sprite3D(false, shadeImage, app);

        	markerGroup.addChild(markers[i]);
        	shadeGroup.addChild(shades[i]);
        }

        // Add the splash effect
        Tuple3 size = new Tuple3(75, 1, 75);
        // Eight frames over 800 ms on a 75 by 75 quad.
        splash = new SplashEffect("/courses/common/events/watersplash.png", 8, 800, size, layer, 1);
        root.addChild(splash.getMesh());

        // Shades are added before the markers
        root.addChild(shadeGroup);
        root.addChild(markerGroup);

    }

    public Group getRoot()
    {
        return root;
    }

    public void update(Tuple3 ballPosition, Tuple3 aimPosition, int mode, boolean ballMoving, boolean onGreen, boolean putting)
    {   
    	// Visible in camera modes 1 and 8, and in mode 15 when onGreen is set
    	boolean visible = (mode == 1) | (mode == 8) | ((mode == 15) && onGreen);

        visible = visible & !ballMoving;
        
        if(!visible)
        {   root.setRenderingEnable(false);
            return;
        }
        else
        {   root.setRenderingEnable(true);
        }

        // Shadows are hidden in mode 1, on the green and when putting.
        shadeGroup.setRenderingEnable( !(mode == 1) && !onGreen && !putting);

        float length = 0;
        Vector3 distanceVector = new Vector3();
        distanceVector.setDifference(ballPosition, aimPosition);
        length = distanceVector.length();
        Tuple3 p = new Tuple3();

        for(int i=0; i < markers.length; i++)
        {
            // Spread the markers evenly along the trajectory
            float v =(float)i*(1.0f/markers.length) + offset;
            if(v > 1.0f) v = v-1.0f;
            p.lerp(ballPosition, aimPosition, v);

            float y = 0;
            // An absolute height. Markers lie at y = 0 on the green or when putting, otherwise they
            // rise on the arc.
            if(!onGreen && !putting) y = arcHeight(v, length);
            
            markers[i].setTranslation(p.x, y, p.z);
            shades[i].setTranslation(p.x, 0,p.z);
        }

        // Animate the marker positions
        offset +=0.01f;
        if(offset > 1.0f) offset -= 1.0f;

        // Start the water splash in camera mode 1
        if(!splash.isPlaying() && mode == 1)
        {      
            splash.play(aimPosition, 0);
        }
        // Runs in any visible mode, so a started splash finishes after leaving mode 1.
        splash.update();
    }    

    /** Height of the marker arc, scaled by the trajectory length.
     */

    private float arcHeight(float phase, float distance)
    {
        // Zero at both ends and 50 at mid-path for a distance of 380, scaling linearly. For
        // example, a distance of 190 peaks at 25.
        return 50 * (float)Math.sin(phase * Math.PI)  * (distance/380);
    }
}
