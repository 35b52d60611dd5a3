/*
 * Prepares four tree templates for one rendering layer. Each is a Group holding a flat shade plane
 * and four crossed foliage planes, textured with the matching pair from tree1..tree4 and their
 * _shade images. Both appearance vectors must be filled before buildTreeGroups, which reads them
 * by the same index. All appearances share one CompositingMode, and the trees vector starts empty
 * here.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

final class TreeLayer {
   private Vector treeAppearances = new Vector();
   private Vector shadeAppearances = new Vector();
   private float shadeAngle = 65.0F;
   private float shadeLength = 30.0F;
   private CompositingMode compositingMode;
   Vector trees;
   Group[] treeGroups = new Group[4];
   private final String[] treeImageNames;

   public TreeLayer(int layer) {
      new Vector();
      this.treeImageNames = new String[]{"tree1.png", "tree2.png", "tree3.png", "tree4.png"};
      // Alpha threshold 0.01 drops nearly transparent texels while depth test and write stay on,
      // so the see-through parts of the tree images write neither colour nor depth.
      CompositingMode mode = new CompositingMode();
      mode.setAlphaWriteEnable(false);
      mode.setAlphaThreshold(0.01F);
      mode.setColorWriteEnable(true);
      mode.setBlending(CompositingMode.ALPHA);
      mode.setDepthTestEnable(true);
      mode.setDepthWriteEnable(true);
      this.compositingMode = mode;
      this.loadShadeTextures(layer);
      this.loadTreeTextures(layer);
      this.trees = new Vector();
      this.buildTreeGroups();
   }

   private void loadShadeTextures(int layer) {
      String[] textureNames = new String[]{"tree1_shade.png", "tree2_shade.png", "tree3_shade.png", "tree4_shade.png"};

      for(int i = 0; i < textureNames.length; ++i) {
         String texturePath = "/courses/common/trees/" + textureNames[i];
         this.shadeAppearances.addElement(createTreeAppearance(texturePath, layer, this.compositingMode));
      }

   }

   private void loadTreeTextures(int layer) {
      for(int i = 0; i < this.treeImageNames.length; ++i) {
         String texturePath = "/courses/common/trees/" + this.treeImageNames[i];
         this.treeAppearances.addElement(createTreeAppearance(texturePath, layer, this.compositingMode));
      }

   }

   private static Appearance createTreeAppearance(String texturePath, int layer, CompositingMode compositingMode) {
      // Format 100 is Image2D.RGBA, which keeps the image's alpha for the threshold test; nearest
      // filtering keeps texel edges hard.
      short imageFormat = 100;
      Texture2D texture = new Texture2D(new Image2D(imageFormat, Renderer.getImage(texturePath)));
      texture.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
      Appearance appearance = new Appearance();
      appearance.setPolygonMode(CameraView.polygonMode);
      appearance.setCompositingMode(compositingMode);
      appearance.setTexture(0, texture);
      appearance.setLayer(layer);
      return appearance;
   }

   private void buildTreeGroups() {
      for(int i = 0; i < 4; ++i) {
         Group group = new Group();
         // The shade plane is tipped 90° about X to lie flat, then turned by shadeAngle about Z.
         Mesh shadeMesh = MeshFactory.getMesh(4);
         shadeMesh.setAppearance(0, (Appearance)this.shadeAppearances.elementAt(i));
         shadeMesh.setScale(20.0F, this.shadeLength, 1.0F);
         shadeMesh.setTranslation(0.0F, 1.0F, 0.0F);
         shadeMesh.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
         shadeMesh.postRotate(this.shadeAngle, 0.0F, 0.0F, 1.0F);
         group.addChild(shadeMesh);
         // Four planes at 0, 90, 45 and 135 degrees about Y cross each other. One random offset
         // per group turns it differently; it lies in -359..359 because Java's % keeps the sign of
         // nextInt's result.
         int[] angleOffsets = new int[]{0, 90, 45, 135};
         int randomOffset = RandomSource.nextInt() % 360;

         for(int j = 0; j < 4; ++j) {
            Mesh foliageMesh = MeshFactory.getMesh(2);
            foliageMesh.setAppearance(0, (Appearance)this.treeAppearances.elementAt(i));
            // A Y scale of -20 mirrors the plane vertically.
            foliageMesh.setScale(20.0F, -20.0F, 1.0F);
            foliageMesh.setTranslation(0.0F, 10.0F, 0.0F);
            foliageMesh.postRotate((float)(angleOffsets[j] + randomOffset), 0.0F, 1.0F, 0.0F);
            group.addChild(foliageMesh);
         }

         this.treeGroups[i] = group;
      }

   }
}
