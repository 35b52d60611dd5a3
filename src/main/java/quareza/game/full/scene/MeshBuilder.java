/*
 * Builds small M3G quad meshes from fixed vertex tables and reuses the vertex data between calls.
 * getShapeArray keeps one position array per shape type in a static cache. getTexCoordArray lazily
 * creates one texture-coordinate array that every mesh uses. createTexturedMesh combines these
 * with a two-triangle strip and, if a path is given, a texture.
 */
package quareza.game.full.scene;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public class MeshBuilder {

	/**
	 * Scaled by 0.01 in setTexCoords, so 100 becomes 1.0. The corners (1,1), (1,0), (0,0) and
	 * (0,1) pair with the four vertices of each shape table in order.
	 */
	private static short[] quadTexCoords = { 100, 100, 100, 0, 0, 0, 0, 100 };

	/**
	 * With stripLengths {3, 3}, each strip is one triangle: 0-1-2 and 2-3-0, which together cover
	 * the four-vertex quad.
	 */
	private static int[] stripIndices = { 0, 1, 2, 2, 3, 0 };

	// Ground plane
	private static final short[] shape1Vertices = { 1, 0, 1, 1, 0, -1, -1, 0,
			-1, -1, 0, 1 };

	// Quad in the XY plane, centered on the origin
	private static final short[] shape2Vertices = { 1, 1, 0, 1, -1, 0, -1, -1,
			0, -1, 1, 0 };

	// Quad in the XY plane, standing on y = 0
	private static final short[] shape4Vertices = { -1, 0, 0, -1, 2, 0, 1, 2,
			0, 1, 0, 0 };

	// Quad in the YZ plane
	private static final short[] shape3Vertices = { 0, 1, 1, 0, -1, 1, 0, -1,
			-1, 0, 1, -1 };

	private static VertexArray texCoordArray;
	private static int[] stripLengths = { 3, 3 };
	private static Hashtable shapeCache = new Hashtable();

	private static VertexArray getTexCoordArray() {
		if (texCoordArray == null) {
			// Eight shorts give 4 vertices of 2 components, each stored in 2 bytes.
			texCoordArray = new VertexArray(quadTexCoords.length / 2, 2, 2);
			texCoordArray.set(0, quadTexCoords.length / 2, quadTexCoords);
		}
		return texCoordArray;
	}

	private static VertexArray getShapeArray(int shapeType) {
		// Hashtable keys must be objects, so the shape type is boxed.
		Integer shapeKey = new Integer(shapeType);
		if (!shapeCache.containsKey(shapeKey)) {
			short[] shape = null;
			switch (shapeType) {
			case 1:
				shape = shape1Vertices;
				break;
			case 2:
				shape = shape2Vertices;
				break;
			case 3:
				shape = shape3Vertices;
				break;
			case 4:
				shape = shape4Vertices;
				break;
			}
			// Each table holds 12 shorts, which gives 4 vertices of 3 components stored as 2-byte
			// values.
			VertexArray array = new VertexArray(shape.length / 3, 3, 2);
			array.set(0, shape.length / 3, shape);
			shapeCache.put(shapeKey, array);
		}
		return (VertexArray) shapeCache.get(shapeKey);
	}

	public static Mesh createMesh(int shapeType) {
		return createTexturedMesh(shapeType, null);
	}

	static Mesh createTexturedMesh(int shapeType, String texturePath) {
		VertexArray vertices = getShapeArray(shapeType);
		VertexArray texCoords = getTexCoordArray();
		VertexBuffer vertexBuffer = new VertexBuffer();
		// A scale of 0.5 turns the ±1 table coordinates into ±0.5, so shape 2 spans a unit square
		// and shape 4 spans y from 0 to 1.
		vertexBuffer.setPositions(vertices, 0.5F, null);
		vertexBuffer.setTexCoords(0, texCoords, 0.01F, null);
		vertexBuffer.setTexCoords(1, texCoords, 0.01F, null);
		TriangleStripArray strips = new TriangleStripArray(stripIndices,
				stripLengths);

		Appearance appearance = new Appearance();
		if (texturePath != null) {
			Image image = baselib.device.GameScreen.loadImageAlt(texturePath);
			Image2D image2D = new Image2D(Image2D.RGBA, image);
			Texture2D texture = new Texture2D(image2D);
			texture.setFiltering(Texture2D.FILTER_NEAREST,
					Texture2D.FILTER_LINEAR);
			// Modulate multiplies each texel by the incoming fragment colour.
			texture.setBlending(Texture2D.FUNC_MODULATE);
			appearance.setTexture(0, texture);
		}

		return new Mesh(vertexBuffer, strips, appearance);
	}
}
