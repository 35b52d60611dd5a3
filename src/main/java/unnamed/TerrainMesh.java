/*
 * Builds a flat rectangular M3G mesh lying in the XZ plane for one terrain layer. It has up to two
 * textures: a base map and an overlay, which is either a .bin file decoded by TextureDecoder or a
 * plain image. A path ending in "null" counts as absent. The constructor checks that the resources
 * exist and then calls buildMesh, which picks one of three texture setups from the paths left.
 * mesh stays null when overlayRequired is set and either map is missing, when building throws, or
 * when neither path remains, so callers must test it.
 */
package unnamed;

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

public final class TerrainMesh
{
	public short width;

	public short height;

	public Mesh mesh = null;

	public float scale;

	private String texturePath;

	private String overlayPath;

	private int layer;

	/**
	 * The four corners' texture coordinates run from 0 to 100. buildMesh scales them by 0.01 times
	 * the constructor scale, so with scale 4 they span 0 to 4 across the quad.
	 */
	public short[] texCoords = new short[]{100, 100, 100, 0, 0, 0, 0, 100};

	/**
	 * Two strips of three indices form the triangles 0-1-2 and 2-3-0, which together cover the
	 * four corners.
	 */
	public int[] stripIndices = new int[]{0, 1, 2, 2, 3, 0};

	public int[] stripLengths = new int[]{3, 3};

	public TerrainMesh(short width, short height, String texturePath, String overlayPath, int layer, float scale, boolean overlayRequired, int colorDistance)
	{
		this.width = width;
		this.height = height;

		if (texturePath != null)
		{
			this.texturePath = texturePath.endsWith("null") ? null : texturePath;
		}
		else {
			this.texturePath = texturePath;
		}

		if (overlayPath != null)
		{
			overlayPath.endsWith(".bin");
			this.overlayPath = overlayPath.endsWith("null") ? null : overlayPath;
		}
		else {
			this.overlayPath = overlayPath;
		}

		boolean hasTexture = false;
		boolean hasOverlay = false;

		if (this.texturePath != null)
		{
			hasTexture = getClass().getResourceAsStream(this.texturePath) != null;
		}

		if (this.overlayPath != null)
		{
			hasOverlay = getClass().getResourceAsStream(this.overlayPath) != null;
		}

		if (overlayRequired && (!hasTexture || !hasOverlay))
		{
			mesh = null;
			String debug = "SKIP (both maps required) : " + this.texturePath + " " + this.overlayPath;
		}
		else {
			// Scale and layer are set only on this path, since buildMesh runs only here.
			this.scale = 0.01F * scale;
			this.layer = layer;

			try
			{
				mesh = buildMesh(this.width, this.height, colorDistance);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private Mesh buildMesh(short w, short h, int colorDistance) throws IOException
	{
		// Halving with a shift drops odd remainders, so a width of 101 gives corners at ±50 and a
		// quad 100 units wide.
		short halfW = (short)(w >> 1);
		short halfH = (short)(h >> 1);
		// Four corners at height 0, ordered to match texCoords so each corner gets one corner of
		// the texture.
		short[] vertices = new short[]{halfW, 0, halfH, halfW, 0, (short)(-halfH), (short)(-halfW), 0, (short)(-halfH), (short)(-halfW), 0, halfH};
		VertexArray vertexArray = new VertexArray(vertices.length / 3, 3, 2);
		vertexArray.set(0, vertices.length / 3, vertices);
		VertexArray texCoordArray = new VertexArray(texCoords.length / 2, 2, 2);
		texCoordArray.set(0, texCoords.length / 2, texCoords);
		VertexBuffer vb = new VertexBuffer();
		vb.setPositions(vertexArray, 1, null);
		vb.setTexCoords(0, texCoordArray, scale, null);
		TriangleStripArray tsa = new TriangleStripArray(stripIndices, stripLengths);

		if (texturePath != null && overlayPath != null)
		{
			Image tex = Image.createImage(texturePath);
			Image2D img2D = new Image2D(100, tex);
			Texture2D tex2D = new Texture2D(img2D);
			tex2D.setFiltering(210, 209);
			tex2D.setBlending(226);
			tex2D.setWrapping(241, 241);
			Image2D detailImg2D;

			if (overlayPath.endsWith(".bin"))
			{
				InputStream in = getClass().getResourceAsStream(overlayPath);
				TextureDecoder mapDecoder = new TextureDecoder(in);
				// The decoded overlay is adjusted by colorDistance before its pixels are wrapped
				// into an Image2D.
				mapDecoder.darken(colorDistance);
				detailImg2D = new Image2D(96, mapDecoder.width, mapDecoder.height, mapDecoder.pixels);
			}
			else {
				Image detailTex = GameEngine.loadImageOrNull(overlayPath);
				// The overlay is drawn into a new mutable image, and that copy becomes the Image2D
				// source.
				Image transparentTex = Image.createImage(detailTex.getWidth(), detailTex.getHeight());
				Graphics g = transparentTex.getGraphics();
				g.drawImage(detailTex, 0, 0, 20);
				detailImg2D = new Image2D(96, transparentTex);
			}

			// Collects garbage before each texture is created, after the source images have been
			// built.
			System.gc();
			Texture2D detailTex2D = new Texture2D(detailImg2D);
			detailTex2D.setFiltering(210, 209);
			detailTex2D.setBlending(225);
			detailTex2D.setWrapping(240, 240);
			// With both maps, the base texture on unit 1 repeats by scale, while the overlay on
			// unit 0 uses a fixed 0.01 and spans the quad once. This replaces the unit-0
			// coordinates set above.
			vb.setTexCoords(1, texCoordArray, scale, null);
			vb.setTexCoords(0, texCoordArray, 0.01F, null);
			Appearance app = new Appearance();
			app.setPolygonMode(CameraView.polygonMode);
			app.setCompositingMode(CameraView.compositingMode);
			app.setTexture(1, tex2D);
			app.setTexture(0, detailTex2D);
			app.setLayer(layer);
			return new Mesh(vb, tsa, app);
		}

		if (texturePath != null && overlayPath == null)
		{
			Image tex = GameEngine.loadImage(texturePath);
			Image2D img2D = new Image2D(99, tex);
			System.gc();
			Texture2D tex2D = new Texture2D(img2D);
			tex2D.setFiltering(210, 209);
			tex2D.setBlending(228);
			vb.setTexCoords(0, texCoordArray, scale, null);
			Appearance app = new Appearance();
			app.setPolygonMode(CameraView.polygonMode);
			app.setCompositingMode(CameraView.compositingMode);
			app.setTexture(0, tex2D);
			app.setLayer(layer);
			return new Mesh(vb, tsa, app);
		}

		if (texturePath == null && overlayPath != null)
		{
			Image tex = GameEngine.loadImage(overlayPath);
			Image2D img2D = new Image2D(96, tex);
			System.gc();
			Texture2D tex2D = new Texture2D(img2D);
			tex2D.setFiltering(210, 209);
			tex2D.setBlending(227);
			tex2D.setWrapping(240, 240);
			vb.setTexCoords(0, texCoordArray, scale, null);
			Appearance app = new Appearance();
			app.setPolygonMode(CameraView.polygonMode);
			app.setCompositingMode(CameraView.compositingMode);
			app.setTexture(0, tex2D);
			app.setLayer(layer);
			return new Mesh(vb, tsa, app);
		}
		else {
			return null;
		}
	}
}
