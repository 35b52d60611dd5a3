/*
 * Keeps a player-steered heading offset and turns it into an aim direction toward the hole. update
 * runs once per frame: left or right key state feeds a clamped, damped turn rate, and that rate is
 * added to the heading, which stays within -120 to 120 degrees. getAimDirection combines the unit
 * vector toward the hole's position with a Y-axis rotation by that heading.
 */
package unnamed;

public final class Camera
{

    private float       heading        = 0.0F;
    private float       turnRate       = 0.0F;

    private HoleScreen  hole;

    public Camera(HoleScreen hole)
    {
        this.hole = hole;
    }

    public final void update(Vec32 ballPos, float step)
    {
        final Vec3 toHole = this.directionFrom(ballPos);
        MathUtil.angleAboutY(new UnitVector(toHole.x, toHole.y, toHole.z), new UnitVector(0.0F, 0.0F, -1.0F));
        final float turnStep = 0.7F;
        final float maxTurnRate = 4.0F;
        final float damping = 0.5F;
        // Left wins when both keys are held. Each held frame adds 0.7, so from rest the rate
        // reaches the 4.0 cap on the sixth frame (4.2 clamped to 4).
        if (Screen.isLeftPressed())
        {
            this.turnRate += turnStep;
        }
        else if (Screen.isRightPressed())
        {
            this.turnRate -= turnStep;
        }
        this.turnRate = MathUtil.clamp(this.turnRate, -maxTurnRate, maxTurnRate);
        this.heading += this.turnRate;
        // The heading moves before damping, so the frame a key is released still turns by the full
        // rate. After that, with no key held, the rate halves each frame: 4, 2, 1.
        if (Screen.isNoKeyPressed())
        {
            this.turnRate *= damping;
        }
        this.heading = MathUtil.clamp(this.heading, -120, 120);
    }

    /**
     * Unit vector from origin toward the hole. If the two points coincide, it stays zero.
     */
    private Vec3 directionFrom(Vec32 origin)
    {
        final Vec3 direction = new Vec3(this.hole.getHolePosition());
        direction.subtract(origin);
        direction.normalize();
        return direction;
    }

    public final Vec3 getAimDirection(Vec32 origin, boolean applyHeading)
    {
        final Matrix4 rotation = new Matrix4();
        if (applyHeading)
        {
            rotation.setAxisAngle(0.0F, 1.0F, 0.0F, (float) Math.toRadians(this.heading));
        }
        final Vec3 direction = this.directionFrom(origin);
        final Matrix4 translation = new Matrix4();
        translation.translate(direction);
        rotation.multiply(translation);
        return MatrixApplier.apply(rotation);
    }

    public final void resetHeading()
    {
        this.heading = 0.0F;
    }
}
