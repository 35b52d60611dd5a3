/*
 * Tracks one player's ball and aim positions, plus per-hole strokes, par differences and scored
 * flags for 18 holes, all addressed by 1-based hole numbers. Strokes are added during play, and
 * scoreHole fixes a hole's difference from par, capped at +5. Totals and display strings sum only
 * scored holes. writeTo and readFrom serialise the whole record in one fixed order, used by
 * GameState's save and load, with positions stored as fixed-point thousandths.
 */
package quareza.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import unnamed.HoleScreen;
import unnamed.StateMachine;
import unnamed.Vec32;

public final class PlayerScore extends StateMachine implements HoleScreen.Player {
    private String name;
    /**
     * Setters copy into these objects rather than storing the caller's vector; readFrom replaces
     * them with new ones.
     */
    private Vec32 ballPosition= new Vec32();
    private Vec32 aimPosition= new Vec32();
    /**
     * Indexed by hole-1 for holes 1 to 18; hole 0 or 19 throws ArrayIndexOutOfBoundsException.
     */
    private int[] strokes= new int[18];
    private int[] holeDiffs= new int[18];
    private boolean[] holeScored= new boolean[18];
    private boolean playing;
    
    // ------------- constructors ----------------
    
    public PlayerScore(String name) {
        new Hashtable();
        this.name= name;
    }
    
    // ------------- methods ---------------
    
    public final Vec32 getBallPosition() {
        return ballPosition;
    }
    
    public final void setBallPosition(Vec32 ballPosition) {
        this.ballPosition.copyFrom(ballPosition);
    }
    
    public final void setAimPosition(Vec32 ballPosition) {
        this.aimPosition.copyFrom(ballPosition);
    }
    
    public final Vec32 getAimPosition() {
        return aimPosition;
    }
    
    /**
     * Both snap methods copy values, so ball and aim stay separate objects.
     */
    public final void snapBallToAim() {
        ballPosition.copyFrom(aimPosition);
    }
    
    public final void snapAimToBall() {
        aimPosition.copyFrom(this.ballPosition);
    }
    
    public final void enterState(int state) {
        super.enterState(state);
    }
    
    public final void addStroke(int hole) {
        strokes[hole - 1]++;
    }
    
    /**
     * Example: 9 strokes on a par 3 gives +6, stored as +5; 2 strokes gives -1.
     */
    public final void scoreHole(int hole, int par) {
        holeScored[hole - 1]= true;
        holeDiffs[hole - 1]= getStrokesOnHole(hole) - par;
        
        if(holeDiffs[hole - 1] > 5)
            holeDiffs[hole - 1]= 5;
    }
    
    public final boolean isHoleScored(int hole) {
        return holeScored[hole - 1];
    }
    
    public final int getStrokesOnHole(int hole) {
        return strokes[hole - 1];
    }
    
    public final int getHoleDiff(int hole) {
        return holeDiffs[hole - 1];
    }
    
    public final String getName() {
        return name;
    }
    
    /**
     * Layout: UTF name, ball and aim as three longs each, then for each of the 18 holes its
     * strokes, diff and scored flag; readFrom must read the same sequence.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        writeVector(ballPosition, out);
        writeVector(aimPosition, out);
        
        for(int i= 0; i < strokes.length; i++) {
            out.writeInt(strokes[i]);
            out.writeInt(holeDiffs[i]);
            out.writeBoolean(holeScored[i]);
        }
    }
    
    public final void readFrom(DataInputStream in) throws IOException {
        name= in.readUTF();
        ballPosition= readVector(in);
        aimPosition= readVector(in);
        
        for(int i= 0; i < strokes.length; i++) {
            strokes[i]= in.readInt();
            holeDiffs[i]= in.readInt();
            holeScored[i]= in.readBoolean();
        }
    }
    
    private static void writeVector(Vec32 v, DataOutputStream out)
    throws IOException {
        // Scaled by 1000 and truncated toward zero: 1.2345 is stored as 1234 and reads back as
        // 1.234.
        out.writeLong((long) (v.x * 1000));
        out.writeLong((long) (v.y * 1000));
        out.writeLong((long) (v.z * 1000));
    }
    
    private static Vec32 readVector(DataInputStream input) throws IOException {
        Vec32 v= new Vec32();
        v.x= input.readLong() / 1000f;
        v.y= input.readLong() / 1000f;
        v.z= input.readLong() / 1000f;
        
        return v;
    }
    
    public final int countScoredHoles() {
        int scored= 0;
        
        for(int i= 0; i < holeScored.length; i++) {
            if(holeScored[i])
                scored++;
        }
        
        return scored;
    }
    
    /**
     * This method and getStrokeArray return the live arrays, so changes made by callers alter this
     * player's scores.
     */
    final int[] getHoleDiffs() {
        return holeDiffs;
    }
    
    final int[] getStrokeArray() {
        return strokes;
    }
    
    /**
     * Counts strokes on every hole, scored or not.
     */
    public final int getTotalStrokes() {
        int total= 0;
        
        for(int hole= 0; hole < 18; hole++)
            total += strokes[hole];
        return total;
    }
    
    /**
     * True once strokes exceed par by more than 4, for example 9 strokes on a par 4.
     */
    public final boolean isOverLimit(int currentHole, int par) {
        int strokes= getStrokesOnHole(currentHole);
        
        if(strokes > par + 4)
            return true;
        else
            return false;
    }
    
    /**
     * Unscored holes show "-". Scored holes show the signed diff with "E" for zero: 2 gives "+2"
     * and -1 stays "-1".
     */
    public final String formatHoleDiff(int hole) {
        int score= getHoleDiff(hole);
        
        String add;
        
        if(isHoleScored(hole))
            add= "" + score;
        else
            add= "-";
        
        if(score > 0)
            add= "+" + add;
        
        if(add.equals("0"))
            add= "E";
        
        return add;
    }
    
    /**
     * Same sum as getTotalDiff, formatted the same way: 0 gives "E" and 3 gives "+3".
     */
    public final String formatTotalDiff() {
        int total= 0;
        
        for(int i= 0; i < holeDiffs.length; i++) {
            if(holeScored[i]) {
                total += holeDiffs[i];
            }
        }
        
        String add= "" + total;
        
        if(total > 0)
            add= "+" + add;
        
        if(add.equals("0"))
            add= "E";
        
        return add;
    }
    
    public final int getTotalDiff() {
        int total= 0;
        
        for(int i= 0; i < holeDiffs.length; i++) {
            if(holeScored[i])
                total += holeDiffs[i];
        }
        
        return total;
    }
    
    /**
     * GameState.placeBalls clears this for every player.
     */
    public final void setPlaying(boolean b) {
        this.playing= b;
    }
    
    public final boolean isPlaying() {
        return playing;
    }
}
