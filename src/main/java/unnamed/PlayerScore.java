/*
 * Snapshot of one player's 18 stroke and score entries, copied from a CourseData together with the
 * name, score mode and course number. rank starts at -1. getTotalStrokes adds up the 18 copied
 * strokes.
 */
package unnamed;

public final class PlayerScore
{
    public int[] strokes;
    public int[] scores;
    public String name;
    public int scoreMode;
    public int rank;
    public int courseNum;

    /**
     * Copies exactly 18 entries from the player's arrays, so those need at least 18 each.
     */
    PlayerScore(CourseData player, int scoreMode, int courseNum)
    {
        this.strokes = new int[18];
        this.scores = new int[18];
        // -1 means no rank yet.
        this.rank = -1;
        this.name = player.name;

        System.arraycopy(player.strokes, 0, this.strokes, 0, strokes.length);
        System.arraycopy(player.scores, 0, this.scores, 0, scores.length);

        this.scoreMode = scoreMode;
        this.courseNum = courseNum;
    }

    public final int getTotalStrokes()
    {
        int sum;

        // The chained assignment starts sum at 0 along with i.
        for (int i = sum = 0; i < 18; i++)
        {
            sum += strokes[i];
        }
        return sum;
    }
}
