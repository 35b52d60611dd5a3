/*
 * Record that BaseScreen.save pushes onto its stack and restore reads back.
 */
package unnamed;

public final class SavedState {
	public int state;
	public int count;
	public long startTime;
	
	public SavedState(BaseScreen ss, int state, long startTime) {
		this.state = state;
		this.count = state;
		this.startTime = startTime;
	}
}
