/*
 * Holds one player's name, total score and 18 slot pairs of relative score and score. reset clears
 * a record, copyFrom copies one, and writeTo/readFrom store it in a fixed binary layout.
 */
package quareza.menu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProgressRecord {
	
	public String name;
	
    public int score;
    
    public int[] relativeScores = new int[18];
    
    public int[] scoreValues = new int[18];
    
    /**
     * Clears both arrays in place and keeps the same array objects.
     */
    void reset( String name) {
    	this.name = name;	
    	this.score = 0;
    	for( int i = 0; i < 18; i++) {
    		relativeScores[i] = 0;
    		scoreValues[i] = 0;
    	}
    }
    
    /**
     * Copies array contents element by element, so the two records never share arrays.
     */
    void copyFrom( ProgressRecord source) {
    	name = source.name;
    	score = source.score;
    	for( int i = 0; i < 18; i++) {
    		relativeScores[i] = source.relativeScores[i];
    		scoreValues[i] = source.scoreValues[i];
    	}    	
    }
    
    /**
     * Must read exactly the layout writeTo produces: the name, the score, then 18 interleaved pairs
     * of relative score and score.
     */
    void readFrom( DataInputStream input) throws IOException {
    	name = input.readUTF();
    	score = input.readInt();
    	for( int i = 0; i < 18; i++) {
    		relativeScores[i] = input.readInt();
    		scoreValues[i] = input.readInt();
    	}
    }
    
    /**
     * Writes a length-prefixed UTF name, then a 4-byte score, then 18 pairs of 4-byte ints, which
     * is 148 bytes after the name.
     */
    void writeTo( DataOutputStream output) throws IOException {
    	output.writeUTF( name);
    	output.writeInt( score);
    	for( int i = 0; i < 18; i++) {
    		output.writeInt( relativeScores[i]);
    		output.writeInt( scoreValues[i]);
    	}
    }
}
