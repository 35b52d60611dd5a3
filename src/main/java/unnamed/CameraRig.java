/*
 * Places an M3G Camera according to a numbered mode. applyMode builds the position, look target or
 * Euler rotation from scene.focusPoint, the subject ball or the tracked BallPhysics state. It then
 * applies them in one of two ways: applyTransform (a translation followed by rotations) or
 * applyCameraTransform (a look-at matrix from ViewTransforms). update is called once per frame:
 * modes 4 and 6 re-run applyMode every frame, while the other modes report a pending change once.
 * position, lookAt and the public flags stay readable after each call.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class CameraRig
{
    private Camera camera;
    private Transform transform = new Transform();
    private BallPhysics track;
    
    public Vec3 position = new Vec3();
    public Plane3 lookAt = new Plane3();
    /**
     * Euler angles in degrees, used only by applyTransform. They are applied in the order z, y, x
     * by orient.
     */
    private Vec3 rotation = new Vec3();
    private RenderConstants scene;
    
    public Ball subject;

    /**
     * Set at the end of every applyMode call and cleared by update, which reports it once.
     */
    private boolean dirty = true;
    
    /**
     * Heading for mode 4. It grows by 4 each time the mode is applied, so the camera turns 4
     * degrees per frame.
     */
    private int spinStep = 0;
    
    public int mode;
    
    public float followDistance;
    public float heightOffset;
    public float rollAngle;
    
    public float approachDistance;
    public float cameraHeight;
    public float pitchAngle;
    
    private float lateralScale;
    private float baseHeight;
    private float blendRate;
    
    public int transitionFrames;
    
    public boolean cameraLocked;
    public boolean orbiting;
    
    /**
     * Holds the mode in force before the latest applyMode call. Modes 4 and 6 re-apply themselves
     * every frame, so after one frame this equals the current mode.
     */
    public int previousMode;
    
    public CameraRig(RenderConstants world, Ball ball, BallPhysics track)
    {
        new Stack();
        scene = world;
        camera = scene.camera;
        transform.setIdentity();
        
        // Starting pose; every mode overwrites position and lookAt before they are used.
        position.set(0.0f, 40.0f, 0);
        lookAt.set(0, 10, 50);
        lookAt.normalize();
        subject = ball;
        
        heightOffset = 3;
        followDistance = 4.8f;
        rollAngle = 15.0f;
        
        cameraHeight = 85.0f;
        approachDistance = 20.0f; 
        pitchAngle = 25.0f;
        
        baseHeight = 1.0f;
        lateralScale = 1.5f;
        
        blendRate = 5.0f;
        
        this.track = track;
    }
    
    public final void setMode(int mode)
    {
        // Modes 7, 10 and 14 read the tracked ball's position and velocity passed here. The other
        // modes read scene.focusPoint or the subject ball.
        applyMode(mode, track.position, track.velocity);
    }
    
    private void applyMode(int mode, Plane3 state, Plane3 vel)
    {
        previousMode = this.mode;
        this.mode = mode;
        
        final Plane3 focus = new Plane3(scene.focusPoint);
        
        Plane3 ballPos;
        Plane3 diff;
        
        switch (mode)
        {
        case 1: // straight down from high above
            position.set(0.0f, 800.0f, 0);
            // Rotating the camera's -Z view direction by -90 degrees about X points it straight
            // down (0, -1, 0).
            rotation.set(-90, 0, 0);
            cameraLocked = false;
            applyTransform();
            
            break;
            
        case 2:
            transform.setIdentity();
            
            ballPos = new Plane3(subject.position);
            
            diff = new Plane3();
            
            diff.setDifference(focus, ballPos);
            diff.length();
            
            // applyBehind receives the ball position and the focus-minus-ball vector, and mutates
            // both.
            applyBehind(ballPos, diff);
            
            break;
            
        case 3: // above and behind the focus point
            
            Plane3 tmp = new Plane3(scene.focusPoint);
            // Fixed offset: 80 units above the focus point and 80 units toward +Z from it.
            tmp.add(new Plane3(0, 80.0f, 80));
            
            position.copyFrom(tmp);
            lookAt.copyFrom(scene.focusPoint);
            
            applyCameraTransform();
            
            cameraLocked = true;
            break;
            
        case 4: // spin in place
            position.set(0, 20.0f, 0);
            // Fixed spot 20 units up, tilted 20 degrees down, turned by the accumulating spinStep.
            rotation.set(-20, spinStep, 0);
            applyTransform();
            
            spinStep += 4;
            
            cameraLocked = true;
            break;
            
        case 5: // overhead
            
            // Absolute world position that does not depend on the focus point; only the target
            // follows it.
            position.set(0, 100.0f, 400);
            lookAt.copyFrom(scene.focusPoint);
            
            applyCameraTransform();

            cameraLocked = false;
            transitionFrames = 33;
            
            break;
            
        case 6: // intro
            // Only the height is set here. x and z are kept so handleInput can move them by 5
            // units per frame.
            position.y = 10;
            lookAt.copyFrom(scene.focusPoint);
            
            applyCameraTransform();
            
            transitionFrames = -35;
            cameraLocked = true;
            
            break;
            
        case 7: // rollout
            // state and vel are the tracked ball's. The camera sits about 60 units back along the
            // reversed velocity and 10 above state, looking at state.
            Plane3 dir = new Plane3(vel);
            dir.negate();
            dir.normalize();
            dir.scale(60);
            // y is overwritten after scaling, so the camera always sits 10 above state whatever
            // the vertical velocity.
            dir.y = 10;
            
            position.copyFrom(state);
            position.add(dir);
            
            lookAt.copyFrom(state);
            
            applyCameraTransform();
            break;
            
        case 8:
            transform.setIdentity();
            
            ballPos = new Plane3(subject.position);
            
            diff = new Plane3();
            
            diff.setDifference(focus, ballPos);
            diff.normalize();
            // Same construction as applyBehind, but at approachDistance (20) from the ball.
            diff.scale(approachDistance);
            
            ballPos.subtract(diff);
            
            position.copyFrom(ballPos);
            lookAt.copyFrom(ballPos);
            lookAt.add(diff);
            
            Plane3 distCheck = new Plane3();
            distCheck.setDifference(subject.position, focus);
            
            // Within 200 units of the focus point the camera drops to a third of cameraHeight
            // (about 28.3 instead of 85).
            if (distCheck.length() < 200)
            {
                position.y = cameraHeight / 3;
                lookAt.y = cameraHeight / 3;
            }
            else
            {
                position.y = cameraHeight;
                lookAt.y = cameraHeight;
            }
            
            Transform m = ViewTransforms.buildViewTransform(position, lookAt);
            // Post-multiplying tilts the camera about its own X axis, 25 degrees downward.
            m.postRotate(-pitchAngle, 1.0f, 0.0f, 0.0f);
            camera.setTransform(m);
            
            transitionFrames = 10;
            cameraLocked = true;
            orbiting = true;
            break;

        case 10:
        case 14:
            
            Plane3 ballPos2 = new Plane3(track.position);
            Plane3 v = new Plane3(track.velocity);
            v.y = 0;
            v.normalize();
            // Horizontal velocity only, scaled to length 10. For a ball at the origin moving
            // toward +Z, position becomes (0, 5, -10) and lookAt (0, -5, 10), which the clamp
            // lifts to y 0.
            v.scale(10);
            
            ballPos2.subtract(v);
            position.copyFrom(ballPos2);
            
            position.y += 5;
            
            ballPos2.add(v);
            ballPos2.add(v);
            
            lookAt.copyFrom(ballPos2);
            lookAt.y -= 5;
            
            if (lookAt.y < 0) lookAt.y = 0.0f;
            
            applyCameraTransform();
            
            break;
            
        case 11:
            transform.setIdentity();
            // The third argument arrives as applyLookView's height parameter, so the camera hangs
            // 5 units up over the focus point.
            applyLookView(focus, new Plane3(track.position), blendRate);
            
            break;
        
        case 12:
            
            ballPos = new Plane3(track.position);
            diff = new Plane3();
            
            diff.setDifference(focus, ballPos);
            
            // The arguments land as ballPos = ball position and offset = focusPoint minus ball.
            applyTrackView(focus, ballPos, diff);
            
            break;
            
        case 13:
            ballPos = new Plane3(track.position);
            diff = new Plane3();
            
            diff.setDifference(focus, ballPos);
            
            applyTrackView(focus, ballPos, diff);
            
            {
                cameraLocked = true;
                orbiting = false;
            }
            
            break;
            
        case 15:
            Plane3 diff2 = new Plane3();
            Plane3 ballPos3 = new Plane3(subject.position);
            
            diff2.setDifference(focus, ballPos3);
            
            float distance = diff2.length();
            
            Plane3 midpoint = new Plane3();
            midpoint.setLerp(focus, ballPos3, 0.5f);
            
            transform.setIdentity();
            position.copyFrom(midpoint);
            // The height scales with the ball's distance from the focus point: a distance of 30
            // gives 60. The clamp keeps at least 5, so a ball at the focus still leaves room.
            position.y = distance * 2;
            position.y = MathUtil.clamp(position.y, 5.0f, Float.MAX_VALUE);
            rotation.set(-90, 0, 0);
            
            applyTransform();
            
            break;
            
        case 16:
            transform.setIdentity();
            // Like mode 11, but uses the subject ball instead of the tracked position, and places
            // the camera 20 units up.
            applyLookView(focus, new Plane3(subject.position), blendRate * 4);
            
            break;
        }
        
        dirty = true;
    }
    
    /**
     * Returns whether the camera changed this frame. Modes 4, 6 and 7 always report true.
     */
    public final boolean update()
    {
        switch (mode)
        {
        case 6: // intro
            handleInput();
            setMode(mode);
            
            return true;
            
        case 7: // rollout
            return true;
            
        case 4: // spin
            setMode(mode);
            return true;
            
        default:
            // report a pending change once, then clear it
            boolean changed = dirty;
            dirty = false;
            
            return changed;
        }
    }
    
    /**
     * With the ball at the origin and the focus at (0, 0, 100), diff becomes (0, 0, 4.8). The
     * camera then sits at (0, 3, -4.8) looking at (0, 3, 0), so it stays behind the ball on the
     * side away from the focus point.
     */
    private void applyBehind(final Plane3 ballPos, final Plane3 diff)
    {
        diff.normalize();
        diff.scale(followDistance);
        
        // Subtracting and then adding diff back makes lookAt land exactly on the ball's horizontal
        // position.
        ballPos.subtract(diff);
        
        position.copyFrom(ballPos);
        lookAt.copyFrom(ballPos);
        lookAt.add(diff);
        
        position.y = heightOffset;
        lookAt.y = heightOffset;
        
        Transform m = ViewTransforms.buildViewTransform(position, lookAt);
        m.postRotate(-rollAngle, 1.0f, 0.0f, 0.0f);
        camera.setTransform(m);
    
        transitionFrames = 10;
        
        cameraLocked = true;
        orbiting = true;
    }
    
    /**
     * ballPos receives the ball position, and offset receives the focus-to-ball difference, which
     * is normalized and scaled in place.
     */
    private void applyTrackView(final Plane3 focus, Plane3 ballPos, final Plane3 offset)
    {
        offset.normalize();
        offset.scale(lateralScale);
        
        // offset points from the ball toward the focus point, so the camera ends up 1.5 units
        // behind the ball and at height baseHeight.
        ballPos.subtract(offset);
        
        position.copyFrom(ballPos);
        lookAt.copyFrom(focus);
        
        position.y = baseHeight;
        
        // offset is already 1.5 long, so tmp is 2.25 long. lookAt therefore lands 2.25 past
        // focusPoint, away from the ball, and baseHeight*2 below it.
        Plane3 tmp = new Plane3(offset);
        tmp.scale(lateralScale);
        
        lookAt.add(tmp);
        lookAt.y -= (baseHeight * 2);
        
        camera.setTransform(ViewTransforms.buildViewTransform(position, lookAt));
        
        {
            cameraLocked = true;
            orbiting = false;
            System.out.println("green track view");
        }
    }
    
    /**
     * The camera sits over eye at the given height, looks straight down, and is turned about Y so
     * that the eye-to-target direction lines up with screen-forward.
     */
    private void applyLookView(final Plane3 eye, final Plane3 target, float height) 
    {
        position.copyFrom(eye);
        lookAt.copyFrom(eye);
        position.y = height;
        
        final Plane3 forward = new Plane3(0.0f, 0.0f, -1.0f);
        final Plane3 delta;
        (delta = new Plane3()).setDifference(eye, target);
        
        // delta is the eye-minus-target vector, measured against -Z, the untransformed camera's
        // forward direction.
        final float angle = MathUtil.signedAngle(forward, delta);
        
        rotation.x = -90;
        rotation.y = -angle;
        
        applyTransform();
        
        cameraLocked = true;
        orbiting = false;
    }
    
    private void applyTransform()
    {
        // Reset first, because postTranslate and postRotate accumulate onto the existing matrix.
        transform.setIdentity();
        transform.postTranslate(position.x, position.y, position.z);
        orient();
        
        camera.setTransform(transform);
    }
    
    private void applyCameraTransform()
    {
        camera.setTransform((ViewTransforms.buildViewTransform(position, lookAt)));
    }
    
    private void orient()
    {
        // Post-multiplying Z, then Y, then X makes the matrix T·Rz·Ry·Rx. Pitch therefore tilts
        // the camera in its own frame before yaw turns it; changing the order changes the
        // resulting view.
        transform.postRotate(rotation.z, 0.0f, 0.0f, 1.0f);
        transform.postRotate(rotation.y, 0.0f, 1.0f, 0.0f);
        transform.postRotate(rotation.x, 1.0f, 0.0f, 0.0f);
    }
    
    private void handleInput()
    {
        // Each held direction moves the camera 5 units per frame. Holding opposite keys cancels
        // out.
        if (GameEngine.isLeftPressed())
            position.x -= 5;
        
        if (GameEngine.isRightPressed())
            position.x += 5;
        
        if (GameEngine.isUpPressed())
            position.z -= 5;
        
        if (GameEngine.isDownPressed())
            position.z += 5;
    }
}
