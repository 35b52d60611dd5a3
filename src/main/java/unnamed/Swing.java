/*
 * Simulates one golf shot. launch fixes the start point, direction, wind and push forces, then
 * searches for a speed multiplier by replaying a simplified flight or roll until the resting
 * distance nears power times distScale. step then advances the real ball in wall-clock time,
 * applying wind, tilt, gravity, lie-dependent friction, bounces, capture at the flag and tree
 * collisions. The public flags report the outcome. launch must run before step, because it sets
 * the forces and lastUpdateTime.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Physics simulation for a golf ball launch.
 * Simulates a ball trajectory from a launch point,
 * accounting for terrain, wind, gravity and trees.
 */
public final class Swing {
	/**
	 * Supplies the flag position and the per-type tree tables.
	 */
	private Wind course;
	/**
	 * Maps a ground position to the lie id that step switches on.
	 */
	private LieMap terrain;

	public UnitVector position = new UnitVector();
	/**
	 * Start point of the shot; the tilt direction is taken relative to it.
	 */
	private UnitVector anchor = new UnitVector();
	public UnitVector velocity = new UnitVector();
	private UnitVector gravity = new UnitVector(0.0F, -9.8F, 0.0F);
	private UnitVector windForce = new UnitVector();
	private UnitVector boostForce = new UnitVector();
	private UnitVector tiltForce = new UnitVector();

	/**
	 * Reset to 0 by launch; it scales the sideways tilt only while tiltEnabled is set.
	 */
	public float slopeFactor;
	private float dragFactor;
	/**
	 * Copied from the rolling argument; it makes launch search with a roll replay instead of a
	 * flight replay.
	 */
	private boolean rollShot;
	/**
	 * True while the ball rolls, which switches step from gravity to lie friction. step sets it
	 * once a rebound falls below 1.
	 */
	private boolean grounded;
	public boolean hitHazard;

	public long lastUpdateTime;
	public boolean stuck;
	public boolean outOfBounds;
	public boolean tiltEnabled;
	public boolean moving;

	public Swing(Wind wind, LieMap lieMap) {
		course = wind;
		terrain = lieMap;
	}

	/**
	 * Initialize the swing simulation.
	 *
	 * @param startPos  starting position
	 * @param launchDir launch direction
	 * @param power     shot power
	 * @param distScale distance per unit of power
	 * @param loft      launch angle offset in degrees
	 * @param windLevel wind strength multiplier
	 * @param windDir   wind direction
	 * @param boostDir  direction of the push applied on lie 3
	 * @param rolling   whether the ball is rolled along the ground
	 */
	public final void launch(UnitVector startPos, UnitVector launchDir,
			float power, float distScale, float loft,
			int windLevel, UnitVector windDir, UnitVector boostDir,
			boolean rolling) {
		// Launch angle, kept at or below 80 degrees
		float adjustedAngle;
		// Starts at loft + 25 and drops by 10 until the angle is at most 80. For example, loft 70
		// gives 95, then 85, then 75.
		for (adjustedAngle = loft + 25.0f; adjustedAngle > 80.0f; adjustedAngle -= 10.0f) {
		}

		float targetDist = power * distScale;

		position.copyFrom(startPos);
		anchor.copyFrom(startPos);
		velocity.copyFrom(launchDir);
		// Flattens the direction to horizontal; the vertical part is added later from the launch
		// angle.
		velocity.y = 0.0f;
		velocity.normalize();

		slopeFactor = 0.0f;
		rollShot = rolling;
		grounded = rolling;
		hitHazard = false;
		outOfBounds = false;

		// Compute tilt direction from flag
		UnitVector up = new UnitVector(0, 1, 0);
		UnitVector toFlag = new UnitVector();
		toFlag.copyFrom(course.getFlag());
		toFlag.subtract(anchor);
		// The cross product of the anchor-to-flag line with up gives a horizontal direction
		// perpendicular to the line to the flag.
		tiltForce.setCross(toFlag, up);
		tiltForce.normalize();
		dragFactor = 0.9f;
		tiltEnabled = false;

		windForce.copyFrom(windDir);
		// Wind adds 0.3 per level; level 5 gives 1.5 times windDir.
		windForce.scale(windLevel * 0.3f);
		boostForce.copyFrom(boostDir);
		boostForce.y = 0.0f;
		boostForce.scale(1.2f);

		if (!rollShot) {
			// Only a flight gets vertical speed sin(angle), for example about 0.71 at 45 degrees.
			// The horizontal part keeps unit length, so the vector is not normalized again.
			velocity.y = (float) Math.sin(adjustedAngle * 3.14f / 180.0);
		}

		// Binary search for the launch speed that best matches the target distance
		UnitVector simPos = new UnitVector();
		UnitVector simVel = new UnitVector();
		UnitVector force = new UnitVector();
		UnitVector friction = new UnitVector();
		UnitVector gravStep = new UnitVector();
		// trialSpeed is the speed multiplier under test. Overshooting halves the gap down to
		// loSpeed. Undershooting doubles the multiplier until an overshoot has been seen, then
		// moves halfway to hiSpeed. For a target of 100, if 35 lands at 60, 70 is tried next; if 70
		// lands at 130, 52.5 follows.
		float bestDelta = Float.MAX_VALUE;
		float loSpeed = 0.0f;
		float trialSpeed = 35.0f;
		float bestSpeed = 35.0f;
		float hiSpeed = 0.0f;

		gravStep.copyFrom(gravity);
		gravStep.scale(0.04f);

		for (int search = 0; search < 10; search++) {
			simPos.copyFrom(position);
			simPos.y = 0.01f;
			simVel.copyFrom(velocity);
			simVel.scale(trialSpeed);

			if (!rollShot) {
				// Simulate ballistic + bounce
				boolean simDone = false;
				while (!simDone) {
					simVel.add(gravStep);

					force.copyFrom(simVel);
					force.scale(0.04f);
					simPos.add(force);

					// Each ground contact keeps 45% of the speed and reflects the vertical part at
					// another 45%, so vertical speed falls to about 20% per bounce. The replay
					// ends once it drops below 1.
					if (simPos.y < 0.0f) {
						new UnitVector(position).subtract(simPos);
						simPos.y = 0.0f;
						simVel.scale(0.45f);
						simVel.y = -simVel.y * 0.45f;
						if (simVel.y < 1.0f) {
							simDone = true;
						}
					}
				}
			} else {
				// Simulate rolling with drag
				while (simVel.length() > 0.4f) {
					force.copyFrom(simVel);
					force.scale(0.04f);
					simPos.add(force);

					friction.negate(simVel);
					friction.scale(0.7f);
					friction.scale(0.04f);
					simVel.add(friction);
				}
			}

			force.copyFrom(position);
			force.subtract(simPos);
			float landingDist = force.length();
			float delta = Math.abs(landingDist - targetDist);

			if (delta < bestDelta) {
				bestDelta = delta;
				bestSpeed = trialSpeed;
				// A flight search may stop early once it is within 10 units; a roll search always
				// runs all ten passes.
				if (!rollShot && bestDelta < 10.0f) {
					break;
				}
			}

			if (landingDist > targetDist) {
				hiSpeed = trialSpeed;
				trialSpeed -= (trialSpeed - loSpeed) / 2.0f;
			} else {
				loSpeed = trialSpeed;
				if (hiSpeed > 0.0f) {
					trialSpeed += (hiSpeed - trialSpeed) / 2.0f;
				} else {
					trialSpeed *= 2.0f;
				}
			}
		}

		// The final velocity is the launch direction, including its vertical part, times the best
		// multiplier.
		velocity.scale(bestSpeed);
		position.y = 0.0f;
		stuck = false;
		// Starts step's clock, so the first step measures time from the launch.
		lastUpdateTime = System.currentTimeMillis();
	}

	/**
	 * Step the swing simulation forward in time.
	 *
	 * @return true while the ball is still moving
	 */
	public final boolean step() {
		boolean active = true;
		long now = System.currentTimeMillis();
		// Real seconds since the previous step, capped at 0.12 so a long pause cannot move the
		// ball far in one step.
		float deltaTime = (float)(now - lastUpdateTime) / 1000.0f;
		lastUpdateTime = now;
		if (deltaTime > 0.12f) {
			deltaTime = 0.12f;
		}

		float speedFactor = 1.0f;
		float bounceScale = 1.0f;
		UnitVector accel = new UnitVector();
		UnitVector displacement = new UnitVector(velocity);
		displacement.scale(deltaTime);
		position.add(displacement);

		// Wind and tilt act only above a height of 3.
		if (position.y > 3.0f) {
			// High in the air: apply wind and slope effects
			accel.copyFrom(windForce);
			accel.scale(deltaTime);
			velocity.add(accel);

			// Tilt applies only while vertical speed is under 2. Its strength is slopeFactor times
			// 0.9 times speed, divided by 20.
			if (velocity.y < 2.0f && tiltEnabled) {
				accel.copyFrom(tiltForce);
				accel.scale(slopeFactor * dragFactor * deltaTime
						* velocity.length() / 20.0f);
				velocity.add(accel);
			}
		}

		// The lie is sampled at ground level directly under the ball.
		int cellId = terrain.getTerrainAt(new Vector3(position.x, 0.0f, position.z));

		if (grounded) {
			// Rolling friction depends on the lie
			bounceScale = 0.0f;
			// Friction removes bounceScale × deltaTime of the velocity per step; on lie 2 a 0.1 s
			// step removes 40%. Lies 4 and 7, and any unlisted id, add no friction.
			switch (cellId) {
				case 0: bounceScale = 1.1f; break;
				case 1: bounceScale = 0.8f; break;
				case 2: bounceScale = 4.0f; break;
				case 3:
					accel.copyFrom(boostForce);
					accel.scale(deltaTime);
					velocity.add(accel);
					bounceScale = 0.7f;
					break;
				case 4:
				case 7:
					bounceScale = 0.0f;
					break;
			}
			accel.negate(velocity);
			accel.scale(bounceScale * deltaTime);
			velocity.add(accel);
		} else {
			accel.copyFrom(gravity);
			accel.scale(deltaTime);
			velocity.add(accel);
			// An airborne ball low over lie 3 also gets the push.
			if (cellId == 3 && position.y < 1.0f) {
				accel.copyFrom(boostForce);
				accel.scale(deltaTime);
				velocity.add(accel);
			}
		}

		if (position.y <= 0.0f) {
			float stopThreshold = 0.8f;

			// The lie sets how much speed a bounce keeps and the speed at which the ball stops.
			// Lie 4 ends the shot as a hazard, and lie 7 ends it out of bounds.
			switch (cellId) {
				case 0:
					bounceScale = 0.35f;
					speedFactor = 0.35f;
					break;
				case 1:
					bounceScale = 0.45f;
					speedFactor = 0.45f;
					break;
				case 2:
					bounceScale = 0.1f;
					speedFactor = 0.1f;
					break;
				case 3:
					bounceScale = 0.55f;
					speedFactor = 0.55f;
					stopThreshold = 0.4f;
					break;
				case 4:
					hitHazard = true;
					active = false;
					break;
				case 7:
					outOfBounds = true;
					active = false;
					break;
			}

			// On landing, all speed is scaled by bounceScale and the vertical part again by
			// speedFactor, then reflected upward. On lie 0 the vertical speed keeps 0.35 × 0.35,
			// about 12%.
			if (!grounded) {
				velocity.scale(bounceScale);
				velocity.y *= speedFactor;
				position.y = 0.0f;
				velocity.y = -velocity.y;
			}

			// Once a rebound is weaker than 1, the ball switches to rolling with no vertical
			// speed.
			if (velocity.y < 1.0f && !grounded) {
				grounded = true;
				velocity.y = 0.0f;
			}

			// Lie 3 lowers the stop speed to 0.4, so the ball there rolls down to a slower speed
			// before stopping.
			if (velocity.length() < stopThreshold) {
				active = false;
			}

			accel.copyFrom(position);
			accel.subtract(anchor);
		}

		if (active) {
			UnitVector diff = new UnitVector();
			UnitVector flagPos = new UnitVector(course.getFlag());

			// Near the flag: within 0.1 and slower than 4, the ball stops as stuck. Between 0.1
			// and 0.14 it is pulled toward the flag by twice its offset.
			if (grounded) {
				diff.copyFrom(flagPos);
				diff.subtract(position);
				float distToFlag = diff.length();

				if (distToFlag < 0.1f) {
					if (velocity.length() < 4.0f) {
						stuck = true;
						active = false;
					}
				} else if (distToFlag < 0.14f) {
					diff.scale(2.0f);
					velocity.add(diff);
				}
			} else {
				// Check tree collisions when not rolling
				for (int t = 0; t < course.treeCount; t++) {
					float treeWidth = course.treeWidths[t];
					float treeHeight = course.treeHeights[t];
					Vector trees = (Vector) course.visibleTrees.get(
							new StringBuffer().append("tree").append(t).toString());
					Vector3 closestTree = null;

					for (Enumeration e = trees.elements(); e.hasMoreElements();) {
						Vector3 tree = (Vector3) e.nextElement();
						diff.copyFrom(position);
						diff.y = 0.0f;
						diff.subtract(tree);
						// A hit pushes the ball out to radius + 0.1 along the same horizontal line
						// while keeping its height. Its velocity is replaced by an outward vector
						// with 10% of the old speed.
						if (diff.length() < treeWidth && position.y < treeHeight) {
							diff.normalize();
							diff.scale(treeWidth + 0.1f);
							float oldY = position.y;
							position.copyFrom(tree);
							position.add(diff);
							position.y = oldY;
							diff.normalize();
							diff.scale(velocity.length() * 0.1f);
							velocity.copyFrom(diff);
						}
					}
				}
			}
		}

		// Mirrors the return value for callers that poll the field.
		moving = active;
		return active;
	}

	/** Get the current ball position. */
	public final UnitVector getPosition() {
		return position;
	}

	/** Check if the ball hit a hazard. */
	public final boolean isHazardHit() {
		return hitHazard;
	}

	/** Check if the ball came to rest at the flag. */
	public final boolean isStuck() {
		return stuck;
	}

	/** Reset hazard/stuck flags after processing. */
	public final void clearFlags() {
		// Only these two flags are cleared; outOfBounds keeps its value until the next launch.
		hitHazard = false;
		stuck = false;
	}
}
