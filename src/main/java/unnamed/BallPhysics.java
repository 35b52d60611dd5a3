package unnamed;

import java.util.Enumeration;

// Description:
// Point-mass ball physics: a launch speed search, flight with wind and spin,
// and bouncing and rolling that depend on the surface type under the ball.
// 
// This class contains the following:
// - launch(): binary-searches the launch speed so that a simulated shot travels the desired distance.
// - advance(): moves the ball by one frame (time step capped at 0.12 s).
//   Above 3 m wind applies, and once spin is applied it bends the path sideways.
//   On the ground the ball is slowed by a surface-dependent friction; in the air gravity applies.
//   On landing the bounce is damped by the surface type; surface 4 puts the ball in the water,
//   surface 7 is out of bounds.
//   Rolling stop threshold:    0.8 (most surfaces), 0.4 (surface 3).
// - Near the flag: once on the ground, within 0.1 m and slower than 4 m/s the shot ends;
//   within 0.14 m the ball is pulled towards the flag.
// - Tree interaction:
//   A ball that touches a tree is moved out to the trunk radius plus 0.1,
//   and keeps a tenth of its speed, pointing away from the trunk.
// 
public final class BallPhysics {

    private CourseTrees course;
    private Terrain surfaceMap;
    public Plane3 position = new Plane3();
    private Plane3 origin = new Plane3();
    public Plane3 velocity = new Plane3();
    private Plane3 gravity = new Plane3(0.0f, -9.8f, 0.0f);
    private Plane3 wind = new Plane3();
    private Plane3 slopeAccel = new Plane3();
    private Plane3 sideAxis = new Plane3();
    private float spin;
    private float damping;
    private boolean isPutt;
    private boolean onGround;
    public boolean inWater;
    private long lastUpdate;
    public boolean inHole;
    public boolean outOfBounds;
    private boolean spinApplied;
    public boolean moving;

    public BallPhysics(CourseTrees course, Terrain surfaceMap) {
        this.course = course;
        this.surfaceMap = surfaceMap;
    }

    public final void launch(Plane3 startPos, Plane3 direction, float power, float spinRate, float distScale, float loft, int windStrength, Plane3 windDir, Plane3 slopeDir, boolean putt) {
        /*clamp e to valid range for flight*/
        float e = loft + 25.0f; //offset
        // Elevation is offset by 25, then stepped down by 10 until at most 80. For example, 70
        // goes to 95, then 85, then 75.
        while (e > 80.0f) {
            e -= 10.0f;
        }

        float desiredDist = power * distScale;                      // desired carry distance

        this.position.copyFrom(startPos);
        this.origin.copyFrom(startPos);
        this.velocity.copyFrom(direction);
        // Only the horizontal heading is kept, as a unit vector. For non-putts, launch later adds
        // sin(e) as y without renormalizing. So e = 30 gives y about 0.5 and an actual angle of
        // about 26.6 degrees.
        this.velocity.y = 0.0f;
        this.velocity.normalize();
        this.spin = spinRate;
        this.isPutt = putt;
        // The putt flag starts the ball on the ground, and the search uses the rolling model.
        this.onGround = putt;
        this.inWater = false;
        this.outOfBounds = false;
        Plane3 upAxis = new Plane3(0.0f, 1.0f, 0.0f);
        Plane3 toFlag = new Plane3();
        toFlag.copyFrom(this.course.flagPosition());
        toFlag.subtract(this.origin);
        // Horizontal vector perpendicular to the line towards the flag. Spin pushes the ball
        // sideways along it.
        sideAxis.setCross(toFlag, upAxis);
        sideAxis.normalize();
        this.damping = 0.9f;
        this.spinApplied = false;
        this.wind.copyFrom(windDir);
        this.wind.scale(windStrength * 0.3f);
        this.slopeAccel.copyFrom(slopeDir);
        this.slopeAccel.y = 0.0f;
        this.slopeAccel.scale(1.2f);
        if (!this.isPutt) {
            this.velocity.y = (float) Math.sin((e * 3.14000f) / 180.0);
        }
        //binary search for launch speed

        Plane3 simPos = new Plane3();
        Plane3 simVel = new Plane3();
        Plane3 derivative = new Plane3();
        Plane3 rollFriction = new Plane3();
        Plane3 gravityStep = new Plane3();
        // Fixed 0.04 s simulation step. Gravity per step is computed once here.
        float step = 0.04f;
        float bestDiff = Float.MAX_VALUE;
        float low = 0.0f;
        float speedLaunch = 35.0f;
        float bestSpeed = 35.0f;
        float high = 0.0f;
        gravityStep.copyFrom(gravity);
        gravityStep.scale(step);
        // At most 10 probes. Speed starts at 35 and doubles (70, 140, ...) until a probe
        // overshoots, then bisects between the low and high bounds.
        for (int iteration = 0; iteration < 10; ++iteration) {
            simPos.copyFrom(this.position);
            // Starting just above ground keeps the landing test from firing on the first step.
            simPos.y = 0.01f;
            simVel.copyFrom(this.velocity);
            simVel.scale(speedLaunch);
            if (!this.isPutt) {
                //<editor-fold defaultstate="collapsed">
                boolean landed = false;
                float horizDamp = 0.45f;
                float vertDamp = 0.45f;
                while (!landed) {
                    simVel.add(gravityStep);
                    derivative.copyFrom(simVel);
                    derivative.scale(step);
                    simPos.add(derivative);
                    if (simPos.y < 0.0f) {
                        simVel.scale(horizDamp);
                        simVel.y *= vertDamp;
                        simPos.y = 0.0f;
                        simVel.y = -simVel.y;
                        // The sim counts the ball as landed once upward speed after a 0.45-damped
                        // bounce drops below 1. It does not roll.
                        if (simVel.y < 1.0f) {
                            landed = true;
                        }
                    }
                }
                //</editor-fold>
            } else {
                //<editor-fold defaultstate="collapsed">
                while (simVel.length() > 0.4f) {
                    derivative.copyFrom(simVel);
                    derivative.scale(step);
                    simPos.add(derivative);
                    rollFriction.setNegated(simVel);
                    rollFriction.scale(0.7f);
                    rollFriction.scale(step);
                    simVel.add(rollFriction);
                }
                //</editor-fold>
            }
            Plane3 resultOffset = new Plane3(this.position);
            resultOffset.subtract(simPos);
            float simDist = resultOffset.length();
            float diff = Math.abs(simDist - desiredDist);
            if (diff < bestDiff) {
                bestDiff = diff;
                bestSpeed = speedLaunch;
                // Shots stop as soon as they land within 10 m. Putts always use all 10 probes.
                if (!this.isPutt && bestDiff < 10.0f) {
                    break;
                }
            }
            if (simDist > desiredDist) {
                high = speedLaunch;
                speedLaunch -= (speedLaunch - low) / 2.0000d;
                continue;
            }
            low = speedLaunch;
            speedLaunch = (float) (high > 0.0f ? (speedLaunch + (high - speedLaunch) / 2.0000d) : (speedLaunch * 2.0000d));
        }
        this.velocity.scale(bestSpeed);
        this.position.y = 0.0f;
        this.inHole = false;
        this.lastUpdate = System.currentTimeMillis();
    }

    public final boolean advance() {
        boolean continueMoving = true;
        long now = System.currentTimeMillis();
        float deltaTime = (now - this.lastUpdate) / 1000.0000f;
        this.lastUpdate = now;
        // A long pause between frames advances the ball by at most 0.12 s.
        deltaTime = deltaTime > 0.12000f ? deltaTime = 0.12000f : deltaTime;
        //translate
        float lateralDamping = 1.0f;
        float verticalDamping = 1.0f;
        Plane3 acceleration = new Plane3();
        Plane3 displacement = new Plane3(this.velocity);
        displacement.scale(deltaTime);
        // Position moves with the previous frame's velocity, before this frame's accelerations.
        position.add(displacement);
        if (this.position.y > 3.0f) {
            acceleration.copyFrom(this.wind);
            acceleration.scale(deltaTime);
            this.velocity.add(acceleration);
            // Spin bends the path only after applySpin() and once vertical speed is below 2. Its
            // force grows with speed divided by 20.
            if (this.velocity.y < 2.0f && this.spinApplied) {
                acceleration.copyFrom(this.sideAxis);
                acceleration.scale(this.spin * this.damping * deltaTime * this.velocity.length() / 20.0f);
                this.velocity.add(acceleration);
            }
        }
        //surface response 
        int surface = this.surfaceMap.heightAt(this.position.x, 0.0f, this.position.z);
        // Friction scales velocity by 1 - friction*dt. Surface 2 at dt 0.12 leaves 0.52. Unlisted
        // codes get no friction.
        if (this.onGround) {

            float friction = 0.0f;
            switch (surface) {
                case 0: {
                    friction = 1.1f;
                    break;
                }
                case 1: {
                    friction = 0.8f;
                    break;
                }
                case 2: {
                    friction = 4.0f;
                    break;
                }
                case 3: {
                    acceleration.copyFrom(this.slopeAccel);
                    acceleration.scale(deltaTime);
                    this.velocity.add(acceleration);
                    friction = 0.7f;
                    break;
                }
                case 4: //water
                case 7: //out of bounds
                {
                    friction = 0.0f;
                    break;
                }
            }
            acceleration.setNegated(this.velocity);
            acceleration.scale(friction * deltaTime);
            this.velocity.add(acceleration);
        } else {
            acceleration.copyFrom(this.gravity);
            acceleration.scale(deltaTime);
            this.velocity.add(acceleration);
            // Low over surface 3, the slope pull applies even in the air.
            if (surface == 3 && this.position.y < 1.0f) {
                acceleration.copyFrom(this.slopeAccel);
                acceleration.scale(deltaTime);
                this.velocity.add(acceleration);
            }
        }
        float stopSpeed = 0.8f;
        // Unlisted surface codes keep damping at 1.0, so the bounce loses no speed.
        if (this.position.y <= 0.0f) {
            switch (surface) {
                case 0: {
                    lateralDamping = 0.35f;
                    verticalDamping = 0.35f;
                    break;
                }
                case 1: {
                    lateralDamping = 0.45f;
                    verticalDamping = 0.45f;
                    break;
                }
                case 2: {
                    lateralDamping = 0.1f;
                    verticalDamping = 0.1f;
                    break;
                }
                case 3: {
                    lateralDamping = 0.55f;
                    verticalDamping = 0.55f;
                    stopSpeed = 0.4f;
                    break;
                }
                case 4: {
                    inWater = true;
                    continueMoving = false;
                    break;
                }
                case 7: {
                    outOfBounds = true;
                    continueMoving = false;
                    break;
                }
            }
            // The bounce applies only while airborne. A rolling ball is not reflected again.
            if (this.onGround == false) {
                this.velocity.scale(lateralDamping);
                this.velocity.y *= verticalDamping;
                this.position.y = 0.0f;
                this.velocity.y = -this.velocity.y;
            }
            if (this.velocity.y < 1.0f && this.onGround == false) {
                this.onGround = true;
                this.velocity.y = 0.0f;
            }
            if (this.velocity.length() < stopSpeed) {
                continueMoving = false;
            }
            acceleration.copyFrom(this.position);
            acceleration.subtract(this.origin);
        }
        if (continueMoving) {
            Plane3 ballToHole = new Plane3();
            Plane3 hole = new Plane3(this.course.flagPosition());
            if (this.onGround) {
                ballToHole.copyFrom(hole);
                ballToHole.subtract(this.position);
                float dist = ballToHole.length();
                // Within 0.1 m of the flag and under 4 m/s, the move ends with inHole set.
                if (dist < 0.1f) {
                    if (this.velocity.length() < 4.0f) {
                        this.inHole = true;
                        continueMoving = false;
                    }
                } else if (dist < 0.14f) {
                    // Pull is twice the offset. At 0.12 m this adds 0.24 m/s towards the flag.
                    ballToHole.scale(2.0f);
                    this.velocity.add(ballToHole);
                }
            } else {
                // Trees are tested only while the ball is airborne.
                for (int i = 0; i < this.course.getTreeCount(); ++i) {
                    float radius = this.course.hitRadius(i);
                    float height = this.course.treeHeight(i);
                    Enumeration trees = this.course.getVisibleTrees(i).elements();
                    while (trees.hasMoreElements()) {
                        Vec3 tree = (Vec3) trees.nextElement();
                        ballToHole.copyFrom(this.position);
                        ballToHole.y = 0.0f;
                        ballToHole.subtract(tree);
                        // Horizontal distance to the trunk, and only below the tree's height.
                        if (ballToHole.length() < radius && this.position.y < height) {
                            ballToHole.normalize();
                            ballToHole.scale(radius + 0.1f);
                            float oldY = this.position.y;
                            this.position.copyFrom(tree);
                            this.position.add(ballToHole);
                            this.position.y = oldY;
                            ballToHole.normalize();
                            // The new velocity points away from the trunk at a tenth of the old
                            // speed, so 30 m/s becomes 3 m/s.
                            ballToHole.scale(this.velocity.length() * 0.1f);
                            this.velocity.copyFrom(ballToHole);
                        }
                    }
                }
            }
        }
        this.moving = continueMoving;
        return continueMoving;
    }

    public final void resetClock() {
        this.lastUpdate = System.currentTimeMillis();
    }

    public final void setPosition(Vec3 newPos) {
        this.position.copyFrom(newPos);
    }

    public final void applySpin(float spinRate) {
        this.spin = spinRate;
        if (!this.spinApplied) {
            // The speed cut happens only on the first call per launch. Spin 2 gives 0.7. Later
            // calls change only spin.
            float impact = 1.0f - MathUtil.abs(spinRate) * 0.15f;
            this.velocity.scale(impact);
        }
        this.spinApplied = true;
    }

    public final void resetFlags() {
        this.inWater = false;
        this.inHole = false;
    }
}
