/*
 * Holds one player's state for a round: ball and target positions, strokes, scores relative to par
 * and completion flags for 18 holes, plus the swing animations. Every per-hole method takes a
 * 1-based hole number and uses index hole - 1. start selects and restarts a swing animation by
 * mode, and getShotProgress, isSwinging and isSwingComplete then read that animation. save and
 * load use the same field order, so they must change together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class Ball extends BaseScreen {
    public Vec3 ballPosition = new Vec3();
    public Vec3 targetPosition = new Vec3();
    private int shotProgress;
    /**
     * A hole number below 1 or above 18 throws ArrayIndexOutOfBoundsException in every per-hole
     * method.
     */
    public int[] strokes = new int[18];
    public int[] scores = new int[18];
    private boolean[] holeDone = new boolean[18];
    /**
     * Two swing animations keyed "fullswing" and "putt", built once and reused by start.
     */
    private Hashtable swings = new Hashtable();
    private FrameSequencer currentSwing;
    public String playerName;

    public Ball(String name) {
        this.playerName = name;
        int[] frames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        FrameSequencer sequence = new FrameSequencer(frames, 9, 3, "swinghit", 1500L);
        this.swings.put("fullswing", sequence);
        frames = new int[]{0, 1, 0};
        sequence = new FrameSequencer(frames, 1, 0, "putt", 100L);
        this.swings.put("putt", sequence);
    }

    public final void setBallPosition(Vec3 position) {
        this.ballPosition.copyFrom(position);
    }

    public final void setTargetPosition(Vec3 position) {
        this.targetPosition.copyFrom(position);
    }

    public final int getShotProgress() {
        System.currentTimeMillis();
        // State 1 resets the value to 0 and returns it; states 2 and 3 report the active swing's
        // current frame.
        switch (super.state) {
            case 1:
                this.shotProgress = 0;
                return this.shotProgress;
            case 2:
            case 3:
                return this.currentSwing.currentFrame();
            default:
                return this.shotProgress;
        }
    }

    public final boolean isSwinging() {
        switch (super.state) {
            case 1:
                return false;
            default:
                // Returns false before any swing has started.
                return this.currentSwing != null ? this.currentSwing.thresholdReached : false;
        }
    }

    public final void copyTargetToBall() {
        this.ballPosition.copyFrom(this.targetPosition);
    }

    public final void copyBallToTarget() {
        this.targetPosition.copyFrom(this.ballPosition);
    }

    public final void start(int mode) {
        super.start(mode);
        // Mode 2 plays the full swing and mode 3 the putt, each from its first frame; other modes
        // keep the previous swing.
        switch (mode) {
            case 2:
                this.currentSwing = (FrameSequencer) this.swings.get("fullswing");
                this.currentSwing.restart();
                return;
            case 3:
                this.currentSwing = (FrameSequencer) this.swings.get("putt");
                this.currentSwing.restart();
            case 1:
            default:
        }
    }

    public final void incrementStrokes(int hole) {
        this.strokes[hole - 1]++;
    }

    public final void recordScore(int hole, int par) {
        this.holeDone[hole - 1] = true;
        // The score is strokes minus par, capped at +5: 11 strokes on a par 4 gives 7, which is
        // stored as 5.
        this.scores[hole - 1] = this.getStrokes(hole) - par;
        if (this.scores[hole - 1] > 5) {
            this.scores[hole - 1] = 5;
        }
    }

    public final boolean isHoleComplete(int hole) {
        return this.holeDone[hole - 1];
    }

    public final int getStrokes(int hole) {
        return this.strokes[hole - 1];
    }

    public final int getScore(int hole) {
        return this.scores[hole - 1];
    }

    public final void save(DataOutputStream output) throws IOException {
        output.writeUTF(this.playerName);
        writeVector(this.ballPosition, output);
        writeVector(this.targetPosition, output);

        // After the name and two vectors, each of the 18 holes writes an int for strokes, an int
        // for score and a boolean flag.
        for (int i = 0; i < this.strokes.length; ++i) {
            output.writeInt(this.strokes[i]);
            output.writeInt(this.scores[i]);
            output.writeBoolean(this.holeDone[i]);
        }

    }

    public final void load(DataInputStream stream) throws IOException {
        this.playerName = stream.readUTF();
        // The positions are replaced with new objects, so references taken earlier no longer
        // follow the ball.
        this.ballPosition = readVector(stream);
        this.targetPosition = readVector(stream);

        for (int i = 0; i < this.strokes.length; ++i) {
            this.strokes[i] = stream.readInt();
            this.scores[i] = stream.readInt();
            this.holeDone[i] = stream.readBoolean();
        }

    }

    private static void writeVector(Vec3 vec, DataOutputStream output) throws IOException {
        // Coordinates are stored as thousandths truncated to long: 1.2345 is written as 1234 and
        // read back as 1.234.
        long x = (long) (1000.0F * vec.x);
        long y = (long) (1000.0F * vec.y);
        long z = (long) (1000.0F * vec.z);
        output.writeLong(x);
        output.writeLong(y);
        output.writeLong(z);
    }

    private static Vec3 readVector(DataInputStream stream) throws IOException {
        Vec3 vec = new Vec3();
        vec.x = (float) stream.readLong() / 1000.0F;
        vec.y = (float) stream.readLong() / 1000.0F;
        vec.z = (float) stream.readLong() / 1000.0F;
        return vec;
    }

    public final boolean isSwingComplete() {
        // Requires start(2) or start(3) first, because currentSwing is null until then.
        return this.currentSwing.isFinished();
    }

    public final int countCompletedHoles() {
        int count = 0;

        for (int i = 0; i < this.holeDone.length; ++i) {
            if (this.holeDone[i]) {
                ++count;
            }
        }

        return count;
    }

    public final int getTotalStrokes() {
        int total = 0;

        for (int i = 0; i < this.strokes.length; ++i) {
            // Counts strokes on every hole, finished or not.
            total += this.strokes[i];
        }

        return total;
    }

    public final boolean isScoreOverLimit(int hole, int par) {
        // True once strokes exceed par by more than 4, e.g. 9 strokes on a par 4.
        return this.getStrokes(hole) > par + 4;
    }

    public final String formatScore(int hole) {
        int score = this.getScore(hole);
        // Completed holes show a signed score, so 2 becomes "+2" and 0 becomes "E"; unfinished
        // holes with no recorded score show "-".
        String scoreString = this.isHoleComplete(hole) ? new StringBuffer().append("").append(score).toString() : "-";
        if (score > 0) {
            scoreString = new StringBuffer().append("+").append(scoreString).toString();
        }

        if (scoreString.equals("0")) {
            scoreString = "E";
        }

        return scoreString;
    }

    public static int scoreColor(String scoreString) {
        // Returns one color for over par, another for a leading "-", and a third for anything
        // else.
        if (scoreString.startsWith("+")) {
            return 16711680;
        } else {
            return scoreString.startsWith("-") ? 65280 : 16777215;
        }
    }

    public final String formatTotalScore() {
        // Only completed holes count: +1, -2 and one unfinished hole give "-1".
        int total = 0;

        for (int i = 0; i < this.scores.length; ++i) {
            if (this.holeDone[i]) {
                total += this.scores[i];
            }
        }

        String scoreString = new StringBuffer().append("").append(total).toString();
        if (total > 0) {
            scoreString = new StringBuffer().append("+").append(scoreString).toString();
        }

        if (scoreString.equals("0")) {
            scoreString = "E";
        }

        return scoreString;
    }

    public final int getTotalScore() {
        int total = 0;

        for (int i = 0; i < this.scores.length; ++i) {
            if (this.holeDone[i]) {
                total += this.scores[i];
            }
        }

        return total;
    }
}
