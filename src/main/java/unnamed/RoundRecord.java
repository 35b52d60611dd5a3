package unnamed;

public final class RoundRecord
{
    public int[] values;
    int level;
    public int score;
    public boolean finished;
    long startTime;
    long totalTime;
    String label;
    int par;
    boolean active;

    /**
     * startTime is set only by reset, not here.
     */
    RoundRecord(int[] values, int level, int par, String label, long time)
    {
        this.values = values;
        this.level = level;
        this.totalTime = time;
        this.par = par;
        this.label = label;
        this.active = false;
    }

    final void reset()
    {
        this.startTime = System.currentTimeMillis();
        this.finished = false;
        this.active = false;
    }
}
