package unnamed;

/**
 * Each stage gives an index and the next session.
 */
public interface Stage {
	int getIndex();

	GameSession getNext();

	void clear();

	void update();
}
