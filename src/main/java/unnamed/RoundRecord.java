/*
 * Holds a frame array with a hit index, a sound name with the index it belongs to, and a duration.
 * reset stamps the start time and clears the finished and sound-played flags, so the same record
 * can run again.
 */
package unnamed;

public final class RoundRecord
{
    public int[] frames;
    int hitIndex;
    public int index;
    public boolean finished;
    long startTime;
    long duration;
    String sound;
    int soundIndex;
    boolean soundPlayed;

    RoundRecord(int[] frames, int hitIndex, int soundIndex, String sound, long duration)
    {
        this.frames = frames;
        this.hitIndex = hitIndex;
        this.duration = duration;
        this.soundIndex = soundIndex;
        this.sound = sound;
        this.soundPlayed = false;
    }

    final void reset()
    {
        this.startTime = System.currentTimeMillis();
        this.finished = false;
        this.soundPlayed = false;
    }
}
