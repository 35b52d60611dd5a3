/*
 * Base for screens that track a numeric state. enter records the state id, zeroes the entry
 * counter and stamps the start time that getElapsedTime measures from. isFirstEntry is true only
 * after exactly one countEntry. State 18 is the only state that makes isActive false.
 */
package unnamed;

import java.util.Stack;

public abstract class GameScreen {
	public int stateId;
	private int enterCount;
	private long startTime;
	/**
	 * Created lazily on the first call to pushState.
	 */
	private Stack history;

	public void enter(int newStateId) {
		stateId = newStateId;
		enterCount = 0;
		startTime = System.currentTimeMillis();
	}

	public final int getStateId() {
		return stateId;
	}

	public final long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	public final void countEntry() {
		enterCount++;
	}

	public final boolean isFirstEntry() {
		if (enterCount == 1)
			return true;
		return false;
	}

	public final void pushState() {
		if (history == null)
			history = new Stack();
		history.push(new ViewMatrix((byte) 0));
	}

	public final boolean isActive() {
		if (stateId != 18)
			return true;
		return false;
	}

	public final boolean isState(int state) {
		if (stateId == state)
			return true;
		return false;
	}
}
