package unnamed;

/**
 * Each stage runs frame by frame and hands over its session.
 */
public interface Stage {
	int runFrame();

	GameSession getSession();

	void clear();

	void update();
}
