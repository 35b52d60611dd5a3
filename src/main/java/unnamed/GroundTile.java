/*
 * Builds one flat, textured quad mesh for a ground tile, centred on the origin and sized by width
 * and depth. A path ending in "null" counts as absent, and the tile is skipped when isBoth is set
 * but either resource is missing. The constructor then chooses one of three appearance setups:
 * colour map plus height map, colour only, or height map only. With neither path set, or when any
 * step throws, mesh stays null.
 */
package unnamed;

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

final class GroundTile
{
    private short width;
    private short depth;
    /**
     * The only product of construction; it is assigned as the last step of a branch, so a skipped
     * or failed tile leaves it null.
     */
    Mesh mesh;
    private float uvScale;
    private String texturePath;
    private String heightmapPath;
    private int layer;
    /**
     * Corner UVs in the same corner order as the positions. Each 100 becomes 1.0 times the scale
     * passed to setTexCoords.
     */
    private short texCoords[] = {
        100, 100, 100, 0, 0, 0, 0, 100
    };
    /**
     * Two triangles, 0-1-2 and 2-3-0, cover the quad; the lengths 3 and 3 make each triangle its
     * own strip.
     */
    private int stripIndices[] = {
        0, 1, 2, 2, 3, 0
    };
    private int stripLengths[] = {
        3, 3
    };

    GroundTile(short tileWidth, short tileDepth, 
               String textureFile, String heightmapFile, int tileLayer, 
               float uvScale, boolean isBoth, int brightness)
    {
        mesh = null;
        width = tileWidth;
        depth = tileDepth;
        // Any path ending in "null" is treated the same as a null path.
        if(textureFile != null)
            texturePath = textureFile.endsWith("null") ? null : textureFile;
        else
            texturePath = textureFile;
        if(heightmapFile != null)
        {
            heightmapFile.endsWith(".bin");
            heightmapPath = heightmapFile.endsWith("null") ? null : heightmapFile;
        }
        else
            heightmapPath = heightmapFile;
        boolean isTextureExists = false;
        boolean isHeightMapExists = false;
        // These existence checks only feed the isBoth gate below; the branches further down test
        // the paths themselves.
        if(texturePath != null && Renderer.hasResource(texturePath))
        isTextureExists = true;
        if(heightmapPath != null)
            if(Renderer.hasResource(heightmapPath))
                isHeightMapExists = true;

        if(isBoth && (!isTextureExists || !isHeightMapExists))
        {
            mesh = null;
            new StringBuffer()
            .append("SKIP (both maps required) : ")
            .append(texturePath)
            .append(" ")
            .append(heightmapPath)
            .toString();
            Debug.trace();
            return;
        }
        // The argument becomes the repeat count across the tile. For example, 4 gives 0.04, and
        // the coordinate 100 becomes 100*0.04 = 4.
        this.uvScale = uvScale * 0.01F;
        this.layer = tileLayer;
        try
        {
            // The corners sit at plus or minus half the size, and the shift drops odd units: width
            // 101 gives ±50, so the quad is 100 wide.
            short halfWidth = (short) (tileWidth >> 1);
            short halfDepth = (short) (tileDepth >> 1);
            short positions[] = {
                halfWidth, 0, halfDepth, halfWidth, 0, (short)-halfDepth, 
                (short)-halfWidth, 0, (short)-halfDepth, (short)-halfWidth, 
                0, halfDepth
            };
            // Four vertices of three short components each; the position scale of 1.0 below keeps
            // the shorts as world units.
            VertexArray positionArr = new VertexArray(positions.length / 3, 3, 2);
            positionArr.set(0, positions.length / 3, positions);
            VertexArray uvArr = new VertexArray(texCoords.length / 2, 2, 2);
            uvArr.set(0, texCoords.length / 2, texCoords);
            VertexBuffer vertexbuffer = new VertexBuffer();
            vertexbuffer.setPositions(positionArr, 1.0F, null);
            vertexbuffer.setTexCoords(0, uvArr, this.uvScale, null);
            TriangleStripArray triangleStripArr = new TriangleStripArray(stripIndices, stripLengths);
            // Only these three path combinations build a mesh.
            if(texturePath != null && heightmapPath != null)
            {
                // Colour map: it repeats across the tile and is decalled over the result of
                // texture unit 0.
                Image2D image2d = new Image2D(Image2D.RGBA, Image.createImage(texturePath));
                Texture2D textureColorMap = new Texture2D(image2d);
                textureColorMap.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
                textureColorMap.setBlending(Texture2D.FUNC_DECAL);
                textureColorMap.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
                Image2D image2d1;
                // A .bin height map is unpacked by PackedImageData and darkened by brightness. Any
                // other file loads as an ordinary image.
                if(heightmapPath.endsWith(".bin"))
                {
                    PackedImageData packedimagedata;
                    InputStream inputstream = getClass().getResourceAsStream(heightmapPath);
                    (packedimagedata = new PackedImageData(inputstream)).darken(brightness);
                    image2d1 = new Image2D(Image2D.ALPHA, packedimagedata.width, packedimagedata.height, packedimagedata.pixels);
                }
                else
                {
                    Image image = Renderer.loadImage(heightmapPath);
                    // Draws the loaded image into a new mutable image of the same size, and the
                    // alpha image is built from that copy.
                    Image rgb = Image.createImage(image.getWidth(), image.getHeight());
                    rgb.getGraphics().drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
                    image2d1 = new Image2D(Image2D.ALPHA, rgb);
                }
                System.gc();
                Texture2D textureHeightMap = new Texture2D(image2d1);
                textureHeightMap.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
                // FUNC_BLEND with clamped wrapping stretches the height map once over the tile.
                textureHeightMap.setBlending(Texture2D.FUNC_BLEND);
                textureHeightMap.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
                // Unit 1 gets the repeating coordinates for the colour map. Unit 0 is then reset
                // to scale 0.01, so 100 maps to 1.0 and the height map spans the tile exactly
                // once.
                vertexbuffer.setTexCoords(1, uvArr, this.uvScale, null);
                vertexbuffer.setTexCoords(0, uvArr, 0.01F, null);
                Appearance appearance = new Appearance();
                appearance.setPolygonMode(CameraView.polygonMode);
                appearance.setCompositingMode(CameraView.compositingMode);
                appearance.setTexture(1, textureColorMap);
                appearance.setTexture(0, textureHeightMap);
                // The layer comes from the constructor and orders this mesh against others when
                // sorting for rendering.
                appearance.setLayer(layer);
                mesh = new Mesh(vertexbuffer, triangleStripArr, appearance);
            } else
            if(texturePath != null && heightmapPath == null)
            {
                Image image1 = Renderer.getImage(texturePath);
                Image2D image2d2 = new Image2D(Image2D.RGB, image1);
                System.gc();
                Texture2D texturecolormap = new Texture2D(image2d2);
                texturecolormap.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
                texturecolormap.setBlending(Texture2D.FUNC_REPLACE);
                vertexbuffer.setTexCoords(0, uvArr, this.uvScale, null);
                Appearance appearance1;
                (appearance1 = new Appearance()).setPolygonMode(CameraView.polygonMode);
               appearance1.setCompositingMode(CameraView.compositingMode);
                appearance1.setTexture(0, texturecolormap);
                appearance1.setLayer(layer);
                mesh = new Mesh(vertexbuffer, triangleStripArr, appearance1);
            } else
            if(texturePath == null && heightmapPath != null)
            {
                Image image2 = Renderer.getImage(heightmapPath);
                Image2D image2d3 = new Image2D(Image2D.ALPHA, image2);
                System.gc();
                Texture2D textureheightmap = new Texture2D(image2d3);
                textureheightmap.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
                textureheightmap.setBlending(Texture2D.FUNC_MODULATE);
                textureheightmap.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
                vertexbuffer.setTexCoords(0, uvArr, this.uvScale, null);
                Appearance appearance2;
                (appearance2 = new Appearance()).setPolygonMode(CameraView.polygonMode);
                appearance2.setCompositingMode(CameraView.compositingMode);
                appearance2.setTexture(0, textureheightmap);
                appearance2.setLayer(layer);
                mesh = new Mesh(vertexbuffer, triangleStripArr, appearance2);
            }
        }
        catch(Exception exception)
        {
            // A failure here leaves mesh null, because every branch assigns mesh as its last step.
            exception.printStackTrace();
        }
    }
}
