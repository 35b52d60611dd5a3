/*
 * Runs the swing meter as a state machine whose phase is set through reset(int) and read with
 * getValue(): 1 idle, 2 power rising and falling, 3 timing, 4 done. startSwing enters phase 2.
 * updateSwing, called once per frame, advances the active phase, paints the meter and reads the
 * action button, with a 300 ms lock between accepted presses. The first press fixes the power. Off
 * the green, a second press or the score finishing its action ends the timing window, and
 * computeTiming derives a rating from it. Callers then read getPower, getTimingRating and
 * isShotComplete.
 */
package quareza.game.full.logic;

import baselib.device.GameScreen;
import baselib.device.TextRenderer;
import baselib.misc.TimedCounter;
import baselib.vecmath.MathUtil;

import quareza.common.Scorecard;
import quareza.common.Strings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class ShotPowerMeter extends TimedCounter {
   private Sprite meterFrame;
   private Sprite meterPointer;
   /**
    * Fraction from 0 to 1 of full power, bounced between the two ends by powerSpeed.
    */
   private float power = 0.0F;
   private float bias = 0.0F;
   private boolean buttonLocked = true;
   private long lastUpdate;
   private int meterRange;
   private int meterLevel;
   private long timingStart;
   /**
    * -1 means timing has not stopped, so computeMeterLevel uses the current time instead.
    */
   private long stopTime = -1L;
   private int basePosition;
   private float powerSpeed;
   private float timingRating;
   private long lastInputTime;
   private String powerText = null;

   public ShotPowerMeter() {
      this.meterFrame = GameScreen.loadSprite("/gamegui/GUI_powermeter.png");
      this.meterFrame.setPosition(217, 94);
      this.meterPointer = GameScreen.loadSprite("/gamegui/GUI_powermeter_pointer.png");
      this.reset(1);
   }

   public void updateSwing(Scorecard score, boolean onGreen, float shotPower, boolean putting, float targetDistance) {
      // Frame units since the previous call: 80 ms gives 2, so at a powerSpeed of 0.02 the power
      // moves 0.04.
      float frames = this.getFrameDelta();
      switch(this.getValue()) {
      case 1:
         this.resetState();
         this.meterFrame.paint(GameScreen.getGraphics());
         break;
      case 2:
         this.power += this.powerSpeed * frames;
         // Hitting either end clamps power and reverses its direction, so the meter sweeps from 0
         // to 1 and back until the button is pressed.
         if (this.power > 1.0F) {
            this.powerSpeed = -this.powerSpeed;
            this.power = 1.0F;
         }

         if (this.power < 0.0F) {
            this.power = 0.0F;
            this.powerSpeed = -this.powerSpeed;
         }

         this.basePosition = this.computeMeterY();
         this.paintBackground(this.basePosition);
         this.meterFrame.paint(GameScreen.getGraphics());
         this.paintLeftPointer(this.basePosition);
         if (!this.buttonLocked && GameScreen.isGameAPressed()) {
            this.buttonLocked = true;
            this.lastInputTime = System.currentTimeMillis();
            this.timingStart = System.currentTimeMillis();
            // Only a shot off the green, not with the putter, gets the timing phase. Otherwise
            // stopTime equals the start, so the level stays put and timing is not computed.
            if (!onGreen && !putting) {
               this.reset(3);
               score.reset(2);
            } else {
               this.reset(4);
               score.reset(3);
               this.stopTime = this.timingStart;
            }

            // The timing pointer starts meterRange (20) pixels below the power pointer.
            this.meterLevel = this.basePosition + this.meterRange;
         }
         break;
      case 3:
         // The score finishing its action forces a stop, just as a second press would.
         if (this.meterLevel < 96 || score.isActionFinished()) {
            this.stopTime = System.currentTimeMillis();
            this.meterLevel = 96;
            this.computeTiming();
            this.reset(4);
         }

         if (!this.buttonLocked && GameScreen.isGameAPressed()) {
            this.stopTime = System.currentTimeMillis();
            this.computeTiming();
            this.reset(4);
            this.buttonLocked = true;
            this.lastInputTime = System.currentTimeMillis();
         }

         int yPos = this.computeMeterY();
         int meterLevel = this.computeMeterLevel();
         this.paintBackground(yPos);
         this.paintMeterFill(meterLevel);
         this.meterFrame.paint(GameScreen.getGraphics());
         this.paintLeftPointer(yPos);
         this.paintRightPointer(meterLevel);
         break;
      case 4:
         yPos = this.computeMeterY();
         int currentLevel = this.computeMeterLevel();
         this.paintBackground(yPos);
         if (!onGreen) {
            this.paintMeterFill(currentLevel);
         }

         this.meterFrame.paint(GameScreen.getGraphics());
         this.paintLeftPointer(yPos);
         if (!onGreen && !putting) {
            this.paintRightPointer(currentLevel);
         }
      }

      if (onGreen || putting) {
         this.drawPowerText((int)shotPower, targetDistance);
      }

      // lastUpdate is refreshed on every call, so getFrameDelta measures only the time since the
      // previous call.
      long now = System.currentTimeMillis();
      this.lastUpdate = now;
      // Ignore the button for 300 ms after the last accepted press.
      if (now > this.lastInputTime + 300L) {
         this.buttonLocked = false;
      }

   }

   public void startSwing() {
      // Locks the button until the 300 ms rule in updateSwing clears it. It also resets lastUpdate
      // so the first frame delta does not include idle time.
      this.buttonLocked = true;
      this.lastUpdate = System.currentTimeMillis();
      this.reset(2);
   }

   public float getFrameDelta() {
      return (float)(System.currentTimeMillis() - this.lastUpdate) / 40.0F;
   }

   public int computeMeterY() {
      // Power 0 gives y 212, power 0.4 gives 170 and power 1 gives 107. meterRange is also set to
      // 20 here, so this must run before computeMeterLevel or paintMeterFill read it.
      int meterY = 212 - MathUtil.round(105.0F * this.power);
      this.meterRange = 20;
      return meterY;
   }

   public void paintLeftPointer(int meterY) {
      this.meterPointer.setTransform(0);
      this.meterPointer.setPosition(217 - this.meterPointer.getWidth() + 2, meterY);
      this.meterPointer.paint(GameScreen.getGraphics());
   }

   public void paintBackground(int meterY) {
      Graphics g = GameScreen.getGraphics();
      g.setColor(165, 165, 165);

      for(int y = meterY; y < 212; ++y) {
         g.drawLine(218, y, 226, y);
      }

   }

   public int computeMeterLevel() {
      // The pointer rises meterRange pixels over 1500 ms. After 750 ms diff is 10, so the level is
      // basePosition + 10. The level is never less than 97.
      long endTime = this.stopTime != -1L ? this.stopTime : System.currentTimeMillis();
      float amount = (float)(endTime - this.timingStart) / 1500.0F;
      int diff = MathUtil.round((float)this.meterRange * amount);
      this.meterLevel = this.basePosition + this.meterRange - diff;
      if (this.meterLevel < 97) {
         this.meterLevel = 97;
      }

      return this.meterLevel;
   }

   public void paintMeterFill(int meterLevel) {
      Graphics g = GameScreen.getGraphics();
      g.setColor(230, 230, 230);

      for(int y = meterLevel; y < this.basePosition + this.meterRange; ++y) {
         // Rows at or past the frame's bottom edge are skipped.
         if (y < this.meterFrame.getY() + this.meterFrame.getHeight() - 1) {
            g.drawLine(218, y, 226, y);
         }
      }

   }

   private void paintRightPointer(int meterLevel) {
      GameScreen.getGraphics();
      // Transform 2 is Sprite.TRANS_MIRROR, so this pointer faces the opposite way from the left
      // one, which uses TRANS_NONE.
      this.meterPointer.setTransform(2);
      this.meterPointer.setPosition(217 + this.meterFrame.getWidth() - 2, meterLevel);
      if (meterLevel < this.meterFrame.getY() + this.meterFrame.getHeight() - 1) {
         this.meterPointer.paint(GameScreen.getGraphics());
      }

   }

   public boolean isShotComplete() {
      return this.getValue() == 4;
   }

   public void reset() {
      this.resetState();
      this.reset(1);
   }

   private void resetState() {
      this.powerText = null;
      this.power = 0.0F;
      this.lastInputTime = System.currentTimeMillis();
      this.buttonLocked = true;
      this.stopTime = -1L;
      this.timingStart = -1L;
      this.powerSpeed = 0.02F;
   }

   public float getPower() {
      float minPower = 0.05F;
      // A floor of 0.05 keeps the returned power from dropping below 0.05.
      return this.power > minPower ? this.power : minPower;
   }

   public float getTimingRating() {
      return this.timingRating;
   }

   private void computeTiming() {
      // Stopping at exactly 1500 ms rates 0 and at 1300 ms rates 0.5. Stopping at 1100 ms or
      // sooner rates 1, and at 1900 ms or later rates -1.
      this.timingRating = 1500.0F - (float)(this.stopTime - this.timingStart);
      this.timingRating /= 400.0F;
      this.timingRating = MathUtil.clamp(this.timingRating, -1.0F, 1.0F);
   }

   public void drawPowerText(int shotPower, float targetDistance) {
      // The text is built once per swing and cached until resetState clears it, so later shotPower
      // values are not shown. For example, shotPower 4 at a distance of 5 uses message 31 with 12.
      if (this.powerText == null) {
         int id = 32;
         if (targetDistance < 10.0F) {
            id = 31;
            shotPower *= 3;
         }

         if (shotPower < 1) {
            shotPower = 1;
         }

         this.powerText = Strings.formatNumber(id, shotPower);
      }

      TextRenderer.drawRightAligned(214, 94, this.powerText);
   }
}
