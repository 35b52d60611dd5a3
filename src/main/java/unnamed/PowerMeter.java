/*
 * Runs a two-press swing meter that is redrawn each frame: press() starts a backswing, and draw()
 * then moves the state from idle through backswing, downswing and overswing as fire presses arrive
 * and time passes. Shared fields record the start time, the peak time (the first press) and the
 * release time (the second press, or a timeout), and getPower, getNormalizedPower and
 * getTimingOffset read these afterwards. draw() must keep being called for a downswing to end by
 * itself, because the timeouts are checked in drawDownswingFill. Each frame paints the gray
 * background first, then the fills, then the meter sprite, then the pointers.
 */
package unnamed;

import quareza.common.TextCache;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class PowerMeter extends StateMachine
{
  private Sprite		meterSprite;
  private Sprite		pointerSprite;
  /**
   * Top y of the backswing fill, set by drawBackswingFill and used as the left pointer's y.
   */
  private int			fillTop;
  /**
   * Top y of the downswing fill, set by drawDownswingFill and used for the mirrored release
   * pointer.
   */
  private int			pointerY;
  private Graphics		graphics;
  private boolean		finished;
  /**
   * Fill baseline, 10 px above the meter sprite's bottom edge; both fills grow upward from here.
   */
  private int			bottomY;
  private int			meterX;
  private String		label;
  private long startTime;
  private long peakTime;
  private long releaseTime;
  private long pressTime;

  public PowerMeter()
  {
    finished = false;
    label = null;

    graphics = Screen.getGraphics();

    meterSprite =
      Screen.loadSprite("/gamegui/GUI_powermeter.png");

    meterSprite.setPosition(119, 42);

    pointerSprite =
      Screen.loadSprite("/gamegui/GUI_powermeter_pointer.png");

    bottomY =
      meterSprite.getY() + meterSprite.getHeight() - 10;

    meterX = meterSprite.getX();

    enterState(STATE_IDLE);
  }

  public final void draw(boolean onGreen, float power, boolean putter,
    float distance, boolean hideLabel)
  {
    // The meter area is cleared every frame, so the fills below can visibly shrink when the folded
    // backswing timer falls.
    graphics.setColor(0x555555);
    graphics.fillRect(meterSprite.getX(), meterSprite.getY(),
      meterSprite.getWidth(), meterSprite.getHeight());

    switch (getState())
    {
    case STATE_IDLE:
      finished = false;

      meterSprite.paint(graphics);

      break;

    case STATE_BACKSWING:
      // Fire is ignored until more than 500 ms have passed since the press that began this stage.
      if (isHoldElapsed())
      {
        if (Screen.isFirePressed())
        {
          pressTime = System.currentTimeMillis();
          // peakTime freezes the backswing height, because drawBackswingFill reads it instead of
          // the clock from now on.
          peakTime = System.currentTimeMillis();

          // With putter set, one press ends the swing: releaseTime equals peakTime, no release
          // pointer is drawn, and getTimingOffset clamps 1500/800 to 1.
          if (putter)
          {
            pressTime = System.currentTimeMillis();
            releaseTime = peakTime;

            finished = true;

            enterState(STATE_OVERSWING);
          }
          else
          {
            enterState(STATE_DOWNSWING);
          }
        }
      }

      drawBackswingFill();
      meterSprite.paint(graphics);
      drawPointer();

      break;

    case STATE_DOWNSWING:
      if (isHoldElapsed())
      {
        if (Screen.isFirePressed())
        {
          pressTime = System.currentTimeMillis();
          // The gap releaseTime - peakTime drives getPower, getTimingOffset and the downswing
          // fill's final height.
          releaseTime = System.currentTimeMillis();

          finished = true;

          enterState(STATE_OVERSWING);
        }
      }

      // Both fills are drawn before the meter sprite, so the sprite paints over them.
      drawBackswingFill();
      drawDownswingFill();

      meterSprite.paint(graphics);

      drawPointer();
      drawReleasePointer();

      break;

    case STATE_OVERSWING:
      drawBackswingFill();
      drawDownswingFill();

      meterSprite.paint(graphics);

      drawPointer();
      drawReleasePointer();

      break;
    }

    if ((onGreen || putter) && !hideLabel)
    {
      int displayPower;
      float dist;

      dist = distance;
      // Power is truncated to an int before any tripling; for example, 4.7 with a distance of 6
      // becomes 4, then 12 under format 27.
      displayPower = (int) power;

      // The label is built once and cached until reset(), so later changes to power or distance
      // are not shown.
      if (label == null)
      {
        int formatCode;

        formatCode = 28;

        // short distances are shown in feet
        if (dist < 10.0f)
        {
          formatCode = 27;
          displayPower *= 3;
        }

        if (displayPower < 1)
        {
          displayPower = 1;
        }

        label = TextCache.formatNumbered(formatCode, displayPower);
      }

      TextUtil.drawRightAligned(meterSprite.getX() - 3, meterSprite.getY(),
        label);
    }
  }

  private void drawBackswingFill()
  {
    float t;
    int barHeightPos;
    long currentTime;

    currentTime = System.currentTimeMillis();

    if (isInState(STATE_BACKSWING))
    {
      // The fill rises for 2000 ms and then folds back: 1000 ms gives t = 0.5, 3000 ms gives 2 -
      // 1.5 = 0.5, and 4000 ms gives 0.
      t = (float) (currentTime - startTime) / 2000.0f;

      if (t > 1.0f)
      {
        t = 2.0f - t;
      }

      // Past 4000 ms, t goes negative, so the cycle restarts from the current time.
      if (t < 0.0f)
      {
        startTime = currentTime;
        t = 0.0f;
      }
    }
    else
    {
      // Once the peak is taken, the height stays at the folded peak value.
      t = (float) (peakTime - startTime) / 2000.0f;

      if (t > 1.0f)
      {
        t = 2.0f - t;
      }
    }

    // The clamped t is scaled to at most 64 px; for example, t = 0.5 gives a 32 px fill whose top
    // is at bottomY - 32.
    barHeightPos =
      MathUtil.round(MathUtil.clamp(t, 0.0f, 1.0f) * (float) 64);

    graphics.setColor(165, 165, 165);
    graphics.fillRect(meterX + 1, bottomY - barHeightPos, 4, barHeightPos);

    fillTop = bottomY - barHeightPos;
  }

  private void drawDownswingFill()
  {
    int baseHeight;
    float t;
    long currentTime;
    int downSwingHeightPos;
    int meterMaxY;
    int clampedPos;
    int heightRemaining;

    // This uses the same fold as the backswing, giving the frozen peak height in pixels as
    // baseHeight.
    t = (float) (peakTime - startTime) / 2000.0f;

    if (t > 1.0f)
    {
      t = 2.0f - t;
    }

    baseHeight = MathUtil.round(t * 64.0f);

    currentTime = System.currentTimeMillis();

    if (isInState(STATE_DOWNSWING))
    {
      // Downswing time is measured in 1500 ms units; after 3000 ms (t > 2), the swing ends without
      // a second press.
      t = (float) (currentTime - peakTime) / 1500.0f;

      if (t > 2.0f)
      {
        finished = true;
        releaseTime = currentTime;
        enterState(STATE_OVERSWING);
      }
    }
    else
    {
      t =
        MathUtil.clamp((float) (releaseTime - peakTime) / 1500.0f,
          0.0f, 2.0f);
    }

    // The fill height grows to 40 px as t goes from 0 to 2, and its top (bottomY - baseHeight + 20
    // - pos) rises; for example, baseHeight 32 at t = 0.5 gives a top at bottomY - 22 and a height
    // of 10.
    downSwingHeightPos = MathUtil.round(t * 20.0f);
    heightRemaining = 20 - downSwingHeightPos;

    if (isInState(STATE_DOWNSWING) &&
      (bottomY - baseHeight + heightRemaining < meterSprite.getY() + 2))
    {
      finished = true;
      releaseTime = currentTime;
      enterState(STATE_OVERSWING);
    }

    // The top is kept at least 2 px below the meter's top, and the height is cut so the fill's
    // bottom stays 2 px above the meter's bottom.
    clampedPos =
      MathUtil.clamp(bottomY - baseHeight + heightRemaining,
        meterSprite.getY() + 2, Integer.MAX_VALUE);
    meterMaxY = meterSprite.getY() + meterSprite.getHeight() - 2;

    if (clampedPos + downSwingHeightPos > meterMaxY)
    {
      downSwingHeightPos = meterMaxY - clampedPos;
    }

    graphics.setColor(230, 230, 230);

    graphics.fillRect(meterX + 1, clampedPos, 4, downSwingHeightPos);

    pointerY = clampedPos;
  }

  public final void press()
  {
    startTime = System.currentTimeMillis();
    pressTime = System.currentTimeMillis();

    enterState(STATE_BACKSWING);
  }

  private boolean isHoldElapsed()
  {
    boolean elapsed;

    elapsed = false;

    // This is a strict test, so exactly 500 ms still counts as not elapsed.
    if ((System.currentTimeMillis() - pressTime) > 500L)
    {
      elapsed = true;
    }

    return elapsed;
  }

  public final boolean isFinished()
  {
    return finished;
  }

  public final int getPower()
  {
    int power;
    long currentTime;

    power = 0;
    // After the swing the power stays at its value at the release.
    currentTime = isInState(STATE_OVERSWING) ? releaseTime : System.currentTimeMillis();

    if (isInState(STATE_DOWNSWING) || isInState(STATE_OVERSWING))
    {
      // Power rises by 9 units per 1500 ms after the peak; for example, 1500 ms gives 9 and 2000
      // ms gives 12, the cap. Idle and backswing return 0.
      power = MathUtil.round(((float) (currentTime - peakTime) / 1500.0f) * 9.0f);

      if (power > 12)
      {
        power = 12;
      }
    }

    return power;
  }

  public final void reset()
  {
    finished = false;
    label = null;

    enterState(STATE_IDLE);
  }

  public final float getNormalizedPower()
  {
    float t;

    // Backswing height as a fraction: a peak 1000 ms or 3000 ms after the start both give 0.5. The
    // value is not clamped here.
    t = (float) (peakTime - startTime) / 2000.0f;

    if (t > 1.0f)
    {
      t = 2.0f - t;
    }

    return t;
  }

  public final float getTimingOffset()
  {
    float timingOffset;
    final float perfectTime = 1500.0f;
    final float tolerance = 800.0f;

    // A release 1500 ms after the peak gives 0, 700 ms gives 1 and 2300 ms gives -1; earlier or
    // later releases clamp to those ends.
    timingOffset = (perfectTime - (releaseTime - peakTime)) / tolerance;
    timingOffset = MathUtil.clamp(timingOffset, -1.0f, 1.0f);

    return timingOffset;
  }

  public final Sprite getMeterSprite()
  {
    return meterSprite;
  }

  private void drawPointer()
  {
    pointerSprite.setTransform(Sprite.TRANS_NONE);
    pointerSprite.setPosition(meterX, fillTop);
    pointerSprite.paint(graphics);
  }

  private void drawReleasePointer()
  {
    int y;
    
    // The release pointer is skipped when the downswing top lies below the meter's lower inner
    // edge.
    y = meterSprite.getY() + meterSprite.getHeight() - 2;

    if (pointerY > y)
    {
      return;
    }

    // No release pointer is drawn when releaseTime equals peakTime, as after a putter press.
    if (releaseTime != peakTime)
    {    	
      pointerSprite.setTransform(Sprite.TRANS_MIRROR);
      
      // The pointer is mirrored and aligned to the meter's right edge, opposite the left pointer.
      pointerSprite.setPosition(meterX + meterSprite.getWidth() -
    	 pointerSprite.getWidth(), pointerY);
    	
      pointerSprite.paint(graphics);
    }
  }

  /**
   * State ids passed to the StateMachine base through enterState, getState and isInState.
   */
  private static final int STATE_IDLE = 1;
  private static final int STATE_BACKSWING = 2;
  private static final int STATE_DOWNSWING = 3;
  private static final int STATE_OVERSWING = 4;
}
