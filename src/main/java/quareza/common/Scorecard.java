/*
 * Keeps a named scorecard for 18 holes, numbered 1 to 18: the ball position with a saved copy it
 * can be restored from, stroke counts, scores relative to par, and which holes are recorded. It
 * also holds a full-swing and a putt FrameAnimation. reset picks one of them by counter type and
 * starts it, and getResult, isActive and isActionFinished then read it. save and load carry the
 * name, both positions and the per-hole data in one fixed order.
 */
package quareza.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import baselib.misc.TimedCounter;
import baselib.vecmath.Tuple3;

public class Scorecard  extends TimedCounter {
	private Tuple3 ballPosition;

	private Tuple3 savedPosition;

	private int result;

	private int strokes[] = new int[18];

	private int relativeScores[] = new int[18];
	
	private boolean holePlayed[] = new boolean[18];
	
	private Hashtable swingActions;

	private FrameAnimation currentAction;

	private String name;
	
	private boolean paused;

	public Scorecard(String name) {
		super();
		ballPosition = new Tuple3();
		savedPosition = new Tuple3();
		swingActions = new Hashtable();
		this.name = name;

		
		int frames[] = {0,1,2,3,4,5,6,7,8,9,10,11,12};
		FrameAnimation swing = new FrameAnimation(
				frames,9,3,"swinghit",1500);
		// reset looks these actions up by the keys "fullswing" and "putt", so the keys used here
		// must stay the same as the ones there.
		swingActions.put("fullswing", swing);
		
		
		int frames2[] = {0,1,0};
		FrameAnimation putt = new FrameAnimation(
				frames2,1,0,"putt",100);
		swingActions.put("putt", putt);
	}

	public Tuple3 getBallPosition() {
		return ballPosition;
	}

	public void setBallPosition(Tuple3 ballPosition) {
		this.ballPosition.copy(ballPosition);
	}

	public void setSavedPosition(Tuple3 ballPosition) {
		this.savedPosition.copy(ballPosition);
	}

	public Tuple3 getSavedPosition() {
		return savedPosition;
	}

	public int getResult() {
		// When getValue() is 1 the result is cleared; 2 and 3 report the animation frame instead.
		switch (getValue()) {
		case 1: // inactive
			this.result = 0;
			break;
		case 2: // full swing
		case 3: // putt
			return currentAction.getFrame();
		}
		return result;
	}

	/**
	 * Counter value 1 always means inactive; any other value defers to the selected animation, and
	 * is false while none has been chosen yet.
	 */
	public boolean isActive() {
		switch (getValue()) {
		case 1:
			return false;
		default: return currentAction != null?currentAction.isTriggered():false;
		}
	}

	public void restoreBallPosition() {
		ballPosition.copy(savedPosition);
	}

	public void saveBallPosition() {
		savedPosition.copy(ballPosition);
	}

	/**
	 * The base counter is reset first; types other than 2 and 3 keep whatever animation was
	 * selected before.
	 */
	public void reset(int counterType) {
		super.reset(counterType);
		switch (counterType) {
		case 2: // full swing
			currentAction = (FrameAnimation)swingActions.get("fullswing");
			currentAction.start();
			break;
			
			
		case 3: // putt
			currentAction = (FrameAnimation)swingActions.get("putt");
			currentAction.start();
			break;
		
		}
	}

	/**
	 * Holes are 1-based, so a hole outside 1..18 throws ArrayIndexOutOfBoundsException.
	 */
	public void addStroke(int hole) {
		strokes[hole-1]++;
	}
	
	public void recordScore(int hole,int par) {
		holePlayed[hole-1] = true;
		// The score is capped only from above: 7 strokes on par 4 gives +3, 10 strokes on par 4
		// gives 6, stored as 5, and 2 strokes on par 4 stays -2.
		relativeScores[hole -1] = getStrokes(hole) - par;
		if (relativeScores[hole -1] > 5) relativeScores[hole-1] = 5;

	}

	public boolean isHolePlayed(int hole) {
		return holePlayed[hole-1];
	}
	
	public int getStrokes(int hole) {
	
		return strokes[hole-1];
	}


	public int getRelativeScore(int hole) {
		return relativeScores[hole-1];
	}
	
	public String getName() {
		return name;
	}
	
	public void save(DataOutputStream ds) throws IOException {
		ds.writeUTF(name);
		writeVector(ballPosition,ds);
		writeVector(savedPosition,ds);
		// The order of name, positions, then stroke, relative score and played flag per hole must
		// match load exactly.
		for (int i = 0; i < strokes.length; i++) {
			ds.writeInt(strokes[i]);
			ds.writeInt(relativeScores[i]);
			ds.writeBoolean(holePlayed[i]);
		}
	}
	
	public void load(DataInputStream ds) throws IOException {
		name = ds.readUTF();
		// load replaces these objects instead of copying into them, so a Tuple3 taken earlier from
		// getBallPosition no longer tracks this scorecard.
		ballPosition = readVector(ds);
		savedPosition = readVector(ds);
		for (int i = 0; i < strokes.length; i++) {
			strokes[i] = ds.readInt();
			relativeScores[i] = ds.readInt();
			holePlayed[i] = ds.readBoolean();
		}
	}
	
	/**
	 * Each coordinate is stored as thousandths, truncated toward zero, so 1.2345 is written as
	 * 1234 and read back as 1.234.
	 */
	private void writeVector(Tuple3 v, DataOutputStream ds) throws IOException{
	    ds.writeLong((long)(v.x * 1000));
	    ds.writeLong((long)(v.y * 1000));
	    ds.writeLong((long)(v.z * 1000));
	  }
	private Tuple3 readVector(DataInputStream ds) throws IOException
	  {
	    Tuple3 v = new Tuple3();
	    v.x=(ds.readLong()/1000f);
	    v.y=(ds.readLong()/1000f);
	    v.z=(ds.readLong()/1000f);
	    return v;
	  }
	
	/**
	 * This needs reset with type 2 or 3 first, since currentAction is null until then.
	 */
	public boolean isActionFinished(){
		return currentAction.isAtEnd();
	}
	
	public int countHolesPlayed() {
		int retVal=0;
		for (int i = 0; i < holePlayed.length; i++) {
			if (holePlayed[i]) retVal++;
		}
		return retVal;
	}
	
	int[] getRelativeScores() {
		return relativeScores;
	}
	
	int[] getStrokeCounts() {
		return this.strokes;
	}
	
	public int getTotalStrokes() {
		int retVal = 0;
		for (int i = 0; i < strokes.length; i++) {
			retVal += strokes[i];
		}
		return retVal;
	}
	
	/**
	 * With par 3 the limit is crossed at 8 strokes.
	 */
	public boolean exceedsLimit(int hole,int par) {
		return getStrokes(hole) > par+4;
	}

	/**
	 * A played hole at 0 becomes "E", +2 becomes "+2", and -1 keeps its own sign as "-1"; an
	 * unplayed hole shows "-".
	 */
	public String formatRelativeScore(int hole) {
		String retVal;
		int score = getRelativeScore(hole);
		if(!isHolePlayed(hole)) {
			retVal = "-";
		} else {
			retVal = ""+score;
		}
		if (score > 0) retVal = "+"+retVal;
		if(retVal.equals("0")) retVal = "E";
		return retVal;
	}
	
	public int scoreColor(String score) {
		if(score.startsWith("+")) {
			return 0xff0000;
		} else if (score.startsWith("-")) {
			return 0x00ff00;
		} else {
			return 0xffffff;
		}
	}
	
	/**
	 * Only played holes count, so a card with nothing recorded formats as "E".
	 */
	public String formatTotalScore() {
		String retVal;
		int score = 0;
		for (int i = 0; i < relativeScores.length; i++) {
			if (holePlayed[i]) score += relativeScores[i];
		}
		
		retVal = score + "";
		if (score > 0) retVal = "+"+retVal;
		if(retVal.equals("0")) retVal = "E";
		return retVal;
	}
	
	public int getTotalRelativeScore() {
		int score = 0;
		for (int i = 0; i < relativeScores.length; i++) {
			if (holePlayed[i]) score += relativeScores[i];
		}
		
		return score;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
}
