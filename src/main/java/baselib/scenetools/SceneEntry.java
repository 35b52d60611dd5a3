/*
 * Base for scene entries: subclasses fill in name and call readPosition at their own place in the
 * stream.
 */
package baselib.scenetools;

import baselib.vecmath.Tuple3;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class SceneEntry
{
	protected String name;

	protected Tuple3 position;

	protected void readPosition(DataInputStream dataIn) throws IOException
	{
		this.position = readVector(dataIn);
	}

	protected Tuple3 readVector(DataInputStream dataIn)throws IOException
	{
		int ix = dataIn.readInt();
		int iy = dataIn.readInt();
		int iz = dataIn.readInt();
		// Vectors are stored as three ints in hundredths, e.g. 150 reads as 1.5.
		return new Tuple3((ix/100f), (iy/100f),(iz/100f));
	}
	
	
	public String getName()
	{
		return name;
	}

}
