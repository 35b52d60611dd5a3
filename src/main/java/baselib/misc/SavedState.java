/*
 * Snapshot of a TimedCounter's value, tick count and start time, pushed by save and read back by
 * restore.
 */
package baselib.misc;

class SavedState
{
	private final TimedCounter owner;

	int value;
	int ticks;
	long startTime;

	SavedState(TimedCounter owner_,int value_, int ticks_, long startTime_)
	{
		owner 	  = owner_;
		value     =   value_;
		ticks     =    ticks_;
		startTime = startTime_;
	}
}
