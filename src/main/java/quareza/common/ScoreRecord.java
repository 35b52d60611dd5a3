/*
 * Snapshots one Scorecard for score lists: its name, 18 per-hole stroke counts and relative
 * scores, plus the play type passed as mode and the course number. A leaderboard position is set
 * later.
 */
package quareza.common;

public class ScoreRecord {
    private int[] holeScores = new int[18];
    private int[] relativeScores = new int[18];
    private String name;
    private int mode;
    /**
     * Stays -1 until setPosition runs.
     */
    private int position = -1;
    private int courseNum;

    ScoreRecord(Scorecard player, int mode, int courseNum) {
        name = player.getName();

        // The arrays are copied, so later play does not change the record; each source must hold
        // at least 18 entries or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(player.getStrokeCounts(), 0,
                holeScores, 0, holeScores.length);

        System.arraycopy(player.getRelativeScores(), 0,
                relativeScores, 0, relativeScores.length);

        this.mode = mode;
        this.courseNum = courseNum;
    }

    /**
     * Holes run 1 to 18, so hole 1 reads index 0.
     */
    public int getScore(int hole) {
        return holeScores[hole - 1];
    }

    public int getRelativeScore(int hole) {
        return relativeScores[hole - 1];
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        int total = 0;

        for (int i = 0; i < 18; i++) {
            total += holeScores[i];
        }

        return total;
    }

    public final void setPosition(int index) {
        position = index;
    }

    public final int getPosition() {
        return this.position;
    }

    public int getCourseNum() {
        return courseNum;
    }
}
