/*
 * Copies a PlayerCard's name, 18 stroke counts and 18 per-hole results into its own arrays at
 * construction, together with the scoring mode and course number, so later changes to the card do
 * not change it. finalRank stays -1 until setFinalRank assigns a rank.
 */
package unnamed;

public class ScorecardSnapshot
{
    private int[] strokes;
    private int[] diffs;
    private String name;
    private int scoringMode;
    private int finalRank;
    private int courseNum;
    
    public ScorecardSnapshot(final PlayerCard card, final int scoringMode, final int courseNum) {
        this.strokes = new int[18];
        this.diffs = new int[18];
        this.finalRank = -1;
        this.name = card.getName();
        // arraycopy throws ArrayIndexOutOfBoundsException if either card array has fewer than 18
        // entries.
        System.arraycopy(card.getStrokesArray(), 0, this.strokes, 0, this.strokes.length);
        System.arraycopy(card.getScores(), 0, this.diffs, 0, this.diffs.length);
        this.scoringMode = scoringMode;
        this.courseNum = courseNum;
    }
    
    /**
     * Holes are 1-based, as in PlayerCard.
     */
    public int getStrokes(final int hole) {
        return this.strokes[hole - 1];
    }
    
    public int getDiff(final int hole) {
        return this.diffs[hole - 1];
    }
    
    public int getScoringMode() {
        return this.scoringMode;
    }
    
    public String getName() {
        return this.name;
    }
    
    /**
     * Sums all 18 holes at whatever values were copied, including holes that were never played.
     */
    public int getTotalStrokes() {
        int total = 0;
        for (int i = 0; i < 18; ++i) {
            total += this.strokes[i];
        }
        return total;
    }
    
    public final void setFinalRank(final int rank) {
        this.finalRank = rank;
    }
    
    public final int getFinalRank() {
        return this.finalRank;
    }
}
