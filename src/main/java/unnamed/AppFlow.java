/*
 * Declares goBack and saveGameState plus a recordScores step that maps an input Vector to an output Vector.
 */
package unnamed;

import java.util.Vector;

/**
 * Application flow interface providing goBack/saveGameState/recordScores.
 */
public interface AppFlow {
	void goBack();
	void saveGameState();
	Vector recordScores(Vector input);
}
