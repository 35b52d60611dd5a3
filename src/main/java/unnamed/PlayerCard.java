package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Player scorecard: strokes and scores per hole, plus ball positions.
 */
public class PlayerCard extends StateMachine implements HoleScreen.Player {

    private Vec3 current = new Vec3();
    private Vec3 previous = new Vec3();

    /**
     * Holes are numbered 1 to 18 and stored at hole - 1; hole 0 or 19 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int strokes[] = new int[18];
    private int scores[] = new int[18];
    private boolean played[] = new boolean[18];
    private Hashtable extras = new Hashtable();
    private String name;
    private boolean finished;

    public PlayerCard(String name) {
        this.name = name;
    }

    public Vec3 getCurrent() {
        return current;
    }

    // copy into current
    public void setCurrent(Vec32 v) {
        // Copies the values, so the caller's vector is not kept.
        current.copyFrom(v);
    }

    // copy into previous
    public void setPrevious(Vec32 v) {
        previous.copyFrom(v);
    }

    public Vec3 getPrevious() {
        return previous;
    }

    public void revertToPrevious() {
        current.copyFrom(previous);
    }

    public void savePrevious() {
        previous.copyFrom(current);
    }

    public void setState(int state) {
        super.enterState(state);
    }

    // update these as the game plays
    public void addStroke(int hole) {
        // Strokes must be added before recordScore, which reads the stroke count.
        strokes[hole - 1]++;
    }

    // score is strokes minus the given value, capped at 5
    public void recordScore(int hole, int par) {
        played[hole - 1] = true;
        // E.g. 6 strokes with par 4 gives 2; 12 strokes with par 4 gives 8, capped to 5.
        scores[hole - 1] = getStrokes(hole) - par;
        if (scores[hole - 1] > 5) {
            scores[hole - 1] = 5;
        }
    }

    public boolean isPlayed(int hole) {
        return played[hole - 1];
    }

    public int getStrokes(int hole) {
        return strokes[hole - 1];
    }

    public int getScore(int hole) {
        return scores[hole - 1];
    }

    // get the name of the player
    public String getName() {
        return name;
    }

    // write to file
    public void write(DataOutputStream out) throws IOException {

        // The field order must match read(): name, current, previous, then strokes, score and
        // played per hole.
        out.writeUTF(name);
        writeVector(current, out);
        writeVector(previous, out);
        for (int i = 0; i < strokes.length; i++) {
            out.writeInt(strokes[i]);
            out.writeInt(scores[i]);
            out.writeBoolean(played[i]);
        }
    }

    // read from file
    public void read(DataInputStream in) throws IOException {

        name = in.readUTF();
        // Replaces the vector objects, so vectors obtained from getCurrent/getPrevious before reading
        // no longer match the card.
        current = readVector(in);
        previous = readVector(in);
        for (int i = 0; i < strokes.length; i++) {
            strokes[i] = in.readInt();
            scores[i] = in.readInt();
            played[i] = in.readBoolean();
        }
    }

    // write vector as fixed-point values (times 1000)
    private void writeVector(Vec3 v, DataOutputStream output) throws IOException {
        // Fixed point: 1.2345 is stored as 1234, since the cast truncates toward zero.
        output.writeLong((long) (v.x * 1000));
        output.writeLong((long) (v.y * 1000));
        output.writeLong((long) (v.z * 1000));
    }

    private Vec3 readVector(DataInputStream input) throws IOException {
        Vec3 v = new Vec3();
        // Reverses writeVector: 1234 becomes 1.234.
        v.x = input.readLong() / 1000.0f;
        v.y = input.readLong() / 1000.0f;
        v.z = input.readLong() / 1000.0f;
        return v;
    }

    // get the number of played scores
    public int countPlayed() {
        int count = 0;
        for (int i = 0; i < played.length; i++) {
            if (played[i]) {
                count++;
            }
        }
        return count;
    }

    // get arrays
    public int[] getScores() {
        // Returns the live arrays; changes to them change this card.
        return scores;
    }

    public int[] getStrokesArray() {
        return strokes;
    }

    public int getTotalStrokes() {
        int total = 0;
        for (int i = 0; i < 18; i++) {
            total += strokes[i];
        }
        return total;
    }

    public boolean isOverPar(int hole, int par) {
        return getStrokes(hole) > (par + 4);
    }

    // return score text for a hole
    public String formatDiff(int hole) {
        final int score = getScore(hole);
        // Unplayed holes show "-"; a positive score gets "+", e.g. 2 gives "+2", -1 stays "-1", 0
        // becomes "E".
        String value = isPlayed(hole) ? score + "" : "-";
        if (score > 0) {
            value = "+" + value;
        }
        if (value.equals("0")) {
            value = "E";
        }
        return value;
    }

    public int scoreColor(String text) {
        // The colour follows the sign of the formatted text, so formatDiff and getTotalDiffLabel
        // output feed straight in.
        if (text.startsWith("+")) {
            return 16711680;
        } else if (text.startsWith("-")) {
            return 65280;
        } else {
            return 16777215;
        }
    }

    public String getTotalDiffLabel() {

        // Only played holes count toward the total.
        int score = 0;
        for (int i=0;i<scores.length;i++) {
            if (played[i]) {
                score += scores[i];
            }
        }
        String value = score + "";
        if (score > 0) {
            value = "+" + value;
        }
        if (value.equals("0")) {
            value = "E";
        }
        return value;
    }
   
    public int totalScore() {

        int score = 0;
        for (int i=0;i<scores.length;i++) {
            if (played[i]) {
                score += scores[i];
            }
        }
        return score;
    }

    public void setFinished(boolean finished) {
       this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    // HoleScreen.Player: aim is previous, ball is current, playing is finished
    public Vec32 getAimPosition() {
        return getPrevious();
    }

    public Vec32 getBallPosition() {
        return getCurrent();
    }

    public void setPlaying(boolean playing) {
        setFinished(playing);
    }
}
