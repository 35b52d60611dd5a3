/*
 * Builds small M3G quad meshes from fixed vertex tables, picking one of four position sets by an
 * integer key and optionally texturing unit 0 with an image loaded through GameEngine. Position
 * and texture-coordinate VertexArrays are created lazily and kept in static fields, so all meshes
 * of one key share one position array and every mesh shares one texture-coordinate array. Each
 * call still builds its own VertexBuffer, index strips and Appearance, and callers may replace
 * that Appearance afterwards, as TreeRenderer does.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class MeshLoader {
    /**
     * Four corners in hundredths; the 0.01 scale in createTexturedMesh turns them into 0..1
     * texture coordinates, e.g. (100, 0) becomes (1, 0).
     */
    private static short[] uvCoords = new short[]{100, 100, 100, 0, 0, 0, 0, 100};
    /**
     * Two strips of three indices each, so the four vertices form triangles 0-1-2 and 2-3-0 that
     * cover the quad.
     */
    private static int[] stripIndices = new int[]{0, 1, 2, 2, 3, 0};
    private static final short[] quadPositionsA = new short[]{1, 0, 1, 1, 0, -1, -1, 0, -1, -1, 0, 1};
    private static final short[] quadPositionsB = new short[]{1, 1, 0, 1, -1, 0, -1, -1, 0, -1, 1, 0};
    /**
     * Spans x -1..1 and y 0..2; after the 0.5 position scale the quad is one unit wide and one
     * unit tall, with its bottom edge on the origin.
     */
    private static final short[] quadPositionsC = new short[]{-1, 0, 0, -1, 2, 0, 1, 2, 0, 1, 0, 0};
    private static final short[] quadPositionsD = new short[]{0, 1, 1, 0, -1, 1, 0, -1, -1, 0, 1, -1};
    private static int[] stripLengths = new int[]{3, 3};
    private static VertexArray textureCoordCache;
    private static Hashtable positionCache = new Hashtable();

    private static VertexArray textureCoords() {
        if (textureCoordCache == null) {
            textureCoordCache = new VertexArray(uvCoords.length / 2, 2, 2);
            textureCoordCache.set(0, uvCoords.length / 2, uvCoords);
        }

        return textureCoordCache;
    }

    /**
     * Keys 1 to 4 select a table. The key is boxed because Hashtable needs object keys, and the
     * finished array is stored so later calls with the same key return the same instance.
     */
    private static VertexArray positionArray(int key) {
        Integer integerKey = new Integer(key);
        if (!positionCache.containsKey(integerKey)) {
            short[] shortArray = null;
            switch (key) {
                case 1:
                    shortArray = quadPositionsA;
                    break;
                case 2:
                    shortArray = quadPositionsB;
                    break;
                case 3:
                    shortArray = quadPositionsD;
                    break;
                case 4:
                    shortArray = quadPositionsC;
            }

            // Three shorts per vertex, so 12 entries give 4 vertices.
            VertexArray vertexArray = new VertexArray(shortArray.length / 3, 3, 2);
            vertexArray.set(0, shortArray.length / 3, shortArray);
            positionCache.put(integerKey, vertexArray);
        }

        return (VertexArray)positionCache.get(integerKey);
    }

    public static Mesh createMesh(int key) {
        return createTexturedMesh(key, null);
    }

    public static Mesh createTexturedMesh(int key, String texturePath) {
        VertexArray vertexArray = positionArray(key);
        VertexArray texCoordArray = textureCoords();
        VertexBuffer vertexBuffer = new VertexBuffer();

        // The 0.5 scale halves the integer coordinates, so quadPositionsB, which spans ±1 in x and
        // y, becomes a unit square centered on the origin.
        vertexBuffer.setPositions(vertexArray, 0.5F, (float[])null );
        vertexBuffer.setTexCoords(0, texCoordArray, 0.01F, null);
        // The same coordinates also feed texture unit 1, while only unit 0 is given a texture
        // below.
        vertexBuffer.setTexCoords(1, texCoordArray, 0.01F, null);

        TriangleStripArray triangleStripArray = new TriangleStripArray(stripIndices, stripLengths);
        Appearance appearance = new Appearance();
        if (texturePath != null) {
            Image image = GameEngine.loadImage(texturePath);
            Image2D image2D = new Image2D(Image2D.RGBA, image);
            Texture2D texture2D = new Texture2D(image2D);
            texture2D.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
            texture2D.setBlending(Texture2D.FUNC_MODULATE);
            appearance.setTexture(0, texture2D);
        }

        Mesh mesh = new Mesh(vertexBuffer, triangleStripArray, appearance);
        return mesh;
    }
}
