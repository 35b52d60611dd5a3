/*
 * Maps wall-clock time since the last restart onto an array of frame values, holding at the final
 * entry, and plays a named sound once when playback reaches a chosen index. Callers call restart
 * to set the start time and clear the one-shot flags, then poll currentFrame; isFinished reports
 * on the index stored by the latest poll.
 */
package unnamed;

public final class FrameSequencer {
    private boolean soundPlayed;
    private long duration;
    private long startTime;
    private int currentIndex;
    private int soundFrame;
    public boolean thresholdReached;
    private int playbackSpeed;
    private int[] frames;
    private String soundName;

    public FrameSequencer(int[] frameArray, int playbackSpeed, int soundFrame, String soundKey, long duration) {
        this.frames = frameArray;
        this.playbackSpeed = playbackSpeed;
        this.duration = duration;
        this.soundFrame = soundFrame;
        this.soundName = soundKey;
        this.soundPlayed = false;
    }

    public final void restart() {
        this.startTime = System.currentTimeMillis();
        this.thresholdReached = false;
        this.soundPlayed = false;
    }

    public final int currentFrame() {
        long currentTime = System.currentTimeMillis();
        int frameCount = this.frames.length;
        long elapsedTime = currentTime - this.startTime;
        
        // The index advances playbackSpeed steps per duration: with duration 1000, playbackSpeed
        // 10 and 250 ms elapsed, 0.25 * 10 gives 2.5, truncated to 2.
        this.currentIndex = (int)((float)elapsedTime / this.duration * this.playbackSpeed);
        
        if (this.currentIndex >= frameCount) {
            this.currentIndex = frameCount - 1;
        }
        
        // This is reachable only when frames has more entries than playbackSpeed.
        if (this.currentIndex >= this.playbackSpeed && !this.thresholdReached) {
            this.thresholdReached = true;
        }
        
        // The sound plays at most once per restart, on the first poll at or past soundFrame, even
        // if earlier frames were skipped.
        if (this.currentIndex >= this.soundFrame && !this.soundPlayed) {
            SoundManager.play(this.soundName);
            this.soundPlayed = true;
        }
        
        return this.frames[this.currentIndex];
    }

    public final boolean isFinished() {
        if (this.currentIndex == this.frames.length - 1) {
            return true;
        }
        return false;
    }
}
