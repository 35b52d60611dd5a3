/*
 * Turns an eye position into a view heading for the shared RenderConstants and adds a
 * player-steered yaw offset on top of it. follow computes the base heading from the eye toward
 * scene.focusPoint and passes it, with and without the offset, to updateView. It then lets the
 * left and right keys change the offset through a damped sway. yaw and sway persist between calls,
 * so the offset builds up frame by frame until reset zeroes yaw.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public final class CameraController 
{
    private RenderConstants scene;
    
    private float yaw = 0.0f;
    private float sway = 0.0f;
    
    public CameraController(final RenderConstants scene)
    {
        this.scene = scene;
    }
    
    public final void follow(final Vec3 eye, final float stepZ)
    {
        follow(eye, stepZ, true);
    }
    
    public final void follow(final Vec3 eye, final float stepZ, final boolean allowOrbit)
    {
        final float baseYaw = computeYaw(eye);
        // updateView receives the heading before updateSway runs, so a key press changes the view
        // on the following call.
        scene.updateView(eye, baseYaw + yaw, baseYaw, stepZ);
        scene.setFollowing(true);
        
        if (allowOrbit)
            updateSway();
    }
    
    /**
     * The result is a unit vector pointing from the eye toward scene.focusPoint.
     */
    private Plane3 buildLookVector(final Vec3 eye)
    {
        final Plane3 look;
        (look = new Plane3(scene.focusPoint)).subtract(eye);
        look.normalize();
        return look;
    }
    
    public final Plane3 getRotatedPosition(final Vec3 eye)
    {
        return getRotatedPosition(eye, true);
    }
    
    public final Plane3 getRotatedPosition(final Vec3 eye, final boolean compensateYaw)
    {
        final Transform m;
        (m = new Transform()).setIdentity();
        
        if (compensateYaw)
            m.postRotate(yaw, 0.0f, 1.0f, 0.0f);

        final Plane3 look = buildLookVector(eye);
        final float[] p = new float[] { look.x, look.y, look.z, 0.0f };
        // The fourth component is 0, so the vector is treated as a direction: it is only rotated,
        // never translated.
        m.transform(p);
        return new Plane3(p[0], p[1], p[2]);
    }
    
    public final float computeYaw(final Vec3 eye)
    {
        final Plane3 look = buildLookVector(eye);
        final Plane3 backward = new Plane3(0.0f, 0.0f, -1.0f);
        // The heading is measured against the -Z axis, the direction an untransformed camera
        // faces.
        return MathUtil.signedAngle(look, backward);
    }

    public final void reset()
    {
        yaw = 0.0f;
        scene.setFollowing(false);
    }
    
    private void updateSway()
    {
        final float accel;
        if (((accel = 0.7f) != 0.0f))
        {
            final float orbitLimit;
            final float damp;
            if (((orbitLimit = 4.0f) != 0.0f) && ((damp = 0.5f) != 0.0f))
            {
                // Holding left from rest gives sway 0.7, 1.4, 2.1 and so on; the clamp stops it at
                // 4 on the sixth call, and yaw grows by the current sway each call. Left wins when
                // both keys are held.
                if (GameEngine.isLeftPressed())
                    sway += accel;
                else if (GameEngine.isRightPressed())
                    sway -= accel;
                
                sway = MathUtil.clamp(sway, -orbitLimit, orbitLimit);
                yaw += sway;
                
                // Damping is applied after sway has been added, so on release sway fades 4, 2, 1
                // and keeps nudging yaw for a few calls.
                if (GameEngine.noKeysPressed())
                    sway *= damp;
                
            }
            // yaw is passed to Transform.postRotate, which takes degrees, so the offset stays
            // within 60 degrees either way.
            yaw = MathUtil.clamp(yaw, -60, 60);
        }
    }
}
