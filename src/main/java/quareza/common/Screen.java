package quareza.common;

/**
 * Interface for game screens.
 */
public interface Screen {
	/**
	 * Each game screen reports its index and the GameState it selected.
	 */
	public int getIndex();

	public GameState getSelection();

	public void update();

	public void render();
}
