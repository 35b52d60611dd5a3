/*
 * Simulates one shot of a ball across the course, both to choose its launch speed and to move it
 * in real time. reset stores the start state, builds wind and slope forces, then runs up to ten
 * fixed-step trial flights and keeps the speed whose stopping distance came closest to the target.
 * update is then called repeatedly with wall-clock time. It applies wind, gravity, surface
 * friction and slope, resolves ground contact, draws a rolling ball into the course centre and
 * pushes an airborne one out of obstacle cells. It returns false once the ball stops, is holed,
 * hits water or goes out of bounds.
 */
package unnamed;

import java.util.Enumeration;

import quareza.common.CourseMap;
import quareza.common.Vector3Evaluator;

public final class VehiclePhysics
{

    /**
     * Supplies the centre the ball is captured at, plus the visible cells, tile size and margin
     * used for obstacle push-out.
     */
    private CourseMap               course;

    /**
     * Evaluated at the ball's x and z with y 0, giving the integer surface code that each update
     * switches on.
     */
    private Vector3Evaluator        terrain;

    /**
     * y is the height above the ground plane; 0 or below means the ball is in contact with the
     * ground.
     */
    private Vec3                    position    = new Vec3();

    private Vec3                    launchPosition = new Vec3();

    /**
     * reset sets this to the horizontal unit start direction plus a sin(pitch) vertical part, then
     * scales it by the chosen speed; update changes it every call.
     */
    private Vec3                    velocity = new Vec3();

    private Vec3                    gravity     = new Vec3(0.0F, -9.8F, 0.0F);

    private Vec3                    windForce   = new Vec3();

    private Vec3                    slopeForce  = new Vec3();

    /**
     * Holds the unit vector from cross(toCenter, up), which lies across the line from the launch
     * point to the course centre.
     */
    private Vec3                    spare       = new Vec3();

    private float                   timingOffset;

    private float                   bounceScale;

    /**
     * grounded starts true for a shot from the green, or becomes true after a bounce leaves less
     * than 1 of upward speed. It switches update from gravity to rolling friction.
     */
    private boolean                 spawnGrounded, grounded;

    private boolean                 inWater;

    /**
     * Each update measures its time step from this value, and restartClock moves it to the
     * present.
     */
    private long                    lastUpdateTime;

    private boolean                 holed;

    private boolean                 outOfBounds, launched;

    /**
     * Copies the last update result; checkOutOfBounds also clears it.
     */
    private boolean                 active;

    public VehiclePhysics(CourseMap courseInfo, Vector3Evaluator terrain)
    {
        this.course = courseInfo;
        this.terrain = terrain;
    }

    /**
     * Sets the start state and picks the launch speed by simulation. The speed is chosen so that
     * the stopping point lies about distance * power from startPos.
     */
    public final void reset(Vec3 startPos, Vec3 startDir, float distance, float timingOffset, float power, float pitchDegrees, int windSpeed, Vec3 windDirection, Vec3 slope,
            boolean onGreen)
    {
        float pitch;
        // Adds 25 degrees to the pitch, then steps down by 10 until it is at most 80, e.g. 70
        // becomes 95, then 85, then 75. The value is in degrees.
        for (pitch = pitchDegrees + 25.0F; pitch > 80.0F; pitch -= 10.0F)
        {
        }
        final float targetDistance = distance * power;
        this.position.copyFrom(startPos);
        this.launchPosition.copyFrom(startPos);
        // Only the horizontal part of startDir is kept. A startDir pointing straight up therefore
        // normalizes to zero, leaving a zero launch speed.
        this.velocity.copyFrom(startDir);
        this.velocity.y = 0.0F;
        this.velocity.normalize();
        this.timingOffset = timingOffset;
        this.spawnGrounded = onGreen;
        this.grounded = onGreen;
        this.inWater = false;
        this.outOfBounds = false;
        final Vec3 up = new Vec3(0.0F, 1.0F, 0.0F);
        final Vec3 toCenter = new Vec3();
        toCenter.copyFrom(this.course.getCenter());
        toCenter.subtract(this.launchPosition);
        this.spare.cross(toCenter, up);
        this.spare.normalize();
        this.bounceScale = 1.1F;
        this.launched = false;
        this.windForce.copyFrom(windDirection);
        // Airborne windForce grows with windSpeed, at 0.3 per count.
        this.windForce.scale(windSpeed * 0.3F);
        this.slopeForce.copyFrom(slope);
        // Only the horizontal part of slope drives slopeForce, and it is doubled.
        this.slopeForce.y = 0.0F;
        this.slopeForce.scale(2.0F);
        // A green start keeps zero vertical speed, so both the search and the live shot roll along
        // the ground.
        if (!this.spawnGrounded)
        {
            // pitch is in degrees, with 3.14 standing in for pi. For example, a pitch of 75 gives
            // about 0.966, so before scaling the vector is horizontal length 1 plus that vertical
            // part.
            this.velocity.y = (float) Math.sin(pitch * 3.14F / 180.0D);
        }
        final Vec3 simPos = new Vec3();
        final Vec3 simVel = new Vec3();
        final Vec3 step = new Vec3();
        final Vec3 drag = new Vec3();
        final Vec3 gravityStep = new Vec3();
        final float timeStep = 0.04F;
        float minimumDistanceEstimate = Float.MAX_VALUE;
        // The search starts at 35. highGuess 0 means no trial has overshot yet, so the guess
        // doubles until one does.
        float guessVelocity = 35.0F;
        float bestGuess = 35.0F;
        float lowGuess = 0.0F;
        float highGuess = 0.0F;
        gravityStep.copyFrom(this.gravity);
        // The trials use fixed 0.04-second steps, independent of the real frame time that update
        // uses.
        gravityStep.scale(timeStep);
        // Bisection search for the launch speed that covers the wanted distance
        for (int attempt = 0; attempt < 10; ++attempt)
        {
            simPos.copyFrom(this.position);
            // Each trial starts at 0.01 above ground, so the first airborne step is not already
            // below zero.
            simPos.y = 0.01F;
            simVel.copyFrom(this.velocity);
            simVel.scale(guessVelocity);
            if (!this.spawnGrounded)
            {
                int landed = 0;
                final float bounceDamp = 0.45F;
                final float verticalDamp = 0.45F;
                while (landed == 0)
                {
                    simVel.add(gravityStep);
                    step.copyFrom(simVel);
                    step.scale(timeStep);
                    simPos.add(step);
                    // A bounce scales the whole velocity by 0.45, then the vertical part by 0.45
                    // again, and reverses it. For example, landing at -20 bounces up at 4.05 and
                    // lands again near -4.05, which gives 0.82; that is under 1, so the trial
                    // ends.
                    if (simPos.y < 0.0F)
                    {
                        final Vec3 offset = new Vec3(this.position);
                        offset.subtract(simPos);
                        simVel.scale(bounceDamp);
                        simVel.y *= verticalDamp;
                        simPos.y = 0.0F;
                        simVel.y = -simVel.y;
                        if (simVel.y >= 1.0F)
                        {
                            continue;
                        }
                        landed = 1;
                    }
                }
            }
            else
            {
                // Rolling drag removes 0.7 * 0.04 = 2.8% of the speed per step until the speed is
                // at most 1. From a speed of 35 that takes about 126 steps, around 5 simulated
                // seconds.
                while (simVel.length() > 1.0F)
                {
                    step.copyFrom(simVel);
                    step.scale(timeStep);
                    simPos.add(step);
                    drag.setNegated(simVel);
                    drag.scale(0.7F);
                    drag.scale(timeStep);
                    simVel.add(drag);
                }
            }
            final Vec3 travelled = new Vec3(this.position);
            travelled.subtract(simPos);
            final float travelDistance = travelled.length();
            final float error = Math.abs(travelDistance - targetDistance);
            if (error < minimumDistanceEstimate)
            {
                minimumDistanceEstimate = error;
                bestGuess = guessVelocity;
                // An airborne search stops early once it is within 10 units. A rolling search
                // always runs all ten trials.
                if (!this.spawnGrounded && minimumDistanceEstimate < 10.0F)
                {
                    break;
                }
            }
            // Bisection between the last speeds that fell short and overshot. For a target of 100:
            // 35 falls short, so the next guess is 70; if 70 overshoots, the next is 70 - (70 -
            // 35) / 2 = 52.5. A first guess that overshoots halves toward 0, giving 17.5.
            if (travelDistance > targetDistance)
            {
                highGuess = guessVelocity;
                guessVelocity -= (guessVelocity - lowGuess) / 2.0D;
            }
            else
            {
                lowGuess = guessVelocity;
                if (highGuess > 0.0F)
                {
                    guessVelocity += (highGuess - guessVelocity) / 2.0D;
                }
                else
                {
                    guessVelocity *= 2.0D;
                }
            }
        }
        // The velocity is still the unit-direction vector here, so scaling it by the best speed
        // gives the launch velocity.
        this.velocity.scale(bestGuess);
        this.position.y = 0.0F;
        this.holed = false;
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public final boolean update()
    {
        boolean flying = true;
        final long currentTime = System.currentTimeMillis();
        // The step is real elapsed time, capped so a long stall advances at most 0.12 seconds; a
        // 500 ms gap still moves only 0.12.
        float deltaTime = (currentTime - this.lastUpdateTime) / 1000.0F;
        this.lastUpdateTime = currentTime;
        final float maxStep = 0.12F;
        deltaTime = deltaTime > maxStep ? maxStep : deltaTime;
        float terrainFriction = 1.0F;
        float horizontalDamp = 1.0F;
        final Vec3 force = new Vec3();
        // The position moves with the old velocity before any force changes it this call.
        final Vec3 move = new Vec3(this.velocity);
        move.scale(deltaTime);
        this.position.add(move);
        // windForce acts only while higher than 3 units.
        if (this.position.y > 3.0F)
        {
            force.copyFrom(this.windForce);
            force.scale(deltaTime);
            this.velocity.add(force);
        }
        final int surface = this.terrain.evaluate(this.position.x, 0.0F, this.position.z);
        if (this.grounded)
        {
            // Rolling friction removes terrainFriction * deltaTime of the velocity, after any
            // slope push. For example, code 2 at a 0.05-second step removes 20% per update. Codes
            // 4, 7 and any unlisted code apply no friction.
            switch (surface)
            {
                case 0:
                    terrainFriction = 1.1F;
                    break;
                case 1:
                    terrainFriction = 0.8F;
                    break;
                case 2:
                    terrainFriction = 4.0F;
                    break;
                case 3:
                    force.copyFrom(this.slopeForce);
                    force.scale(deltaTime);
                    this.velocity.add(force);
                    terrainFriction = 0.7F;
                    break;
                case 4:
                case 7:
                default:
                    terrainFriction = 0.0F;
                    break;
            }
            force.setNegated(this.velocity);
            force.scale(terrainFriction * deltaTime);
            this.velocity.add(force);
        }
        else
        {
            force.copyFrom(this.gravity);
            force.scale(deltaTime);
            this.velocity.add(force);
            // The green's slope also pushes a low airborne ball.
            if (surface == 3 && this.position.y < 1.0F)
            {
                force.copyFrom(this.slopeForce);
                force.scale(deltaTime);
                this.velocity.add(force);
            }
        }
        // Ground contact: surface 4 ends the shot in water and 7 as out of bounds. Other codes
        // set the bounce loss.
        if (this.position.y <= 0.0F)
        {
            // Below this speed a ball in contact with the ground stops; it is 1.2 except 1.0 on
            // code 3. Unlisted codes leave both multipliers at 1, so the ball bounces with no
            // loss.
            float minSpeed = 1.2F;
            switch (surface)
            {
                case 0:
                    terrainFriction = horizontalDamp = 0.35F;
                    break;
                case 1:
                    terrainFriction = horizontalDamp = 0.45F;
                    break;
                case 2:
                    terrainFriction = horizontalDamp = 0.1F;
                    break;
                case 3:
                    terrainFriction = horizontalDamp = 0.55F;
                    minSpeed = 1.0F;
                    break;
                case 4:
                    this.inWater = true;
                    flying = false;
                    break;
                default:
                    break;
                case 7:
                    this.outOfBounds = true;
                    flying = false;
                    break;
            }
            if (!this.grounded)
            {
                // Bounces happen only while airborne. For example, on code 0 a landing at -10
                // becomes 10 * 0.35 * 0.35 = 1.225 upward and the ball bounces again, while a
                // landing at -5 gives 0.6125 and the ball is grounded.
                this.velocity.scale(terrainFriction);
                this.velocity.y *= horizontalDamp;
                this.position.y = 0.0F;
                this.velocity.y = -this.velocity.y;
            }
            if (this.velocity.y < 1.0F && !this.grounded)
            {
                this.grounded = true;
                this.velocity.y = 0.0F;
            }
            // A rolling ball stays at y 0 and passes through here on every update, so this speed
            // test decides when a roll ends. For example, a ball at 1.1 stops on code 0 but keeps
            // rolling on code 3.
            if (this.velocity.length() < minSpeed)
            {
                flying = false;
            }
            force.copyFrom(this.position);
            force.subtract(this.launchPosition);
        }
        if (flying)
        {
            final Vec3 offset = new Vec3();
            final Vec3 center = new Vec3(this.course.getCenter());
            if (this.grounded)
            {
                offset.copyFrom(center);
                offset.subtract(this.position);
                final float distance = offset.length();
                final float captureRadius = 0.6F;
                // A rolling ball within 0.6 of the centre and slower than 5 is captured and stops;
                // up to 1.4 times that distance it is pulled toward the centre.
                if (distance < captureRadius)
                {
                    if (this.velocity.length() < 5.0F)
                    {
                        this.holed = true;
                        flying = false;
                    }
                }
                else if (distance < captureRadius * 1.4F)
                {
                    offset.scale(2.0F);
                    // The pull is twice the offset and is not scaled by deltaTime. For example, a
                    // ball 0.7 from the centre gains 1.4 of speed toward it on each update until
                    // it is inside 0.6.
                    this.velocity.add(offset);
                }
            }
            else
            {
                final int passes = 1;
                for (int pass = 0; pass < passes; pass++)
                {
                    final float radius = this.course.getTileSize();
                    final float maxHeight = this.course.getMargin();
                    for (final Enumeration cells = this.course.getVisibleCells().elements(); cells.hasMoreElements();)
                    {
                        final Vec32 cell = (Vec32) cells.nextElement();
                        offset.copyFrom(this.position);
                        offset.y = 0.0F;
                        offset.subtract(cell);
                        // Distances are horizontal only. A ball within radius of a cell and below
                        // the margin height is moved to radius + 0.1 from the cell, keeping its
                        // height, and its velocity becomes that outward direction at 10% of its
                        // speed. A ball exactly on a cell's centre has a zero offset, so it is
                        // placed at the centre with zero velocity.
                        if (offset.length() < radius)
                        {
                            if (this.position.y < maxHeight)
                            {
                                // Push out of the obstacle and deflect the velocity
                                offset.normalize();
                                offset.scale(radius + 0.1F);
                                final float height = this.position.y;
                                this.position.copyFrom(cell);
                                this.position.add(offset);
                                this.position.y = height;
                                offset.normalize();
                                offset.scale(this.velocity.length() * 0.1F);
                                this.velocity.copyFrom(offset);
                            }
                        }
                    }
                }
            }
        }
        // Records whether the ball is still moving, so isActive reports the result of the latest
        // update.
        this.active = flying;
        return flying;
    }

    public final Vec3 getPosition()
    {
        return this.position;
    }

    public final Vec3 getVelocity()
    {
        return this.velocity;
    }

    public final boolean isInWater()
    {
        return this.inWater;
    }

    public final boolean isHoled()
    {
        return this.holed;
    }

    public final boolean checkOutOfBounds()
    {
        // The flag is sticky: once x leaves -200 to 200 or z leaves -400 to 400 (for example x =
        // 200.5), it stays set until reset. It is also set when update lands on code 7.
        this.outOfBounds |= MathUtil.clamp(this.position.x, -200.0F, 200.0F) != this.position.x || MathUtil.clamp(this.position.z, -400.0F, 400.0F) != this.position.z;
        if (this.outOfBounds)
        {
            this.active = false;
        }
        return this.outOfBounds;
    }

    public final void restartClock()
    {
        // Call this after a pause so that the next update measures its step from now rather than
        // from before the pause.
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public final void setPosition(Vec32 position)
    {
        this.position.copyFrom(position);
    }

    public final boolean isActive()
    {
        return this.active;
    }

}
