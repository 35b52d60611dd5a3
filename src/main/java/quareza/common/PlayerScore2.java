package quareza.common;

/**
 * Snapshot of a player's scores.
 *
 *
 * Rendering/control writes:
 * - selectedHole
 */
public final class PlayerScore2 {
	private int[] holeScores;
	private int[] holePars;
	private String playerName;
	private int position;
	/**
	 * Stays -1 until setSelectedHole is called.
	 */
	private int selectedHole = -1;

	PlayerScore2(PlayerScore score, int idInTournament, int totalStrokes) {
		holeScores = new int[18];
		holePars = new int[18];

		playerName = score.getName();

		// The arrays are copied, so later changes to the source PlayerScore do not change this
		// snapshot. Both source arrays need at least 18 entries.
		System.arraycopy(score.getStrokeArray(), 0, holeScores, 0, holeScores.length);
		System.arraycopy(score.getHoleDiffs(), 0, holePars, 0, holePars.length);

		position = idInTournament;
	}

	/**
	 * Holes are numbered 1 to 18.
	 */
	public final int getHoleScore(int hole) {
		return holeScores[hole - 1];
	}

	public final int getHolePar(int hole) {
		return holePars[hole - 1];
	}

	public final int getPosition() {
		return position;
	}

	public final String getPlayerName() {
		return playerName;
	}

	/**
	 * This total is summed from the copied strokes. The constructor's totalStrokes argument plays
	 * no part in it.
	 */
	public final int getTotalScore() {
		int result = 0;

		for (int i = 0; i < 18; i++) {
			result += holeScores[i];
		}

		return result;
	}

	public final void setSelectedHole(int hole) {
		selectedHole = hole;
	}

	public final int getSelectedHole() {
		return selectedHole;
	}
}
