/*
 * Builds one flat square mesh in the xz-plane, centred on the origin and sized xSize by zSize,
 * textured from up to two images chosen by path. With both a map and a detail image it layers an
 * alpha detail texture on unit 0 under a tiled decal map on unit 1; with one image it uses that
 * image alone; with neither, buildMesh returns null. Paths ending in "null" count as absent, and
 * when filesMustExist is set a missing resource skips the build and leaves getMesh null, as does
 * an exception during loading.
 */
package quareza.game.full.scene;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import baselib.device.GameScreen;
import baselib.misc.RandomUtil;

/** A mesh - think terrain - with multiple texture maps.
 * 
 */

class SurfaceMesh
{
    protected short sizeX;
    protected short sizeZ;
    protected Mesh mesh = null;
    protected float uvScale;
    private String mapPath;
    private String detailPath;
    private int layer;
    private boolean binary;

    /**
     * Corners run 0 to 100 on both axes; scaled by uvScale = 0.01 * sc they span 0 to sc, so sc =
     * 4 repeats the map four times across the quad with repeat wrapping.
     */
    protected short[] texCoordData = { 100, 100,  100, 0,  0, 0,   0, 100 };
    /**
     * Two separate three-index strips forming the triangles 0-1-2 and 2-3-0 of the quad.
     */
    int[] stripIndices = new int[] { 0, 1, 2, 2, 3, 0  };
    int[] stripLengths = new int[] { 3, 3 };

    SurfaceMesh(short xSize, short zSize, String mapPath, String detailPath, int layer, float sc, boolean filesMustExist, int darken)
    {
        this.sizeX = xSize;
        this.sizeZ = zSize;

        // Don't try to load absent maps
        if(mapPath!=null) this.mapPath = (mapPath.endsWith("null") ? null: mapPath); else this.mapPath = mapPath;
        // binary records a .bin extension before the "null" check; buildMesh tests the extension
        // again itself.
        if(detailPath!=null) {  binary = detailPath.endsWith(".bin"); this.detailPath = (detailPath.endsWith("null") ? null : detailPath); } else this.detailPath = detailPath;

        // Presence is checked only when a path remains; a null path counts as missing, so with
        // filesMustExist either one absent skips the build.
        boolean mapPresent = (this.mapPath != null ? GameScreen.resourceExists(this.mapPath) : false);
        boolean detPresent = (this.detailPath != null ? GameScreen.resourceExists(this.detailPath) : false);

        // Skip generation of this terrain type?
        if(filesMustExist && (!mapPresent || !detPresent))
        {	mesh = null;
        	RandomUtil.trace("SKIP (both maps required) : "+this.mapPath+" "+this.detailPath);
        }

        // Load the mesh
        else
        {
            this.uvScale = 0.01f * sc;
            this.layer = layer;

            try
            {
                // Exceptions from loading are printed and leave mesh null, so callers must handle
                // a null getMesh.
                mesh = buildMesh(this.sizeX, this.sizeZ, darken);
            }
            catch(Exception e) { e.printStackTrace(); }
        }
    }

    Mesh getMesh()
    {
        return mesh;
    }

    protected Mesh buildMesh(short xSize, short zSize, int darken) throws IOException
    {
        // Half extents come from a shift, so odd sizes round down: 101 gives 50, a quad 100 units
        // wide.
        short hX = (short)(xSize >> 1), hZ = (short)(zSize >> 1);

        short[] vertexData =
        {
                hX, 0, hZ,
                hX, 0, (short)-hZ,
                (short)-hX, 0, (short)-hZ,
                (short)-hX, 0, hZ,
        };

        // Positions are shorts with scale 1, so mesh units equal the size values.
        VertexArray positions = new VertexArray(vertexData.length / 3, 3, 2);
        positions.set(0, vertexData.length / 3, vertexData);
        VertexArray texCoords = new VertexArray(texCoordData.length / 2, 2, 2);
        texCoords.set(0, texCoordData.length / 2, texCoordData);

        VertexBuffer vb = new VertexBuffer();
        vb.setPositions(positions, 1, null);

        // Unit 0 coordinates set here are replaced in the two-texture branch and reset to the same
        // values in the single-texture ones.
        vb.setTexCoords(0, texCoords, uvScale, null);
        TriangleStripArray strips = new TriangleStripArray(stripIndices, stripLengths);

        // Standard decal + detail
        if(mapPath!=null && detailPath!=null)
        {
            Image mapImage = Image.createImage(mapPath);
            Image2D mapImage2D = new Image2D(Image2D.RGBA, mapImage);
            Texture2D mapTex = new Texture2D(mapImage2D);
            mapTex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
            mapTex.setBlending(Texture2D.FUNC_DECAL);
            mapTex.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);

            Image2D detailImage2D = null;

            // A .bin detail image is decoded to one byte per pixel, lowered by darken and wrapped
            // as an ALPHA Image2D; darken has no effect on other formats.
            if(detailPath.endsWith(".bin"))
            {
            	InputStream stream = getClass().getResourceAsStream(detailPath);
            	PackedImage image = new PackedImage(stream);
            	image.darken(darken);
            	detailImage2D = new Image2D(Image2D.ALPHA, image.getWidth(), image.getHeight(), image.getPixels());
  	            image = null;
            }
            else
            {
            	Image detailImage = GameScreen.loadImage(detailPath);
            	// Other formats are drawn into a mutable image of the same size, and the ALPHA
            	// Image2D is made from that copy.
            	Image resized = Image.createImage(detailImage.getWidth(),detailImage.getHeight());
            	Graphics g = resized.getGraphics();
            	g.drawImage(detailImage, 0, 0, Graphics.TOP|Graphics.LEFT);
            	detailImage2D = new Image2D(Image2D.ALPHA, resized);
            }

            System.gc();

            Texture2D detailTex = new Texture2D(detailImage2D);
            detailTex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
            detailTex.setBlending(Texture2D.FUNC_BLEND);
            detailTex.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);

            // Map on unit 1 with the surface scale, detail on unit 0
            vb.setTexCoords(1, texCoords, uvScale, null);
            vb.setTexCoords(0, texCoords, 0.01f, null);

            Appearance ap = new Appearance();
            ap.setPolygonMode(CourseScene.polygonMode);
            ap.setCompositingMode(CourseScene.compositingMode);
            ap.setTexture(1, mapTex);
            ap.setTexture(0, detailTex);
            ap.setLayer(layer);

            return new Mesh(vb, strips, ap);
        }

        // Just map
        else if(mapPath!=null && detailPath==null)
        {
            Image mapImage = GameScreen.loadImageAlt(mapPath);
            Image2D mapImage2D = new Image2D(Image2D.RGB, mapImage);
            Image detailImage = null;
            System.gc();
            Texture2D mapTex = new Texture2D(mapImage2D);
            mapTex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
            // With only a map, REPLACE makes the texture colour the surface colour.
            mapTex.setBlending(Texture2D.FUNC_REPLACE);
            vb.setTexCoords(0, texCoords, uvScale, null);

            Appearance ap = new Appearance();
            ap.setPolygonMode(CourseScene.polygonMode);
            ap.setCompositingMode(CourseScene.compositingMode);
            ap.setTexture(0, mapTex);
            ap.setLayer(layer);

            return new Mesh(vb, strips, ap);
        }

        // Just detail
        else if(mapPath==null && detailPath!=null)
        {
            Image detailImage = GameScreen.loadImageAlt(detailPath);
            Image2D detailImage2D = new Image2D(Image2D.ALPHA, detailImage);
            Image mapImage = null;
            System.gc();
            Texture2D detailTex = new Texture2D(detailImage2D);
            detailTex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
            // With only a detail image, MODULATE multiplies its alpha into the fragment.
            detailTex.setBlending(Texture2D.FUNC_MODULATE);
            detailTex.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
            vb.setTexCoords(0, texCoords, uvScale, null);

            Appearance ap = new Appearance();
            ap.setPolygonMode(CourseScene.polygonMode);
            ap.setCompositingMode(CourseScene.compositingMode);
            ap.setTexture(0, detailTex);
            ap.setLayer(layer);

            return new Mesh(vb, strips, ap);
        }

        // No maps
        else return null;
    }
}
