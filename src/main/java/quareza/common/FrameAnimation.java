/*
 * Plays a fixed list of frame values against the wall clock. start() stamps the start time and
 * clears both one-shot flags. Each getFrame() call then maps elapsed time to an index, clamps it
 * to the last frame, sets the trigger flag and fires the sound once. isTriggered and isAtEnd only
 * report what the latest getFrame call left behind.
 */
package quareza.common;

class FrameAnimation {
    private int[] frames;
    private int triggerFrame;
    private int currentFrame;
    private boolean triggered;
    private long startTime;
    private long durationMs;
    private String soundName;
    private int soundFrame;
    private boolean soundPlayed;

    FrameAnimation(int[] frames, int triggerFrame,
            int soundFrame, String soundName, long durationMs) {
        this.frames = frames;
        this.triggerFrame = triggerFrame;
        this.durationMs = durationMs;
        this.soundFrame = soundFrame;
        this.soundName = soundName;

        soundPlayed = false;
    }

    void start() {
        startTime = System.currentTimeMillis();
        triggered = false;
        soundPlayed = false;
    }

    int getFrame() {
        long time = System.currentTimeMillis();
        int frameCount = frames.length;

        // The scale is triggerFrame, not the frame count, so the trigger frame is reached exactly
        // at durationMs: with 1000 ms and triggerFrame 4, 500 ms gives frame 2 and 1000 ms gives
        // frame 4.
        currentFrame = (int) (((float) (time - startTime)
                / durationMs) * triggerFrame);
        currentFrame = currentFrame >= frameCount ? frameCount - 1 : currentFrame;

        if (currentFrame >= triggerFrame && !triggered) {
            triggered = true;
        }

        if (currentFrame >= soundFrame && !soundPlayed) {
            SoundManager.play(soundName);

            soundPlayed = true;
        }

        return frames[currentFrame];
    }

    boolean isTriggered() {
        return triggered;
    }

    boolean isAtEnd() {
        return currentFrame == frames.length - 1;
    }
}
