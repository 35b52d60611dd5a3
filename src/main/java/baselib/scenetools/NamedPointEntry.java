/*
 * Reads a point entry from the scene stream as a name, a label, a position and an offset vector,
 * in that order.
 */
package baselib.scenetools;

import baselib.vecmath.Tuple3;

import java.io.DataInputStream;
import java.io.IOException;

public class NamedPointEntry extends SceneEntry
{

	private Tuple3 offset;

	private String label;

	NamedPointEntry(DataInputStream dataIn) throws IOException
	{
		readFields(dataIn);
	}

	protected void readFields(DataInputStream dataIn) throws IOException
	{
		this.name = dataIn.readUTF();
		this.label = dataIn.readUTF();
		readPosition(dataIn);
		this.offset = readVector(dataIn);

	}
}
