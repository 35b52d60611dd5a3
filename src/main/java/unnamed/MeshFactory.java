/*
 * Builds small quad meshes in one of four orientations. Position arrays are cached per shape id in
 * a static table, and one UV array is shared by both texture units. Each call still creates a new
 * VertexBuffer, Appearance and Mesh. A texture path adds a modulating RGBA texture; without one,
 * the appearance is left empty.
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

public final class MeshFactory {

    private static  short[] UNIT_UV = {
        100, 100, 100, 0, 0, 0, 0, 100
    };
    private static  int[] QUAD_INDICES = {
        0, 1, 2, 2, 3, 0
    };

    //shape presets
    private static final short[] shapeA = {
         1, 0, 1,
         1, 0, -1,
        -1, 0, -1,
        -1, 0, 1
    };
    private static final short[] shapeB = {
         1, 1, 0,
         1, -1, 0,
        -1, -1, 0,
        -1, 1, 0
    };
    private static final short[] shapeC = {
        -1, 0, 0,
        -1, 2, 0,
         1, 2, 0,
         1, 0, 0
    };
    private static final short[] shapeD = {
         0, 1, 1,
         0, -1, 1,
         0, -1, -1,
         0, 1, -1
    };
    private static int[] STRIP_LENGTHS = {
        3, 3
    };
    private static VertexArray uvArray;
    /**
     * Keyed by Integer shape id. The values are position VertexArrays, not meshes, and every mesh
     * of that shape shares them.
     */
    private static Hashtable meshCache = new Hashtable();

    /**
     * Returns an untextured mesh for the shape id.
     */
    public static Mesh getMesh(int i)
    {
        return createMesh(i, null);
    }

    static Mesh createMesh(int shape, String texturePath)
    {
    	
        Integer integer = new Integer(shape);
        if(!meshCache.containsKey(integer))
        {
            short positions[] = null;
            // The ids map 1 to shapeA, 2 to shapeB, 3 to shapeD and 4 to shapeC. Any other id
            // caches nothing, so the get below returns null.
            switch(shape)
            {
            case 1:
                positions = shapeA;
                break;

            case 2:
                positions = shapeB;
                break;

            case 3:
                positions = shapeD;
                break;

            case 4:
                positions = shapeC;
                break;
            }
            if(positions != null)
            {
                VertexArray vertexarray = new VertexArray(positions.length / 3, 3, 2);
                vertexarray.set(0, positions.length / 3, positions);
                meshCache.put(integer, vertexarray);
            }
        }
        VertexArray positionArray = (VertexArray)meshCache.get(integer);
        // Built on first use and reused by every later mesh, on both texture units.
        if(uvArray == null)
        {
            uvArray = new VertexArray(UNIT_UV.length / 2, 2, 2);
            uvArray.set(0, UNIT_UV.length / 2, UNIT_UV);
        }
        VertexBuffer vertexbuffer = new VertexBuffer();
        // The 0.5 scale makes each quad 1 unit across; shape 4 stands from y 0 to y 1.
        vertexbuffer.setPositions(positionArray, 0.5F, null);
        // A scale of 0.01 turns 100 into 1.0, so each texture covers the quad exactly once.
        vertexbuffer.setTexCoords(0, uvArray, 0.01F, null);
        vertexbuffer.setTexCoords(1, uvArray, 0.01F, null);
        TriangleStripArray triangles = new TriangleStripArray(QUAD_INDICES, STRIP_LENGTHS);
        Appearance appearance;
        Texture2D texture;
        Mesh mesh;
        if(texturePath != null)
        {
            appearance = new Appearance();
            Image image = Renderer.getImage(texturePath);
            Image2D image2d = new Image2D(Image2D.RGBA, image);
            texture = new Texture2D(image2d);
            texture.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
            // MODULATE multiplies the texture into the fragment colour rather than replacing it.
            texture.setBlending(Texture2D.FUNC_MODULATE);
            appearance.setTexture(0, texture);
            mesh = new Mesh(vertexbuffer, triangles, appearance);
        } else
        {
            appearance = new Appearance();
            mesh = new Mesh(vertexbuffer, triangles, appearance);
        }
        return mesh;
    }
}
