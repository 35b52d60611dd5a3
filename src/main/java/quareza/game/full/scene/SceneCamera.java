/*
 * Places the M3G scene camera according to a numbered mode, either from a position and Euler
 * rotation through applyTransform or from a position and look-at target through applyCamera and
 * direct LookAtBuilder calls. applyMode sets the pose once and marks the camera dirty; the
 * renderer then polls takeDirty, which for modes 4 and 6 re-applies the mode on each poll so the
 * view keeps spinning or moving with the keys. position, target and rotation are shared by all
 * modes, so a mode that sets only some components, such as 6, keeps the rest from the mode before.
 */
package quareza.game.full.scene;

import quareza.common.Scorecard;
import quareza.physics.SkierPhysics;

import java.util.Stack;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

import baselib.device.GameScreen;
import baselib.vecmath.MathUtil;
import baselib.vecmath.Tuple3;
import baselib.vecmath.Vector3;
import baselib.vecmath.m3g.LookAtBuilder;

// The render camera

public class SceneCamera
{
    private Camera camera;
    private Transform transform = new Transform();
    private SkierPhysics physics;
    private Tuple3 position = new Tuple3();
    private Vector3 target = new Vector3();
    private Tuple3 rotation = new Tuple3();
    private CourseScene scene;
    private Scorecard provider;
    /**
     * Set by applyMode and cleared by the default branch of takeDirty, so most modes report a
     * change once.
     */
    private boolean dirty = true;

    // Camera parameters
    private int angle = 0;
    private int mode;

    /**
     * radius, height and tilt drive chaseTarget in mode 2; spread, distance and pitch drive mode
     * 8.
     */
    float radius;
    float height;
    float tilt;
    float spread;
    float distance;
    float pitch;
    /**
     * gap and offset shape followTrack in modes 12 and 13; lift is the absolute camera height used
     * by orbitTarget.
     */
    private float gap;
    private float offset;
    private float lift;

    /**
     * Exposed through getBackgroundCropY; modes 5 and 6 set it to 33 and -35, and the chase views
     * of modes 2 and 8 set it to 10.
     */
    private int backgroundCropY;
    private boolean active;
    private boolean tracking;
    private boolean locked;

    private Stack history = new Stack();
    /**
     * Holds the mode replaced by the last applyMode; because takeDirty re-applies modes 4 and 6 on
     * every poll, in those modes it soon equals the current mode.
     */
    private int previousMode;

    public SceneCamera(CourseScene scene, Scorecard provider, SkierPhysics physics)
    {
        this.scene = scene;
        
        camera = scene.getCamera();
        transform.setIdentity();
    	position.set(0, 40, 0);
    	target.set(0, 10, 50);
        target.normalize();

    	this.provider = provider;
    	
    	// Default values
        height = 3.0f;
        radius = 4.8f;
        tilt = 15.0f;
        distance = 85.0f;
        spread = 20.0f;
        pitch = 25.0f;
        offset = 1.0f;
        gap = 1.5f;
        lift = 5.0f;

        this.physics = physics;
    }

    public void setMode(int mode) { applyMode(mode, null, null); }

    public void applyMode(int mode, Tuple3 ballPosition, Tuple3 zeroPosition)
    {
    	previousMode = this.mode;
        this.mode = mode;
        
    	Vector3 flagPos = new Vector3(scene.getFlagPosition());
    	
    	switch(mode)
        {
            // Top-down view from 800 units up: a rotation x of -90 pitches the camera to look
            // straight down.
            case 1:
                    position.set(0, 800, 0);
                    rotation.set(-90, 0, 0);
                    active = false;
                    applyTransform();
                break;

            case 2:
            {
                transform.setIdentity();
            	Vector3 ballPos = new Vector3(provider.getBallPosition());
                Vector3 ballToFlag = new Vector3();
                
                // Flag -> Ball
                ballToFlag.setDifference(flagPos, ballPos);
                float distance = ballToFlag.length();
                locked = false;
                // With the defaults the camera ends 4.8 units from the ball at y 3, tilted 15
                // degrees down.
                chaseTarget(flagPos, ballPos, ballToFlag);
                break;
            }

            case 3:
            {
                // Looks at the flag from 80 units above it and 80 units along +z from it.
                Vector3 offset = new Vector3(scene.getFlagPosition());
                offset.add(new Vector3(0, 80, 80));
                position.copy(offset);
                target.copy(scene.getFlagPosition());
                applyCamera();
                active = true;
                break;
            }

            case 4:
                position.set(0, 20, 0);
                // Each call adds 4 degrees of yaw, and takeDirty calls setMode on every poll, so
                // the view turns 4 degrees per poll at a 20 degree downward pitch.
                rotation.set(-20, angle, 0);
                applyTransform();
                angle += 4;
                active = true;
                break;

            case 5:
                // Fixed distant view of the flag from (0, 100, 400).
                position.set(0, 100, 400);
                target.copy(scene.getFlagPosition());
                applyCamera();
                active = false;
                backgroundCropY = 33;
                break;

            case 6:
                // Only y is reset; x and z carry over from the previous mode and from handleInput,
                // which takeDirty runs before re-applying this mode.
                position.y = 10;
                target.copy(scene.getFlagPosition());
                applyCamera();
                backgroundCropY = -35;
                active = true;
                break;

            case 7:
            {
            	// Needs both position arguments, so this mode is reached through applyMode with
            	// them supplied. The offset is the negated, normalized zeroPosition scaled to 60
            	// with its y replaced by 10, and the camera looks back at the ball.
            	Vector3 ballOffset = new Vector3(zeroPosition);
                ballOffset.negate();
                ballOffset.normalize();
                ballOffset.scale(60);
                ballOffset.y = 10;
                position.copy(ballPosition);
                position.add(ballOffset);
                target.copy(ballPosition);
                applyCamera();
                break;
            }

            case 8:
            {
                transform.setIdentity();

            	Vector3 ballPos = new Vector3(provider.getBallPosition());
                Vector3 ballToFlag = new Vector3();
            
                ballToFlag.setDifference(flagPos, ballPos);
                ballToFlag.normalize();
                ballToFlag.scale(spread);
                
                // position ends spread units back from the ball along ballToFlag and target
                // returns to the ball, as in chaseTarget.
                ballPos.subtract(ballToFlag);
                position.copy(ballPos);
                target.copy(ballPos);
                target.add(ballToFlag);
        
                Vector3 bf = new Vector3();
                bf.setDifference(provider.getBallPosition(), flagPos);

                // Within 200 units of the flag the camera drops to a third of distance, about 28.3
                // instead of 85 with the default; target y matches, so pitch alone sets the
                // downward angle.
                if(bf.length() < 200)
                {
                    position.y = distance / 3;
                    target.y = distance / 3;
                }
                else
                {
                    position.y = distance;
                    target.y = distance;
                }

                Transform localTransform = LookAtBuilder.lookAt(position, target);
                localTransform.postRotate(-pitch, 1, 0, 0);
                camera.setTransform(localTransform);
                backgroundCropY = 10;
                active = true;
                tracking = true;
                break;
            }

            case 10:
            case 14:
            {
            	// Camera 10 units behind the ball along its horizontal velocity and 5 up, target
            	// 10 units ahead and 5 down, but never below y 0.
            	Vector3 ball = new Vector3(physics.getPosition());
                Vector3 unitVelocity = new Vector3(physics.getVelocity());
                unitVelocity.y = 0;
                unitVelocity.normalize();
                unitVelocity.scale(10);
                ball.subtract(unitVelocity);
                position.copy(ball);
                position.y += 5;
                ball.add(unitVelocity);
                ball.add(unitVelocity);
                
                target.copy(ball);
                target.y -= 5;

                if(target.y < 0)
                    target.y = 0;

                applyCamera();
                break;
            }

            case 11:
            {
                transform.setIdentity();
            	orbitTarget(flagPos, new Vector3(physics.getPosition()), lift);
                break;
            }

            case 12:
            {
            	Vector3 ball = new Vector3(physics.getPosition());
                Vector3 flagToBall = new Vector3();
                
                flagToBall.setDifference(flagPos, ball);
                followTrack(flagPos, ball, flagToBall);
                break;
            }

            case 13:
            {
            	Vector3 ball = new Vector3(physics.getPosition());
                Vector3 flagToBall = new Vector3();
                
                flagToBall.setDifference(flagPos, ball);
                followTrack(flagPos, ball, flagToBall);
                active = true;
                tracking = false;
                break;
            }

            case 15:
            {
                // Calculate the height above the flag to fit the world
            	Vector3 vec2flag = new Vector3();
            	Vector3 ball = new Vector3(provider.getBallPosition());
            	
                vec2flag.setDifference(flagPos, ball);
                // zoom is the flag-to-ball distance; the camera sits at twice that height above
                // their midpoint looking straight down, so a ball 30 units away gives y 60, and
                // the clamp keeps it at least 5.
                float zoom = vec2flag.length();
                
                // Set the camera at the midpoint, head down
            	Vector3 midpoint = new Vector3();
                midpoint.lerp(flagPos, ball, 0.5f);
                transform.setIdentity();
                position.copy(midpoint);
                position.y = zoom * 2;
                position.y = MathUtil.clamp(position.y, 5, Float.MAX_VALUE);

                rotation.set(-90, 0, 0);
                applyTransform();
                break;
            }

            case 16:
            {
                transform.setIdentity();
            	// Same overhead flag view as mode 11, but with the ball from the scorecard and
            	// four times the lift, 20 with the defaults.
            	orbitTarget(flagPos, new Vector3(provider.getBallPosition()), lift*4);
            	break;
            }

           }

        dirty = true;
    }

    /**
     * Modes 4 and 6 re-apply themselves and always report true, mode 7 always reports true without
     * recomputing, and every other mode returns the dirty flag once and clears it.
     */
    public boolean takeDirty()
    {
        switch(mode)
        {
            case 4:
                setMode(mode);
                return true;

            case 6:
                handleInput();
                setMode(mode);
                return true;

            case 7:
                return true;

            default:
                boolean start = dirty;
                dirty = false;
                return start;
        }
    }

    private void applyTransform()
    {
        // Translation comes first, then z, y and x rotations, so the camera is placed at position
        // and turned by yaw (rotation.y) before pitch (rotation.x) in its own frame.
        transform.setIdentity();
        transform.postTranslate(position.x, position.y, position.z);
        transform.postRotate(rotation.z, 0, 0, 1);
        transform.postRotate(rotation.y, 0, 1, 0);
        transform.postRotate(rotation.x, 1, 0, 0);

        camera.setTransform(transform);
    }

    private void applyCamera()
    {
        camera.setTransform(LookAtBuilder.lookAt(position, target));
    }

    /**
     * Arrow keys move the camera 5 units per poll on x and z; only mode 6 calls this, through
     * takeDirty.
     */
    private void handleInput()
    {
        if(GameScreen.isLeftPressed())     position.x += -5;
        if(GameScreen.isRightPressed())   position.x += 5;
        if(GameScreen.isUpPressed())      position.z += -5;
        if(GameScreen.isDownPressed())    position.z += 5;
    }

    public Tuple3 getPosition()
    {
        return position;
    }
    
    public Tuple3 getTarget()
    {	
    	return target;
    }

    public int getBackgroundCropY()
    {
        return backgroundCropY;
    }

    public boolean isActive()
    {
        return active;
    }

    public boolean isTracking()
    {
        return tracking;
    }

    public int getMode()
    {
        return mode;
    }

    public void setProvider(Scorecard provider)
    {
        this.provider = provider;
    }

    /**
     * Changes both vector arguments: flagToBall becomes a vector of length radius and ball is
     * moved back along it, so position ends at ball minus that vector and target at the original
     * ball. Both get y = height, then the look-at transform is tilted down by tilt degrees.
     */
    private void chaseTarget(Vector3 flagPosition, Vector3 ball, Vector3 flagToBall)
    {
    	// Unit vector
        flagToBall.normalize();
        
        // Pick a distance to chase from
        flagToBall.scale(radius);
        
        ball.subtract(flagToBall);
        position.copy(ball);
        
        // Target is the position plus the vector
        target.copy(ball);
        target.add(flagToBall);

        position.y = height;
        target.y = height;
        
        // Tilt the view downwards
        Transform t = LookAtBuilder.lookAt(position, target);
        t.postRotate(-tilt, 1, 0, 0);
        
        camera.setTransform(t);
        backgroundCropY = 10;
        active = true;
        tracking = true;
    }

    /**
     * position is gap units back from the ball at y offset; target is the flag pushed a further
     * gap squared along the same direction, 2.25 with the defaults, and set to flag height minus
     * twice offset, so the camera looks downward.
     */
    private void followTrack(Vector3 flagPos, Vector3 ball, Vector3 flagToBall)
    {
        flagToBall.normalize();
        flagToBall.scale(gap);
        
        ball.subtract(flagToBall);
        position.copy(ball);
        target.copy(flagPos);
        
        position.y = offset;
        
        Vector3 adjust = new Vector3(flagToBall);
        adjust.scale(gap);
        
        target.add(adjust);
        target.y -= offset * 2;
        camera.setTransform(LookAtBuilder.lookAt(position, target));

        active = true;
        tracking = false;

        System.out.println("green track view");
    }

    /**
     * Looks straight down from height lift, an absolute y and not one above the flag. Yaw is the
     * negated angleAboutY of -Z and the flag-player vector.
     */
    private void orbitTarget(Vector3 flagPos, Vector3 playerPos, float lift)
    {
        position.copy(flagPos);
        target.copy(flagPos);
        position.y = lift;

        Vector3 zVector = new Vector3(0, 0, -1);
        
        Vector3 flagToPlayer = new Vector3();
        flagToPlayer.setDifference(flagPos, playerPos);

        float angle = MathUtil.angleAboutY(zVector, flagToPlayer);
        
        rotation.x = -90;
        rotation.y = -angle;
        applyTransform();
        active = true;
        tracking = false;
    }
    
    public int getPreviousMode()
    {	return previousMode;
    }
}
