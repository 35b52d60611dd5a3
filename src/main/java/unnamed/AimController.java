/*
 * Turns key input into a yaw offset around the direction from the hole and ball positions, and
 * passes the resulting aim to the scene. Each update gives the scene both the yawed and the plain
 * angle before adjusting yaw. getDirection applies the same yaw as a rotation about Y to the
 * normalized target vector.
 */
package unnamed;

import javax.microedition.m3g.Transform;

/**
 * Controls the direction in which the ball will be hit.
 */
public final class AimController {
    
    CameraView scene;
    
    /**
     * Aim offset in degrees, added to the angle towards the hole.
     */
    public float yaw = 0;
    
    /**
     * The speed at which the yaw is currently being adjusted.
     */
    public float yawSpeed = 0;
    
    /**
     * Constructs a new AimController for the given scene. 
     * @param scene
     */
    public AimController(CameraView scene) {
        this.scene = scene;
    }

    /**
     * Updates the direction according to user input.
     * @param ball the position of the ball.
     * @param targetDistance the distance from the shot target to the hole.
     */
    public final void update(Vector3 ball, float targetDistance) {
        update(ball, targetDistance, true);
    }
   
    /**
     * Updates the aim view and, if allowed, the yaw from user input.
     * @param ball the position of the ball.
     * @param targetDistance the distance from the shot target to the hole.
     * @param allowInput true if the yaw is adjusted from the keys.
     */
    public final void update(Vector3 ball, float targetDistance, boolean allowInput) {
        float angle = getAngle(ball);
        scene.updateAim(ball, angle + yaw, angle, targetDistance);
        
        scene.setAimArrowVisible(true);
        
        // Each call, left or right changes yawSpeed by 0.7, capped at ±2, and yaw moves by
        // yawSpeed, not scaled by time. With no key held the speed halves each call, so it decays
        // instead of stopping at once.
        if (allowInput) {
            if (Renderer.isLeftPressed()) {
            	yawSpeed += 0.7f;
            } 
            else if (Renderer.isRightPressed()) {
            	yawSpeed -= 0.7f;
            }
            yawSpeed = MathUtil.clamp(yawSpeed, -2, 2);
            yaw += yawSpeed;
          
            if (Renderer.noKeysPressed()) {
                yawSpeed *= 0.5f;
            }

            // Clamp the change between +/- 60 degrees.
            yaw = MathUtil.clamp(yaw, -60, 60);
        }
    }
     private UnitVector getTargetPoint(Vector3 ball)
    {
    	UnitVector toPin = new UnitVector(scene.getHolePosition());
        toPin.subtract(ball);
        toPin.normalize();
        return toPin;
    }
     /**
      * The rotation is in degrees about the Y axis. w is 0 so the vector is transformed as a
      * direction. With includeYaw false the identity returns the normalized vector unchanged.
      */
     public final UnitVector getDirection(Vector3 ball, boolean includeYaw) {
    	Transform trans = new Transform();
        trans.setIdentity();      
        if(includeYaw) 
        	trans.postRotate(yaw, 0, 1, 0);  
        UnitVector toPin = getTargetPoint(ball);
        
        float vin[] = new float[4];
        vin[0] = toPin.x;
        vin[1] = toPin.y;
        vin[2] = toPin.z;
        vin[3] = 0.0f;        
        trans.transform(vin);
        return new UnitVector(vin[0], vin[1], vin[2]);
    }

    /**
     * Returns the angle about Y between the target vector and (0, 0, -1).
     */
    public final float getAngle(Vector3 ball) {
        UnitVector toPin = getTargetPoint(ball);
        return MathUtil.angleAboutY(toPin, new UnitVector(0, 0, -1));
    }
}
