/*
 * Reads one mesh from the scene stream and turns it into an M3G Mesh. The stream holds a name, a
 * position, three flags and a triangle count, then all positions, then normals and texture
 * coordinates if they are flagged. createMesh draws every triangle from its own three vertices,
 * with no sharing, and scales the stored shorts by 0.01.
 */
package baselib.scenetools;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public class MeshEntry extends SceneEntry
{
	private boolean hasNormals;

	private boolean hasTexCoords;

	private boolean hasAux;

	private int triangleCount;

	private short[] positions;

	private short[] texCoords;

	private short[] normals;

	MeshEntry(DataInputStream dataIn) throws IOException
	{
		readFields(dataIn);
	}

	protected void readFields(DataInputStream dataIn) throws IOException
	{
		this.name = dataIn.readUTF();
		readPosition(dataIn);
		hasNormals = dataIn.readBoolean();
		hasTexCoords = dataIn.readBoolean();
		hasAux = dataIn.readBoolean();
		// Read as a signed short, so the count must stay within 0..32767.
		triangleCount = dataIn.readShort();
		// Each counted triangle is three vertices of three components, e.g. triangleCount 4 gives
		// 36 position shorts and 12 vertices.
		positions = new short[triangleCount * 3 * 3];
		normals = hasNormals ? new short[triangleCount * 3 * 3] : null;
		texCoords = hasTexCoords ? new short[triangleCount * 2 * 3] : null;

		for (int i = 0; i < triangleCount * 3 * 3; i++)
		{
			positions[i] = dataIn.readShort();
		}

		// Sections must come in this order, positions then normals then texture coordinates,
		// matching the flags read above.
		if (hasNormals)
		{
			for (int i = 0; i < triangleCount * 3 * 3; i++)
			{
				normals[i] = dataIn.readShort();
			}
		}

		if (hasTexCoords)
		{
			for (int i = 0; i < triangleCount * 2 * 3; i++)
			{
				texCoords[i] = dataIn.readShort();
			}
		}
	}

	public Mesh createMesh(Appearance app)
	{
		float vertexScaleBias = 0.01f;
		// Each VertexArray uses 2-byte components, so the short arrays load directly: three shorts
		// per position and normal, two per texture coordinate.
		VertexArray positionArray = new VertexArray(positions.length / 3, 3, 2);
		positionArray.set(0, positions.length / 3, positions);
		VertexArray normalArray = null;
		VertexArray texCoordArray = null;

		if (hasTexCoords)
		{
			texCoordArray = new VertexArray(texCoords.length / 2, 2, 2);
			texCoordArray.set(0, texCoords.length / 2, texCoords);
		}

		if (hasNormals)
		{
			normalArray = new VertexArray(normals.length / 3, 3, 2);
			normalArray.set(0, normals.length / 3, normals);
		}

		VertexBuffer vb = new VertexBuffer();
		// With a null bias only the scale applies, e.g. a stored 250 becomes 2.5, matching the
		// hundredths used for entry vectors.
		vb.setPositions(positionArray, vertexScaleBias, null);
		vb.setTexCoords(0, texCoordArray, vertexScaleBias, null);
		// Texture coordinates and normals stay null when the stream has none.
		vb.setNormals(normalArray);

		int[] indices = new int[positions.length / 3];
		// Four triangles give indices 0..11 and four strips of length 3, so each strip is exactly
		// one triangle.
		int[] stripLengths = new int[indices.length / 3];

		for (int i = 0; i < indices.length; i++)
		{
			indices[i] = i;
		}

		for (int i = 0; i < stripLengths.length; i++)
		{
			stripLengths[i] = 3;
		}

		TriangleStripArray triangles = new TriangleStripArray(indices,
				stripLengths);
		return new Mesh(vb, triangles, app);
	}

}
