package unnamed;

final class Slot
{
	int		index;				// current index
	int		baseIndex;			// base index
	long	timestamp;

	/**
	 * baseIndex keeps the starting index; stateMachine is not stored.
	 */
	Slot(StateMachine stateMachine, int index, long timestamp)
	{
		this.index = index;
		this.baseIndex = index;
		this.timestamp = timestamp;
	}
}
