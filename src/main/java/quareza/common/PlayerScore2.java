package quareza.common;

/**
 * Snapshot of a player's scores.
 *
 *
 * Rendering/control writes:
 * - rank
 */
public final class PlayerScore2 {
	private int[] holeScores;
	private int[] holeDiffs;
	private String playerName;
	private int mode;
	/**
	 * Stays -1 until setRank is called.
	 */
	private int rank = -1;

	PlayerScore2(PlayerScore score, int mode, int courseNumber) {
		holeScores = new int[18];
		holeDiffs = new int[18];

		playerName = score.getName();

		// The arrays are copied, so later changes to the source PlayerScore do not change this
		// snapshot. Both source arrays need at least 18 entries.
		System.arraycopy(score.getStrokeArray(), 0, holeScores, 0, holeScores.length);
		System.arraycopy(score.getHoleDiffs(), 0, holeDiffs, 0, holeDiffs.length);

		this.mode = mode;
	}

	/**
	 * Holes are numbered 1 to 18.
	 */
	public final int getHoleScore(int hole) {
		return holeScores[hole - 1];
	}

	public final int getHoleDiff(int hole) {
		return holeDiffs[hole - 1];
	}

	public final int getMode() {
		return mode;
	}

	public final String getPlayerName() {
		return playerName;
	}

	/**
	 * This total is summed from the copied strokes. The constructor's courseNumber argument plays
	 * no part in it.
	 */
	public final int getTotalScore() {
		int result = 0;

		for (int i = 0; i < 18; i++) {
			result += holeScores[i];
		}

		return result;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	public final int getRank() {
		return rank;
	}
}
