/*
 * Tracks a screen's integer state, a per-state counter and the time the state began, plus a stack
 * for nesting states. start resets the counter and clock, increment makes isFirst true on exactly
 * the first pass, and save and restore push and pop the state and start time.
 */
package unnamed;

import java.util.Stack;

public abstract class BaseScreen {
	public int state;
	private int count;
	private long startTime;
    private Stack savedStates;

	public void start(int _state) {
		state = _state;
		count = 0;
		startTime = System.currentTimeMillis();
	}
	
	public final long elapsedMillis() {
		return System.currentTimeMillis() - startTime;
	}

	public final void increment() {
		count++;
	}
	
	public final boolean isFirst() {
		return (count == 1);
	}

	public final void save() {        
        if (savedStates == null)
            savedStates = new Stack();
        
        savedStates.push(new SavedState(this, state, startTime));
    }

    /**
     * Needs a matching save first: before any save savedStates is null, and once every entry is
     * popped Stack.pop throws EmptyStackException.
     */
    public final void restore() {
    	SavedState saved = (SavedState) savedStates.pop();
        state = saved.state;
		count = saved.count;
        startTime = saved.startTime;
    }

	public final boolean differsFrom(int _state) {
		return state != _state;
	}
	
	public final boolean matches(int _state) {
		return state == _state;
	}
}
