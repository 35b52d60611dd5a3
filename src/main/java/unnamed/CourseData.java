/*
 * Keeps one player's course state: ball and aim positions, per-hole strokes, scores against par
 * and played flags for 18 holes, plus two swing records looked up by name. Entering state 2 or 3
 * selects and resets a record into currentSwing, and getCurrentSwingValue reads from it, so enter
 * must run before the value is polled. Hole methods take 1-based numbers and index the arrays at n
 * - 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class CourseData extends GameScreen {

        public Vector3 ballPosition = new Vector3();
        public Vector3 aimPosition = new Vector3();      
        int[] strokes = new int[18];
        public int[] scores = new int[18];
        public boolean[] played = new boolean[18];
        private Hashtable swingsByName;       
        /**
         * Set only by enter, so it is null until state 2 or 3 has been entered.
         */
        public RoundRecord currentSwing;   
        public String name;   

    public CourseData(String courseName) {       
        swingsByName = new Hashtable();
        name = courseName;

        int[] fullSwingValues = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        RoundRecord fullSwing = new RoundRecord(fullSwingValues, 9, 3, "swinghit", 1500L);        
        swingsByName.put("fullswing", fullSwing);
        
        int[] puttValues = { 0, 1, 0 };
        RoundRecord putt = new RoundRecord(puttValues, 1, 0, "putt", 100L);
        swingsByName.put("putt", putt);
    }

    public final Vector3 getBallPosition() {
        return ballPosition;
    }
    public final void setBallPosition(Vector3 pos) {
        ballPosition.copyFrom(pos);
    }
    public final void setAimPosition(Vector3 pos) {
        aimPosition.copyFrom(pos);
    }
    public final Vector3 getAimPosition() {
        return aimPosition;
    }   
    
    /**
     * Maps time since startTime to an index: index = elapsed / duration * hitIndex, clamped to the
     * last index of frames. For example, with duration 1500 and hitIndex 9, 750 ms gives 4.5,
     * truncated to 4, and 3000 ms gives 18, clamped to length - 1. The soundPlayed flag makes the sound
     * play only while it is still false. Other states return 0 without touching the record.
     */
    public final int getCurrentSwingValue() {
        int value = 0;
        switch (stateId) {
            case 2:
            case 3:
                RoundRecord swing = currentSwing;
                long elapsedTime = System.currentTimeMillis() - swing.startTime;
                int frameCount = swing.frames.length;
                swing.index = (int) ((float) elapsedTime / swing.duration * swing.hitIndex);
                if (swing.index >= frameCount) {
                    swing.index = frameCount - 1;
                }
                if (swing.index >= swing.hitIndex && !swing.finished) {
        swing.finished = true;
                }
                if (swing.index >= swing.soundIndex && !swing.soundPlayed) {
                    SoundPlayer.playSound(swing.sound);
        swing.soundPlayed = true;
                }
                value = swing.frames[swing.index];
                break;
         }
        return value;
    }
    public final void setBallToAim() {
        ballPosition.copyFrom(aimPosition);
    }
    public final void setAimToBall() {
        aimPosition.copyFrom(ballPosition);
    }
      
    /**
     * super.enter runs first so stateId is updated before the record is picked. States other than
     * 2 and 3 leave currentSwing as it was.
     */
    public final void enter(int state) {
       
        super.enter(state);

        switch (state) {
            case 3:
                currentSwing = (RoundRecord) swingsByName.get("putt");
                currentSwing.reset();
                break;

            case 2:
                currentSwing = (RoundRecord) swingsByName.get("fullswing");
                currentSwing.reset();
                break;
        	
        }
    }
    /**
     * Hole 0 or a hole above 18 throws ArrayIndexOutOfBoundsException.
     */
    public final void addStroke(int n) {
        strokes[n - 1]++;
    }

    /**
     * Stores strokes minus par, capped at +5 with no lower cap. For example, 9 strokes on a par 3
     * gives 6, which is stored as 5.
     */
    public final void recordScore(int holeNum, int holePar) {
        played[holeNum - 1] = true;
        scores[holeNum - 1] = getStrokes(holeNum) - holePar;
        if (scores[holeNum - 1] > 5) {
           scores[holeNum - 1] = 5;
        }
    }
    public final boolean isPlayed(int n) {
        return played[n - 1];
    }
    public final int getStrokes(int n) {
        return strokes[n - 1];
    }
    public final int getScore(int n) {
        return scores[n - 1];
    }

    public final String getName() {
        return name;
    }

    /**
     * Reads the name, two vectors and 18 stroke, score and played triples in that order. It
     * assigns new Vector3 objects, so references earlier returned by getBallPosition keep the old
     * values.
     */
    public final void load(DataInputStream dis) throws IOException {
        name = dis.readUTF();
        ballPosition = readVector(dis);
        aimPosition =  readVector(dis);       
        for(int i=0; i< strokes.length; i++) {
        	strokes[i] = dis.readInt();
        	scores[i]  = dis.readInt();
        	played[i]  = dis.readBoolean();
        }
    }
    
    /**
     * Writes each component as a long in thousandths, truncated toward zero: 1.2345 is stored as
     * 1234 and read back as 1.234.
     */
    static void saveVector(Vector3 v, DataOutputStream dos) throws IOException
    {
       dos.writeLong((long)(v.x * 1000f)); 
       dos.writeLong((long)(v.y * 1000f));
       dos.writeLong((long)(v.z * 1000f));
      
    }
 
    private static Vector3 readVector(DataInputStream dis) throws IOException
    {
    	 Vector3 v = new Vector3();
         v.x = ((float)dis.readLong())/ 1000;
         v.y = ((float)dis.readLong())/ 1000;
         v.z = ((float)dis.readLong())/ 1000;  
         return v;
    }
    
    
     
    public final int countPlayed()
    {
    	int num = 0;
    	for(int i=0; i< played.length; i++)
    	   if(played[i]) num++;
    		
    	 return num;
    }
   
    public final int getTotalStrokes()
    {
    	int total = 0;
    	
    	for(int i=0; i<strokes.length; i++)
    	{
    		total+= strokes[i];
    	}
    	return total;
    }
    /**
     * True when strokes exceed par by more than four, e.g. 9 strokes on a par 4.
     */
    public final boolean isWayOver(int holeNum, int holePar)
    {
       if ( getStrokes(holeNum) > (holePar +  4) )
    	   return true;   
    	
    	return false;
    }
        
    /**
     * Unplayed holes show "-". A positive score gets "+" and exactly 0 becomes "E", so 2 shows
     * "+2" and -1 shows "-1".
     */
    public final String formatScore(int holeNum)
    {
    	 int score =  getScore(holeNum);
    	 String scoreText = isPlayed(holeNum) ? score + "" : "-";
    	 if(score > 0) scoreText =  "+" + scoreText;
    	 if(scoreText.equals("0")) scoreText = "E";
    	 return scoreText;
    }
    
     /**
      * Sums only played holes, then applies the same "+" and "E" rules as formatScore.
      */
     public final String getTotalScoreText()
     {
    	   int totalScore = 0;
    	 	for(int i=0; i< scores.length; i++) 	   
    	         if(played[i]) totalScore +=  scores[i];
    	 	
    	 	String totalScoreText = totalScore + "";    	 	    	
    	 	if(totalScore > 0)  totalScoreText = "+" +    totalScoreText ;
       	    if(totalScoreText.equals("0")) 
       	    	totalScoreText = "E";       	  
       	   return totalScoreText;	 	
     }
    
    
 
}
