/*
 * Background thread that turns a still, held touch into repeated turnTowards calls. GolfCanvas
 * calls press and then notify under this object's monitor, which wakes the wait in run. While
 * pressed, every 150 ms the thread checks that the press is older than 150 ms and that the canvas
 * drag direction is 0. It then marks the touch consumed and, in scene state 1, turns toward the
 * touch point. release clears pressed and reports whether the hold ever fired.
 */
package unnamed;

final class PointerHoldThread extends Thread
{
    private float touchPower;
    private long touchPressTime;
    private boolean pressed;
    private boolean touchConsumed;
    private boolean alive;
    private int touchX;
    private int touchY;
    /**
     * 0 until the first turnTowards result in a hold. A later different result ends the hold; for
     * example 1 followed by -1 sets pressed to false.
     */
    private int touchRepeatState;
    private final GolfCanvas canvas;

    PointerHoldThread(GolfCanvas canvas)
    {
        this.pressed = false;
        this.touchConsumed = false;
        this.alive = true;
        this.canvas = canvas;
    }

    public final void setTarget(int x, int y)
    {
        this.touchX = x;
        this.touchY = y;
        // Each new target restarts the direction record, so dragging does not stop the hold.
        this.touchRepeatState = 0;
    }

    public final synchronized void press(int x, int y)
    {
        setTarget(x, y);

        // Fixed power, the same 0.5 a short tap uses in GolfCanvas.
        this.touchPower = 0.5f;
        this.touchPressTime = System.currentTimeMillis();
        this.pressed = true;
        this.touchConsumed = false;
    }

    public final synchronized boolean release()
    {
        this.pressed = false;
        return touchConsumed;
    }

    public final void run()
    {
        while (alive)
        {
            try
            {
                synchronized (this)
                {
                    // Blocks until GolfCanvas notifies on a press; wait needs this object's
                    // monitor, hence the synchronized block.
                    this.wait();
                }
            }
            catch (InterruptedException e)
            {
                // Do nothing
            }

            while (pressed)
            {
                try
                {
                    // sleep is static, so this pauses the current thread, which is this one while
                    // run executes.
                    this.sleep(150);
                }
                catch (InterruptedException e)
                {
                    // Do nothing
                }

                if (pressed)
                {
                    if (System.currentTimeMillis() - touchPressTime > 150 &&
                            GolfCanvas.getDragDirection() == 0)
                    {
                        touchConsumed = true;

                        // Keep turning while held, stop when the direction changes
                        if ((canvas.scene != null) &&
                                ((GameScreen) canvas.scene).stateId == 1)
                        {
                            final int ret = canvas.scene.turnTowards(
                                                touchX, touchY, touchPower
                                            );
                            if (touchRepeatState == 0)
                            {
                                touchRepeatState = ret;
                            }
                            else if (touchRepeatState != ret)
                            {
                                // Ends the inner loop, and the thread returns to waiting for the
                                // next press.
                                pressed = false;
                            }
                        }
                    }
                }
            }
        }
    }
}
