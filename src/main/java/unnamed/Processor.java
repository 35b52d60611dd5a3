package unnamed;

import java.util.Vector;

/**
 * The menu as a round sees it: goBack returns to the menus, stop saves the game state, and
 * recordScores maps the finished cards to their ranks.
 */
public interface Processor
{
	void goBack();
	void stop();
	Vector recordScores(Vector input);
}
