package quareza.physics;

import baselib.vecmath.MathUtil;
import baselib.vecmath.Tuple3;
import baselib.vecmath.Vector3;

import quareza.common.HoleInfo;
import quareza.common.ShotRater;

import java.util.Enumeration;

/**
 * Computes flight physics for the jump competition.
 */
public class SkierPhysics {

    private HoleInfo holeInfo;
    private ShotRater rater;

    private Vector3
        position = new Vector3(),
        direction = new Vector3(),
        velocity = new Vector3(),
        gravity = new Vector3( 0, -9.8f, 0 ),
        windForce = new Vector3(),
        brakeForce = new Vector3(),
        surfaceNormal = new Vector3();

    private float
        glideFactor, damping;

    private boolean
        flat, landed, crashed, contact,
        fell, started, active;

    private long lastTime, startTime;
    private boolean finished;

    /** Creates a new instance. */
    public SkierPhysics( HoleInfo holeInfo, ShotRater rater ) {
        this.holeInfo = holeInfo;
        this.rater = rater;
    }


    /** Sets up a new jump. */
    public void launch( Vector3 startPos, // Start position.
                        Vector3 startVel, // Initial velocity towards jump.
                        float distance, // Distance guess.
                        float glide, // Aerodynamic force.
                        float magic, // Scaler to adjust distances.
                        float angle, // Takeoff angle.
                        int windStrength, // Wind strength.
                        Vector3 windDir, // Wind direction.
                        Vector3 brakeDir, // Braking direction.
                        boolean flat // Flat jump.
                        ) {
        // Some constants to adjust how strong jumps are launched.
        angle += 25;
        // This keeps the final angle in (70, 80]. For example, 70 becomes 95, then 85, then 75.
        while( angle > 80 )
            angle -= 10;
        float jumpDistance = distance*magic;

        // Set up initial physics values.
        position.copy( startPos );
        // direction holds the launch start point, not a direction. Later offsets are measured from
        // it.
        direction.copy( startPos );
        velocity.copy( startVel );
        velocity.y = 0;
        // This gives a unit horizontal heading. The sine added below makes the vector longer than
        // 1, so the search scale is not the true speed.
        velocity.normalize();
        glideFactor = glide;
        this.flat = flat;
        landed = flat;
        crashed = false;
        contact = false;
        fell = false;

        // Set up jump side (left or right) as perpendicular to the
        // direction towards the flag and the up vector.
        Vector3 up = new Vector3( 0, 1, 0 );
        Vector3 temp = new Vector3();
        temp.copy( holeInfo.getFlagPosition() );
        temp.subtract( direction );
        surfaceNormal.cross( temp, up );
        surfaceNormal.normalize();
        
        damping = 0.9f;
        started = false;

        // Set up controls for wind and braking.
        windForce.copy( windDir );
        windForce.scale( windStrength*0.3f );
        brakeForce.copy( brakeDir );
        brakeForce.y = 0;
        brakeForce.scale( 1.2f );

        // Initialize angle.
        if( !flat )
            velocity.y = (float)Math.sin( angle*3.14f/180.0 );

        // Search for the launch speed that best matches the jump distance.
        Vector3 tempPos = new Vector3();
        Vector3 tempVel = new Vector3();
        Vector3 tempA = new Vector3();
        Vector3 tempX = new Vector3();
        Vector3 gCopy = new Vector3();
        float deltaT = 0.04f;
        float optimize = Float.MAX_VALUE;
        float minVel = 0;
        float scale = 35;
        float bestScale = 35;
        float maxVel = 0;

        gCopy.copy( gravity );
        // This is the per-step gravity change: -9.8*0.04 = -0.392 in y.
        gCopy.scale( deltaT );

        for( int bestIndex = 0; bestIndex < 10; bestIndex++ ) {
            tempPos.copy( position );
            tempPos.y = 0.01f; // Slightly positive height to give the ski jump some room.
            tempVel.copy( velocity );
            tempVel.scale( scale );

            if( !flat ) {
                // Calculate trajectory until flying object hits the ground.
                boolean done = false;
                float changeVel = 0.45f;
                float sinkRate = 0.45f;
                float stopBouncing = 1;

                while( !done ) {
                    tempVel.add( gCopy );
                    tempA.copy( tempVel );
                    tempA.scale( deltaT );
                    tempPos.add( tempA );
                    if( tempPos.y < 0 ) {
                        // Bounce back: Reduce velocity, reposition.
                        new Vector3( position ).subtract( tempPos );
                        tempVel.scale( changeVel );
                        tempVel.y *= sinkRate;
                        tempPos.y = 0;
                        tempVel.y = -tempVel.y;
                        // Here y has just been reflected upward. The simulation stops once a
                        // bounce rises slower than 1 unit/s.
                        if( tempVel.y < stopBouncing )
                            done = true;
                    }
                }

            } else {
                // Slide with drag until the object nearly stops.
                float dragFactor = 0.7f;

                // Each step keeps 1 - 0.7*0.04 = 0.972 of the speed. A start speed of 0.4 or less
                // runs no steps.
                while( tempVel.length() > 0.4f ) {
                    tempA.copy( tempVel );
                    tempA.scale( deltaT );
                    tempPos.add( tempA );
                    tempX.setNegated( tempVel );
                    tempX.scale( dragFactor );
                    tempX.scale( deltaT );
                    tempVel.add( tempX );
                }
            }

            // Jump length is 3d distance on the ski jump.
            Vector3 length = new Vector3( position );
            length.subtract( tempPos );
            float jJL = length.length();

            float offset = Math.abs( jJL - jumpDistance );
            if( offset < optimize ) {
                optimize = offset;
                bestScale = scale;
                if( !flat && optimize < 10 ) // Some room to land beyond the hill.
                    break;
            }
            if( jJL > jumpDistance ) {
                // Flight too long. Reduce velocity, try again.
                maxVel = scale;
                // Bisection on the launch speed scale: it doubles from 35 until a flight
                // overshoots, then halves the gap. For example, 35 short gives 70, then 70 long
                // gives 52.5. At most 10 tries are made, and the closest try wins.
                scale = (float)(scale - (scale - minVel)/2.0);
            } else {
                // Flight too short. Increase velocity, try again.
                minVel = scale;
                if( maxVel > 0 )
                    scale = (float)(scale + (maxVel-scale)/2.0);
                else
                    scale = (float)(scale*2.0);
            }
        }

        // bestScale is always one of the tried scales. It is 35 if no try improved on it.
        velocity.scale( bestScale );
        position.y = 0;
        finished = false;
        lastTime = System.currentTimeMillis();
        startTime = lastTime;
    }


    /**
     * Updates the state of the jump physics.
     *
     * @return True if still active (flying), false otherwise.
     */
    public boolean update() {
        // Framerate affects some things but not others.
        long current = System.currentTimeMillis();
        float elapsedTime = (current - lastTime)/1000.0f;
        lastTime = current;
        // The step is capped at 0.12 s so a stall does not throw the skier far in one frame. Call
        // resetTimer after a pause.
        if( elapsedTime > 0.12f )
            elapsedTime = 0.12f;

        float multiplier = 1.0f;
        float sideForce = 1.0f;
        Vector3 dv = new Vector3();
        Vector3 dp = new Vector3( velocity );
        dp.scale( elapsedTime );
        // Position moves with last frame's velocity before any force is applied this frame.
        position.add( dp );

        float height = 3.0f;
        boolean active = true;

        if( position.y > height ) {
            // Apply wind force and fake air resistance.
            dv.copy( windForce );
            dv.scale( elapsedTime );
            velocity.add( dv );
            // Side drift along surfaceNormal starts only after setFriction has been called. It
            // grows with speed: glideFactor*0.9*dt*speed/20.
            if( velocity.y < 2.0f && started ) {
                dv.copy( surfaceNormal );
                dv.scale( glideFactor*damping*elapsedTime*velocity.length()/20 );
                velocity.add( dv );
            }
        }

        // Reevaluate terrain at current location to handle slope.

        int iGround = rater.evaluate( position.z, 0, position.x );

        if( landed ) {
            // Apply friction on hill to slow down velocity.
            sideForce = 0;
            switch( iGround ) {
            case 0:
                sideForce = 1.1f;
                break;
            case 1:
                sideForce = 0.8f;
                break;
            case 2:
                sideForce = 4.0f;
                break;
            case 3:
                // Handle braking.
                dv.copy( brakeForce );
                dv.scale( elapsedTime );
                velocity.add( dv );
                sideForce = 0.7f;
                break;
            case 4:
            case 7:
                sideForce = 0.0f;
                break;
            }
            // The drag removes at most 4.0*0.12 = 48% per step, so velocity shrinks but never
            // reverses. Codes not listed get no drag.
            dv.setNegated( velocity );
            dv.scale( sideForce*elapsedTime );
            velocity.add( dv );
        } else {
            // Apply gravity for falling jump.
            dv.copy( gravity );
            dv.scale( elapsedTime );
            velocity.add( dv );
            if( iGround == 3 && position.y < 1 ) {
                // Handle braking.
                dv.copy( brakeForce );
                dv.scale( elapsedTime );
                velocity.add( dv );
            }
        }
        if( position.y <= 0 ) {
            // Perform collision detection against terrain.
            // First pick collision response values based on terrain type.
            contact = true;
            float minVel = 0.8f;
            // Codes not listed keep multiplier 1 and the sideForce left from above. In flight that
            // is 1, so the bounce loses no speed.
            switch( iGround ) {
            case 0:
                sideForce = 0.35f;
                multiplier = 0.35f;
                break;
            case 1:
                sideForce = 0.45f;
                multiplier = 0.45f;
                break;
            case 2:
                sideForce = 0.1f;
                multiplier = 0.1f;
                break;
            case 3:
                sideForce = 0.55f;
                multiplier = 0.55f;
                minVel = 0.4f;
                break;
            case 4:
                crashed = true;
                active = false;
                break;
            case 7:
                fell = true;
                active = false;
                break;
            default:
                break;
            }
            if( !landed ) {
                // Adjust velocity to reflect collision.
                velocity.scale( sideForce );
                velocity.y *= multiplier;
                position.y = 0;
                velocity.y = -velocity.y;
            }
            // After the reflection y is positive. A bounce slower than 1 unit/s turns into
            // sliding, and from then on gravity is no longer applied.
            if( velocity.y < 1 && !landed ) {
                // Only perform a soft landing the very first time.
                landed = true;
                velocity.y = 0;
            }
            if( velocity.length() < minVel )
                // Too low velocity effectively stops any skiing.
                active = false;
            // Offset from the start position.
            dv.copy( position );
            dv.subtract( direction );
        }

        if( active ) {
            // Check for vertical collision against all obstacles.
            Vector3 newV = new Vector3();
            Vector3 tempHole = new Vector3( holeInfo.getFlagPosition() );
            if( landed ) {
                newV.copy( tempHole );
                newV.subtract( position );
                float outside = newV.length();
                // The stop is only reached within 0.1 of the flag position at under 4 units/s.
                // Between 0.1 and 0.14 the skier is pulled toward it by twice the offset.
                if( outside < 0.1f ) {
                    if( velocity.length() < 4 ) {
                        // Stood still in the hole.
                        finished = true;
                        active = false;
                    }
                } else if( outside < 0.14f ) {
                    // Skied over the hole: accelerate back.
                    newV.scale( 2 );
                    velocity.add( newV );
                }
            } else {
                // Handle collision in all field objects.
                for( int i = 0; i < holeInfo.getGroupCount(); i++ ) {
                    float radius = holeInfo.getObstacleRadius( i );
                    float obstacleHeight = holeInfo.getObstacleHeight( i );
                    Enumeration n = holeInfo.getObstacles( i ).elements();
                    while( n.hasMoreElements() ) {
                        Tuple3 stone = (Tuple3)n.nextElement();
                        newV.copy( position );
                        newV.y = 0;
                        newV.subtract( stone );
                        // getObstacleRadius is the obstacle radius and getObstacleHeight its
                        // height limit. The skier is pushed 0.1 outside the radius at the same
                        // height and sent outward at 10% speed.
                        if( newV.length() < radius &&
                            position.y < obstacleHeight ) {
                            // If obstacle is within hole area, reposition.
                            newV.normalize();
                            newV.scale( radius+0.1f );
                            float tempH = position.y;
                            position.copy( stone );
                            position.add( newV );
                            position.y = tempH;
                            // Roll a little forward.
                            newV.normalize();
                            newV.scale( velocity.length()*0.1f );
                            velocity.copy( newV );
                        }
                    }
                }
            }
        }
        // This also stores the result in the field that isActive reports.
        return (this.active = active);
    }


    /**
     * This returns the live vector, so changes by the caller move the skier.
     */
    public Vector3 getPosition() {
        return position;
    }

    public Vector3 getVelocity() {
        return velocity;
    }

    public boolean isCrashed() {
        return crashed;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean hasFallen() {
        return fell;
    }

    public void resetTimer() {
        lastTime = System.currentTimeMillis();
    }

    public void setPosition( Tuple3 pos ) {
        position.copy( pos );
    }

    public boolean isActive() {
        return active;
    }

    public void setFriction( float fric ) {
        this.glideFactor = fric;
        if( !started ) {
            // Reduce velocity in non-gliding friction.
            float reduceFactor = 1.0f-MathUtil.abs( fric )*0.15f;
            velocity.scale( reduceFactor );
        }
        started = true;
    }

    public void reset() {
        // This clears only these two flags. launch resets the rest.
        crashed = false;
        finished = false;
    }


}
