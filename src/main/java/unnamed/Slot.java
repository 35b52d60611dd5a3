package unnamed;

final class Slot
{
	int		state;				// state id
	int		frames;				// frame count to restore
	long	timestamp;

	/**
	 * frames is given the state id as well; stateMachine is not stored.
	 */
	Slot(StateMachine stateMachine, int state, long timestamp)
	{
		this.state = state;
		this.frames = state;
		this.timestamp = timestamp;
	}
}
