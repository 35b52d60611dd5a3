/*
 * Builds one flat quad Mesh on the XZ plane, width by height and centred on the origin, textured
 * according to which of two resources is present: a map image and a bin texture. Paths ending in
 * "null" count as absent. With requireBoth set, a missing or unfound resource leaves mesh null.
 * With both resources, the bin texture goes on unit 0, stretched once over the quad, and the map
 * goes on unit 1, repeated by texScale. With only one, that texture alone goes on unit 0. mesh
 * also stays null when neither path is set or loading throws.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

final class TrackMesh {
   private short width;
   private short height;
   Mesh mesh = null;
   private float texScale;
   private String mapImagePath;
   private String binPath;
   private int layer;
   /**
    * Corner texture coordinates of 0..100, which the scale passed to setTexCoords turns into
    * multiples of the texture size.
    */
   private short[] uvCoords = new short[]{100, 100, 100, 0, 0, 0, 0, 100};
   /**
    * Two 3-index strips (0,1,2 and 2,3,0) make the quad's two triangles from its four corners.
    */
   private int[] stripIndices = new int[]{0, 1, 2, 2, 3, 0};
   private int[] stripLengths = new int[]{3, 3};

   TrackMesh(short width, short height, String mapImagePath, String binPath, int layer, float texScale, boolean requireBoth, int darkenValue) {
      this.width = width;
      this.height = height;
      if(mapImagePath != null) {
         this.mapImagePath = mapImagePath.endsWith("null")?null:mapImagePath;
      } else {
         this.mapImagePath = mapImagePath;
      }

      if(binPath != null) {
         binPath.endsWith(".bin");
         this.binPath = binPath.endsWith("null")?null:binPath;
      } else {
         this.binPath = null;
      }

      boolean mapAvailable = this.mapImagePath != null && Renderer.hasResource(this.mapImagePath);
      boolean binAvailable = this.binPath != null && Renderer.hasResource(this.binPath);
      if(requireBoth && (!mapAvailable || !binAvailable)) {
         this.mesh = null;
         (new StringBuffer()).append("SKIP (both maps required) : ").append(this.mapImagePath).append(" ").append(this.binPath).toString();
         Debug.trace();
      } else {
         // The argument is scaled by 0.01: texScale 4 becomes 0.04, so UV 100 maps to 4 and a
         // repeating texture tiles four times across the quad; 1 spans the texture once.
         this.texScale = 0.01F * texScale;
         this.layer = layer;

         try {
            TrackMesh vertices = this;
            // Corners lie at ±half width in x and ±half height in z, all at y 0; the shift drops
            // odd units, so width 101 spans 100.
            short halfWidth = (short)(width >> 1);
            short halfHeight = (short)(height >> 1);
            short[] positions = new short[]{halfWidth, (short)0, halfHeight, halfWidth, (short)0, (short)(-halfHeight), (short)(-halfWidth), (short)0, (short)(-halfHeight), (short)(-halfWidth), (short)0, halfHeight};
            VertexArray positionArray = new VertexArray(positions.length / 3, 3, 2);
            positionArray.set(0, positions.length / 3, positions);
            VertexArray texCoords = new VertexArray(vertices.uvCoords.length / 2, 2, 2);
            texCoords.set(0, vertices.uvCoords.length / 2, vertices.uvCoords);
            VertexBuffer vertexBuffer = new VertexBuffer();
            vertexBuffer.setPositions(positionArray, 1.0F, (float[])null);
            vertexBuffer.setTexCoords(0, texCoords, vertices.texScale, (float[])null);
            TriangleStripArray triangles = new TriangleStripArray(vertices.stripIndices, vertices.stripLengths);
            Image2D mapTexture;
            Image image;
            Image2D binTexture;
            Texture2D tex1;
            // Both resources: the map is RGBA (100) with DECAL blending and repeat wrapping on
            // unit 1; the bin texture is ALPHA (96) with BLEND blending and clamped wrapping on
            // unit 0.
            if(vertices.mapImagePath != null && vertices.binPath != null) {
               mapTexture = new Image2D(100, Image.createImage(vertices.mapImagePath));
               tex1 = new Texture2D(mapTexture);
               tex1.setFiltering(210, 209);
               tex1.setBlending(226);
               tex1.setWrapping(241, 241);
               // A .bin path is decoded by TextureDecoder and darkened by darkenValue before it
               // becomes the alpha image. Any other path is loaded as an image and drawn into a
               // new mutable image of the same size first.
               if(vertices.binPath.endsWith(".bin")) {
                  InputStream binStream = vertices.getClass().getResourceAsStream(vertices.binPath);
                  TextureDecoder decoder = new TextureDecoder(binStream);
                  decoder.darken(darkenValue);
                  binTexture = new Image2D(96, decoder.width, decoder.height, decoder.pixels);
               } else {
                  image = Renderer.loadImage(vertices.binPath);
                  Image processed = Image.createImage(image.getWidth(), image.getHeight());
                  processed.getGraphics().drawImage(image, 0, 0, 20);
                  binTexture = new Image2D(96, processed);
               }

               Texture2D tex0 = new Texture2D(binTexture);
               tex0.setFiltering(210, 209);
               tex0.setBlending(225);
               tex0.setWrapping(240, 240);
               // Unit 1 repeats by texScale, while unit 0 is reset to 0.01, replacing the texScale
               // set earlier, so the bin texture covers the quad exactly once.
               vertexBuffer.setTexCoords(1, texCoords, vertices.texScale, (float[])null);
               vertexBuffer.setTexCoords(0, texCoords, 0.01F, (float[])null);
               Appearance appearance = new Appearance();
               appearance.setPolygonMode(CameraView.polygonMode);
               appearance.setCompositingMode(CameraView.compositingMode);
               appearance.setTexture(1, tex1);
               appearance.setTexture(0, tex0);
               // Layer orders this mesh among others in the render pass; lower layers are drawn
               // first.
               appearance.setLayer(vertices.layer);
               this.mesh = new Mesh(vertexBuffer, triangles, appearance);
            } else if(vertices.mapImagePath != null && vertices.binPath == null) {
               image = Renderer.getImage(vertices.mapImagePath);
               mapTexture = new Image2D(99, image);
               tex1 = new Texture2D(mapTexture);
               tex1.setFiltering(210, 209);
               tex1.setBlending(228);
               vertexBuffer.setTexCoords(0, texCoords, vertices.texScale, (float[])null);
               Appearance appearance = new Appearance();
               appearance.setPolygonMode(CameraView.polygonMode);
               appearance.setCompositingMode(CameraView.compositingMode);
               appearance.setTexture(0, tex1);
               appearance.setLayer(vertices.layer);
               this.mesh = new Mesh(vertexBuffer, triangles, appearance);
            } else if(vertices.mapImagePath == null && vertices.binPath != null) {
               image = Renderer.getImage(vertices.binPath);
               binTexture = new Image2D(96, image);
               System.gc();
               tex1 = new Texture2D(binTexture);
               tex1.setFiltering(210, 209);
               tex1.setBlending(227);
               tex1.setWrapping(240, 240);
               vertexBuffer.setTexCoords(0, texCoords, vertices.texScale, (float[])null);
               Appearance appearance = new Appearance();
               appearance.setPolygonMode(CameraView.polygonMode);
               appearance.setCompositingMode(CameraView.compositingMode);
               appearance.setTexture(0, tex1);
               appearance.setLayer(vertices.layer);
               this.mesh = new Mesh(vertexBuffer, triangles, appearance);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
