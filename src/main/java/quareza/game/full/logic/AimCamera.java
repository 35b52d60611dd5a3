/*
 * Aims a shot from the ball toward the scene's flag and lets the player turn the aim left or right
 * by a yaw offset built from key input. Each update computes the flag heading, passes the heading
 * plus yaw to the scene's aim arrow and, if tracking, then reads the keys. getRotatedDirection
 * turns the flag direction by the same yaw. reset zeroes the yaw and hides the arrow.
 */
package quareza.game.full.logic;

import baselib.device.GameScreen;
import baselib.vecmath.MathUtil;
import baselib.vecmath.Tuple3;
import baselib.vecmath.Vector3;

import quareza.game.full.scene.CourseScene;

import javax.microedition.m3g.Transform;

public class AimCamera {
   private CourseScene scene;
   /**
    * Offset in degrees added to the flag heading; updateYawInput keeps it within ±60.
    */
   private float yaw;
   private float yawSpeed;

   public AimCamera(CourseScene scene) {
      this.yaw = 0.0F;
      this.yawSpeed = 0.0F;
      this.scene = scene;
   }

   public void update(Tuple3 ballPos, float flagDistance) {
      this.update(ballPos, flagDistance, true);
   }

   /**
    * The arrow is updated before input is read, so it shows the yaw from the previous update.
    */
   public void update(Tuple3 ballPos, float flagDistance, boolean track) {
      float heading = this.getHeading(ballPos);
      this.scene.updateAimArrow(ballPos, heading + this.yaw, heading, flagDistance);
      this.scene.setAimArrowVisible(true);
      if (track) {
         this.updateYawInput();
      }

   }

   public Vector3 getDirection(Tuple3 ballPos) {
      Vector3 dir = new Vector3(this.scene.getFlagPosition());
      dir.subtract(ballPos);
      dir.normalize();
      return dir;
   }

   public Vector3 getRotatedDirection(Tuple3 ballPos) {
      return this.getRotatedDirection(ballPos, true);
   }

   public Vector3 getRotatedDirection(Tuple3 ballPos, boolean applyYaw) {
      Transform tm = new Transform();
      tm.setIdentity();
      if (applyYaw) {
         tm.postRotate(this.yaw, 0.0F, 1.0F, 0.0F);
      }

      Vector3 dir = this.getDirection(ballPos);
      // A fourth component of 0 marks a direction rather than a point.
      float[] vec = new float[]{dir.x, dir.y, dir.z, 0.0F};
      tm.transform(vec);
      return new Vector3(vec[0], vec[1], vec[2]);
   }

   public float getHeading(Tuple3 ballPos) {
      Vector3 dir = this.getDirection(ballPos);
      return MathUtil.angleAboutY(dir, new Vector3(0.0F, 0.0F, -1.0F));
   }

   public void reset() {
      this.yaw = 0.0F;
      this.yawSpeed = 0.0F;
      this.scene.setAimArrowVisible(false);
   }

   private void updateYawInput() {
      float yawSpeedInc = 0.7F;
      float maxYawSpeed = 4.0F;
      float yawDecay = 0.5F;
      if (GameScreen.isLeftPressed()) {
         this.yawSpeed += yawSpeedInc;
      } else if (GameScreen.isRightPressed()) {
         this.yawSpeed -= yawSpeedInc;
      }

      this.yawSpeed = MathUtil.clamp(this.yawSpeed, -maxYawSpeed, maxYawSpeed);
      // Speed is added to yaw before it decays, so yaw still moves once more on the frame the keys
      // are released. Holding left for three updates gives speeds 0.7, 1.4 and 2.1, for a yaw of
      // 4.2.
      this.yaw += this.yawSpeed;
      if (GameScreen.noKeysPressed()) {
         this.yawSpeed *= yawDecay;
      }

      int maxYaw = 60;
      this.yaw = MathUtil.clamp(this.yaw, (float)(-maxYaw), (float)maxYaw);
   }
}
