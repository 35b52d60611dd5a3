/*
 * Holds the camera pose for the golf shot views and applies it to the M3G camera for a numbered
 * mode. setMode records the previous mode, then builds the pose from the hole position, the ball
 * position or the swing's position and velocity. It then sets the camera either with a look-at
 * matrix from ViewMatrix or with a translate-then-rotate transform. It also sets the
 * transitionFrames, needsUpdate and followTrack flags for other code to read, and sets dirty at
 * the end of each call.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class ShotState
{
    private Camera camera;
    private Transform cameraTransform = new Transform();
    private Swing swing;

    Vector3 position = new Vector3();
    /**
     * Used as a point to look at in most modes, although its type is UnitVector.
     */
    UnitVector target = new UnitVector();


    /**
     * Euler angles in degrees; applyCameraTransform uses them in the rotation modes.
     */
    private Vector3 rotation = new Vector3();
    private CameraView renderContext;
    public CourseData player;
    boolean dirty = true;

    /**
     * Grows by 4 on each mode 4 call, so repeated calls turn the camera around the y axis.
     */
    private int sweepAngle = 0;
    public int mode;

    /**
     * These distances, heights and tilts are set once in the constructor and tune the modes below.
     */
    private float offsetDistance;
    private float height;
    private float tiltAngle;
    private float closeDistance;
    private float farDistance;
    private float chaseTilt;
    private float trackScale;
    private float trackHeight;
    private float stepDistance;
    /**
     * Set to 10 in modes 2 and 8, 33 in mode 5 and -35 in mode 6; the other modes leave it
     * unchanged.
     */
    int transitionFrames;
    boolean needsUpdate;
    boolean followTrack;
    int previousMode;

    public ShotState(CameraView shotView, CourseData player, Swing swing)
    {
        renderContext = shotView;
        camera = shotView.getCamera();
        cameraTransform.setIdentity();
        position.set(0.0F, 40.0F, 0.0F);
        // The target starts as a unit direction of about (0, 0.196, 0.981), not as a point. No
        // camera transform is applied until setMode is called.
        target.set(0.0F, 10.0F, 50.0F);
        target.normalize();
        this.player = player;
        height = 3.0F;
        offsetDistance = 4.8F;
        tiltAngle = 15.0F;
        farDistance = 85.0F;
        closeDistance = 20.0F;
        chaseTilt = 25.0F;
        trackHeight = 1.0F;
        trackScale = 1.5F;
        stepDistance = 5.0F;
        this.swing = swing;
    }


    public final void setMode(int toMode)
    {
        previousMode = mode;
        mode = toMode;
        // The hole position is the focus for most modes.
        UnitVector viewFocus = new UnitVector(renderContext.getHolePosition());

        switch(toMode)
        {

         // Puts the camera 4.8 units behind the ball on the side away from the hole, at height 3,
         // tilted down 15 degrees. With the ball at (0,0,0) and the hole at (0,0,100), the
         // position is (0,3,-4.8) and the target is (0,3,0).
         case 2:
            cameraTransform.setIdentity();
            UnitVector playerFocus = new UnitVector(player.ballPosition);
            UnitVector offset = new UnitVector();
            offset.setDifference(viewFocus, playerFocus);
            offset.normalize();
            offset.scale(offsetDistance);
            playerFocus.subtract(offset);
            position.copyFrom(playerFocus);
            target.copyFrom(playerFocus);
            target.add(offset);
            position.y = height;
            target.y = height;
            Transform viewMatrix = ViewMatrix.makeLookAt(position, target);
            viewMatrix.postRotate(-tiltAngle, 1.0F, 0.0F, 0.0F);
            camera.setTransform(viewMatrix);
            transitionFrames = 10;
            needsUpdate = true;
            followTrack = true;
            break;

         // This works like mode 2 but 20 units back with a 25 degree tilt. The height is 85 when
         // the ball is 200 or more from the hole, otherwise 85/3, about 28.3.
         case 8:
             cameraTransform.setIdentity();
             UnitVector viewFocus1 = new UnitVector(player.ballPosition);
             UnitVector focusVector = new UnitVector();
             focusVector.setDifference(viewFocus, viewFocus1);
             focusVector.normalize();
             focusVector.scale(closeDistance);
             viewFocus1.subtract(focusVector);
             position.copyFrom(viewFocus1);
             target.copyFrom(viewFocus1);
             target.add(focusVector);
             UnitVector dist = new UnitVector();
             dist.setDifference(player.ballPosition, viewFocus);
             if(dist.length() < 200F)
             {
                 position.y = farDistance / 3F;
                 target.y = farDistance / 3F;
             } else
             {
                 position.y = farDistance;
                 target.y = farDistance;
             }
             Transform chaseMatrix = ViewMatrix.makeLookAt(position, target);
             chaseMatrix.postRotate(-chaseTilt, 1.0F, 0.0F, 0.0F);
             camera.setTransform(chaseMatrix);
             transitionFrames = 10;
             needsUpdate = true;
             followTrack = true;
             break;

         // Looks straight down from 20 units above the hole, turned to line up with the direction
         // from the ball.
         case 16:
            cameraTransform.setIdentity();
            applyChaseView(viewFocus, new UnitVector(player.ballPosition), stepDistance * 4F);
            break;

         // A fixed viewpoint at (0,100,400) aimed at the hole.
         case 5:
            position.set(0.0F, 100F, 400F);
            target.copyFrom(renderContext.getHolePosition());
            applyLookAt();
            needsUpdate = false;
            transitionFrames = 33;
            break;

         // Looks straight down at the origin from a height of 800.
         case 1:
            position.set(0.0F, 800F, 0.0F);
            rotation.set(-90F, 0.0F, 0.0F);
            needsUpdate = false;
            applyCameraTransform();
            break;

         // The camera sits 10 units behind swing.position, along swing.velocity flattened to the
         // ground plane, and 5 up. The target is 10 units ahead and 5 down, never below y 0. With
         // origin (0,0,0) and direction (0,0,1): position (0,5,-10), target (0,0,10) after
         // clamping from -5. Mode 14 repeats this.
         case 10:
            UnitVector viewOrigin = new UnitVector(swing.position);
            UnitVector viewVector = new UnitVector(swing.velocity);
            viewVector.y = 0.0F;
            viewVector.normalize();
            viewVector.scale(10F);
            viewOrigin.subtract(viewVector);
            position.copyFrom(viewOrigin);
            position.y += 5F;
            viewOrigin.add(viewVector);
            viewOrigin.add(viewVector);
            target.copyFrom(viewOrigin);
            target.y -= 5F;
            if(target.y < 0.0F)
                target.y = 0.0F;
            applyLookAt();
            break;

         // Puts the camera behind the swing point along the line to the hole and looks toward the
         // hole; applyTrackView sets the flags.
         case 12:
             UnitVector origin = new UnitVector(swing.position);
             UnitVector direction = new UnitVector();
             direction.setDifference(viewFocus, origin);
             applyTrackView(viewFocus, origin, direction);
             break;

         case 13:
            UnitVector origin1 = new UnitVector(swing.position);
            UnitVector direction1 = new UnitVector();
            direction1.setDifference(viewFocus, origin1);
            applyTrackView(viewFocus, origin1, direction1);
            needsUpdate = true;
            followTrack = false;
            break;


         // Sits above the midpoint of the ball and the hole, at twice their distance and never
         // below 5, looking straight down. A distance of 30 gives a height of 60, and a distance
         // of 1 gives 5.
         case 15:
            UnitVector distance = new UnitVector();
            UnitVector pair = new UnitVector(player.ballPosition);
            distance.setDifference(viewFocus, pair);
            float distDist = distance.length();
            UnitVector mid = new UnitVector();
            mid.lerp(viewFocus, pair, 0.5F);
            cameraTransform.setIdentity();
            position.copyFrom(mid);
            position.y = distDist * 2.0F;
            position.y = MathUtil.clamp(position.y, 5F, Float.MAX_VALUE);
            rotation.set(-90F, 0.0F, 0.0F);
            applyCameraTransform();
            break;

         case 14:
             UnitVector golfOrigin = new UnitVector(swing.position);
             UnitVector golfVector = new UnitVector(swing.velocity);
             golfVector.y = 0.0F;
             golfVector.normalize();
             golfVector.scale(10F);
             golfOrigin.subtract(golfVector);
             position.copyFrom(golfOrigin);
             position.y += 5F;
             golfOrigin.add(golfVector);
             golfOrigin.add(golfVector);
             target.copyFrom(golfOrigin);
             target.y -= 5F;
             if(target.y < 0.0F)
                 target.y = 0.0F;
             applyLookAt();
             break;

         // The same as mode 16, but 5 units above the hole and lined up with the swing point.
         case 11:
            cameraTransform.setIdentity();
            applyChaseView(viewFocus, new UnitVector(swing.position), stepDistance);
            break;

         // Looks from (0,20,0), pitched down 20 degrees and turned by sweepAngle about y.
         case 4:
            position.set(0.0F, 20F, 0F);
            rotation.set(-20F, sweepAngle, 0F);
            applyCameraTransform();
            sweepAngle += 4;
            needsUpdate = true;
            break;

         // Keeps the current x and z, drops the height to 10 and aims at the hole.
         case 6:
             position.y = 10F;
             target.copyFrom(renderContext.getHolePosition());
             applyLookAt();
             transitionFrames = -35;
             needsUpdate = true;
             break;

         // Looks at the hole from 80 units above it and 80 units further along +z.
         case 3:
             UnitVector raisedFocus = new UnitVector(renderContext.getHolePosition());
             raisedFocus.add(new UnitVector(0.0F, 80F, 80F));
             position.copyFrom(raisedFocus);
             target.copyFrom(renderContext.getHolePosition());
             applyLookAt();
             needsUpdate = true;
             break;

         // Unknown modes still update mode, previousMode and dirty.
         default:
        	 break;
        }
        dirty = true;
    }



    /**
     * Builds translate, then rotate z, y and x. Points are therefore pitched about x first, then
     * turned about y, then moved to the position: (-20, a, 0) tilts down 20 degrees, then faces a
     * degrees around.
     */
    private void applyCameraTransform()
    {
        cameraTransform.setIdentity();
        cameraTransform.postTranslate(position.x, position.y, position.z);
        cameraTransform.postRotate(rotation.z, 0.0F, 0.0F, 1.0F);
        cameraTransform.postRotate(rotation.y, 0.0F, 1.0F, 0.0F);
        cameraTransform.postRotate(rotation.x, 1.0F, 0.0F, 0.0F);
        camera.setTransform(cameraTransform);
    }

    private void applyLookAt()
    {
        camera.setTransform(ViewMatrix.makeLookAt(position, target));
    }

    public final int getMode()
    {
        return mode;
    }




    /**
     * The camera goes 1.5 units back from the origin, away from the focus, at height trackHeight.
     * The target is the focus pushed 2.25 units further and dropped by 2. With the origin at
     * (0,0,0) and the focus at (0,0,100), the position is (0,1,-1.5) and the target is
     * (0,-2,102.25).
     */
    private void applyTrackView(UnitVector focus, UnitVector origin, UnitVector direction)
    {
        direction.normalize();
        direction.scale(trackScale);
        origin.subtract(direction);
        position.copyFrom(origin);
        target.copyFrom(focus);
        position.y = trackHeight;
        UnitVector targetOffset = new UnitVector(direction);
        targetOffset.scale(trackScale);
        target.add(targetOffset);
        target.y -= trackHeight * 2.0F;
        camera.setTransform(ViewMatrix.makeLookAt(position, target));
        needsUpdate = true;
        followTrack = false;
        System.out.println("green track view");
    }

    /**
     * The position takes the focus x and z at height cameraHeight. The yaw is the negated
     * MathUtil.angleAboutY result between -z and the focus minus the point, and the -90 pitch
     * looks straight down.
     */
    private void applyChaseView(UnitVector viewFocus1, UnitVector playerFocus, float cameraHeight)
    {
        position.copyFrom(viewFocus1);
        target.copyFrom(viewFocus1);
        position.y = cameraHeight;
        UnitVector forward = new UnitVector(0.0F, 0.0F, -1F);
        UnitVector focusVector = new UnitVector();
        focusVector.setDifference(viewFocus1, playerFocus);
        float angle = MathUtil.angleAboutY(forward, focusVector);
        rotation.x = -90F;
        rotation.y = -angle;
        applyCameraTransform();
        needsUpdate = true;
        followTrack = false;
    }
}
