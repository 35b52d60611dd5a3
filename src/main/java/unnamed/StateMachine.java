/*
 * Base for objects driven by an integer state id. enterState stores the id and start time and
 * zeroes a frame counter, which advanceFrame raises once per frame. pushState saves the current
 * state on a stack created on first use, and popState restores the state id, frame count and start
 * time from the most recently pushed entry. popState therefore needs a matching earlier pushState.
 */
package unnamed;

import java.util.Stack;

public abstract class StateMachine
{

    private int   state;

    private int   frames;

    private long  stateStartTime;

    private Stack history;

    public void enterState(int id)
    {
        this.state = id;
        this.frames = 0;
        this.stateStartTime = System.currentTimeMillis();
    }

    public final int getState()
    {
        return this.state;
    }

    /**
     * Measured from enterState or from the start time restored by popState, so a restored state
     * keeps its original age.
     */
    public final long getElapsedTime()
    {
        return System.currentTimeMillis() - this.stateStartTime;
    }

    public final void advanceFrame()
    {
        ++this.frames;
    }

    public final boolean isFirstFrame()
    {
        // frames is 0 right after enterState, so this is true only after exactly one advanceFrame
        // call; a check made before advancing sees false.
        if (this.frames == 1)
        {
            return true;
        }
        return false;
    }

    public final void pushState()
    {
        if (this.history == null)
        {
            this.history = new Stack();
        }
        this.history.push(new Slot(this, this.state, this.stateStartTime));
    }

    public final void popState()
    {
        final Slot frame = (Slot) this.history.pop();
        this.state = frame.state;
        this.frames = frame.frames;
        this.stateStartTime = frame.timestamp;
    }

    public final boolean isNotTerminalState(int stateId)
    {
        if (this.state != 18)
        {
            return true;
        }
        return false;
    }

    public final boolean isInState(int stateId)
    {
        if (this.state == stateId)
        {
            return true;
        }
        return false;
    }

    public final void resetFrames()
    {
        this.frames = 0;
    }

}
