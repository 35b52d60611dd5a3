/*
 * Runs the swing power meter as a state machine, with update called each frame. State 1 resets and
 * draws an empty meter, and state 2 sweeps meterPosition until fire calls onStrike. State 3 drops
 * a pointer over time until it stops or fire calls release, and state 4 holds the final display.
 * Timing comes from strikeTime and stopTime, and the swinging flag ignores fire until 300 ms after
 * each action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class BallController extends GameScreen {
    private Sprite meterSprite;
    private Sprite pointerSprite;    
    float meterPosition = 0;
    private boolean swinging = true;
    private long lastUpdate;
    private int powerOffset;
    private int pointerY;
    private long strikeTime;
    private long stopTime = -1;
    private int baseY;
    private float speed;
    float timing;
    private long lastTimeMillis;
    private String powerText = null;    
    
    public BallController() {
        meterSprite = Renderer.loadSprite("/gamegui/GUI_powermeter.png");
        meterSprite.setPosition(209 + 8, 94);
        pointerSprite = Renderer.loadSprite("/gamegui/GUI_powermeter_pointer.png");
        
        enter(1);
    }
    /**
     * dt is counted in 40 ms units, so at 40 ms per frame meterPosition moves 0.02 per frame and a
     * sweep from 0 to 1 takes 50 frames.
     */
    public final void update(CourseData data, boolean onGreen, float clubDistance, boolean putter,
            float holeDistance) {
        float dt = (System.currentTimeMillis() - lastUpdate) / 40f;
         
            switch (stateId) {
                case 1:
                    reset();
                    meterSprite.paint(Renderer.getGraphics());
                    break;

                case 2:
                    meterPosition += speed * dt;
                    if (meterPosition > 1) {
                        speed = -speed;
                        meterPosition = 1;
                    }
                    if (meterPosition < 0) {
                        meterPosition = 0;
                        speed = -speed;
                    }

                    baseY = getMeterY();
                    drawBackground(baseY);
                    meterSprite.paint(Renderer.getGraphics());
                    drawPointer(baseY);
                    if (!swinging && Renderer.isFirePressed()) {
                        onStrike(data, onGreen, putter);
                    }
                    break;

                case 3:
                    // Ends the drop when pointerY is under 96 or the swing animation has reached
                    // its last frame. stopTime is recorded before the timing is
                    // computed.
                    int valueMax = data.currentSwing.index == (data.currentSwing.frames.length - 1) ? 1 : 0;
                    if (pointerY < 96 || valueMax !=0) {
                        stopTime = System.currentTimeMillis();
                        pointerY = 96;
                        computeTiming();
                        enter(4);
                    }
                    if (!swinging && Renderer.isFirePressed()) {
                        release();
                    }

                    int y = getMeterY();
                    int y2 = getPointerY();
                    drawBackground(y);
                    drawFill(y2);
                    meterSprite.paint(Renderer.getGraphics());
                    drawPointer(y);
                    drawMarker(y2);
                    break;

                case 4:
                    y = getMeterY();
                    y2 = getPointerY();
                    drawBackground(y);
                    if (!onGreen) {
                        drawFill(y2);
                    }
                    meterSprite.paint(Renderer.getGraphics());
                    drawPointer(y);
                    if (!onGreen && !putter) {
                        drawMarker(y2);
                    }
                    break;
            }
        

        // The text is formatted once and cached until reset clears powerText. Within 10 of the hole,
        // size 44 is used and the distance is tripled; values of 0 or less show as 1. For example,
        // clubDistance 12.7 with holeDistance 5 shows 36.
        if (onGreen || putter) {
            int intValue = (int) clubDistance;
            if (powerText == null) {
                int size = 43;
                if (holeDistance < 10) {
                    size = 44;
                    intValue *= 3;
                }
                if (intValue <= 0) {
                    intValue = 1;
                }
                powerText = Tables.formatUncached(size, intValue);
            }
            CreditsScreen.drawRightAligned(214, 94, powerText);
        }

        long now = System.currentTimeMillis();
        lastUpdate = now;
        if (now > lastTimeMillis + 300) {
            swinging = false;
        }
    }


    /**
     * Green shots and putter shots skip the drop: they go straight to state 4 with the data in
     * state 3, and stopTime equals strikeTime so no time elapses. Otherwise the pointer drops in
     * state 3 with the data in state 2. The pointer starts powerOffset below the strike's meter y.
     */
    public final void onStrike(CourseData data, boolean onGreen, boolean putter) {
        swinging = true;
        lastTimeMillis     = System.currentTimeMillis();
        strikeTime     = System.currentTimeMillis();

        if (onGreen || putter) {
            enter(4);
            data.enter(3);
            stopTime = strikeTime;

        } else {
            enter(3);
            data.enter(2);
        }
        pointerY = baseY + powerOffset;
        Renderer.flushRegion(209 + 8 - pointerSprite.getWidth() + 2, Renderer.getWidth() - (209 + 8 - pointerSprite.getWidth() + 2));
    }

    public final void release() {
        swinging = true;
        lastTimeMillis = System.currentTimeMillis();
        stopTime = System.currentTimeMillis();
        computeTiming();
        enter(4);
    }
    
    public final void start() {
        swinging = true;
        lastUpdate = System.currentTimeMillis();
        enter(2);
    }
    /**
     * Maps meterPosition 0 to y 212 and 1 to y 107. It also sets powerOffset to 20, which
     * getPointerY and drawFill read.
     */
    private int getMeterY() {
        int y = 75 + 137 - MathUtil.round(105 * meterPosition);
        powerOffset   = 20;
        
        return y;
    }
    
    private void drawPointer(int y) {
        // drawMarker mirrors the same sprite, so the transform is reset here.
        pointerSprite.setTransform(Sprite.TRANS_NONE);
        pointerSprite.setPosition(209 + 8 - pointerSprite.getWidth() + 2, y);       
        pointerSprite.paint(Renderer.getGraphics());
    }
    
     private static void drawBackground(int i) {
        Graphics graphics = Renderer.getGraphics();

        graphics.setColor(165, 165, 165);
        for (; i < 212; i++) {
            graphics.drawLine(218, i, 226, i);
        }
    }

    /**
     * Raises the pointer by powerOffset over 1500 ms. For example, with baseY 150, 750 ms gives y
     * 10 and pointerY 160. Once stopTime is set the result stays fixed, and it never goes above
     * 97.
     */
    private int getPointerY() {
        float t = ((stopTime != -1 ? stopTime : System.currentTimeMillis()) - strikeTime) / 1500f;
        int y = MathUtil.round(powerOffset * t);
        pointerY = baseY + powerOffset - y;
        
        if (pointerY < 75 + 22) pointerY = 75 + 22;

        return pointerY;
    }

    private void drawFill(int y) {
        Graphics g = Renderer.getGraphics();

        g.setColor(230, 230, 230);
        // Only rows above the meter sprite's bottom edge are drawn.
        for (; y < baseY + powerOffset; y++) {
            if (y < meterSprite.getY() + meterSprite.getHeight() - 1)
            {                        
                g.drawLine(209 + 9, y, 209 + 9 + 8, y);           
            }
        }
    }
    
    private void drawMarker(int y) {
        Renderer.getGraphics();
        pointerSprite.setTransform(Sprite.TRANS_MIRROR);
         pointerSprite.setPosition(209 + 8 + meterSprite.getWidth() - 2, y);
        if (y >= meterSprite.getY() + meterSprite.getHeight() - 1) {
            return;
        }
        pointerSprite.paint(Renderer.getGraphics());
    }
    
   final void reset() {
        powerText = null;
        meterPosition = 0;
        lastTimeMillis = System.currentTimeMillis();
        swinging = true;
        stopTime = -1;
        strikeTime = -1;
        speed = 0.02f;
    }

    /**
     * Maps elapsed time to -1..1: 1500 ms gives 0, 1300 ms gives 0.5, 1100 ms or less gives 1, and
     * 1900 ms or more gives -1.
     */
    private void computeTiming() {
        timing = (1500f - (stopTime - strikeTime)) / 400f;
        timing = MathUtil.clamp(timing, -1, 1);
    }
}
