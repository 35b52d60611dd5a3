/*
 * Reads a point entry from the scene stream as a name followed by two vectors, the position and
 * position2.
 */
package baselib.scenetools;

import baselib.vecmath.Tuple3;

import java.io.DataInputStream;
import java.io.IOException;

public class PointEntry extends SceneEntry
{
	Tuple3 position2;

	PointEntry(DataInputStream dataIn) throws IOException
	{
		readFields(dataIn);
	}

	protected void readFields(DataInputStream dataIn) throws IOException
	{
		this.name = dataIn.readUTF();
		readPosition(dataIn);
		this.position2 = readVector(dataIn);
	}
}
