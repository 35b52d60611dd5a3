/*
 * Tracks an integer value together with a tick count and a wall-clock start time; reset sets the
 * value, zeroes the ticks and restarts the clock. save and restore nest snapshots last-in
 * first-out.
 */
package baselib.misc;

import java.util.Stack;

public abstract class TimedCounter
{
	private int value;

	private int ticks;

	private long startTime;

	private Stack savedStates;

	public void reset(int value_)
	{
		value = value_;
		ticks = 0;
		startTime = System.currentTimeMillis();
	}

	public int getValue()
	{
		return value;
	}

	public long getElapsed()
	{
		return System.currentTimeMillis() - startTime;
	}

	public void tick()
	{
		ticks++;
	}

	public boolean isFirstTick()
	{
		// True only once exactly one tick has followed the last reset.
		return ticks == 1;
	}

	public void save()
	{
		if (savedStates == null)
		{
			savedStates = new Stack();
		}

		savedStates.push(new SavedState(this, value, ticks, startTime));
	}

	public void restore()
	{
		// Each restore needs an earlier unmatched save.
		SavedState state = (SavedState)savedStates.pop();
		value = state.value;
		ticks = state.ticks;
		startTime = state.startTime;
	}


	public boolean isNotValue(int value_)
	{
		return value != value_;
	}

	public boolean isValue(int value_)
	{
		return value == value_;
	}

}
