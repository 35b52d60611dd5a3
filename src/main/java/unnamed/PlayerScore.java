package unnamed;

public final class PlayerScore
{
    public int[] strokes;
    public int[] parPerHole;
    public String name;
    public int playerIndex;
    public int currentHole;
    public int colorIndex;

    /**
     * Copies exactly 18 entries from the course arrays, so those need at least 18 each.
     */
    PlayerScore(CourseData course, int charIdx, int colIdx)
    {
        this.strokes = new int[18];
        this.parPerHole = new int[18];
        // -1 means no hole started yet.
        this.currentHole = -1;
        this.name = course.name;

        System.arraycopy(course.strokes, 0, this.strokes, 0, strokes.length);
        System.arraycopy(course.scores, 0, this.parPerHole, 0, parPerHole.length);

        this.playerIndex = charIdx;
        this.colorIndex = colIdx;
    }

    /**
     * Adds all 18 holes, including the preset strokes for holes not yet played.
     */
    public final int getTotalStrokes()
    {
        int sum;

        for (int i = sum = 0; i < 18; i++)
        {
            sum += strokes[i];
        }
        return sum;
    }
}
