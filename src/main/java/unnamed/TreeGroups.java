/*
 * Builds four reusable tree groups, one per tree image, each made of one flat shade quad plus four
 * crossed tree quads. The constructor first sets up one shared alpha-blended compositing mode. It
 * then loads the shade and tree appearances into two parallel vectors, where index i belongs to
 * image i, and finally assembles groups[i] from entry i of both vectors. This order is required:
 * both loaders read compositingMode, and buildGroups reads both vectors.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

/**
 * Pre-built tree group meshes.
 */
final class TreeGroups {
	/**
	 * Appearances for the tree images, held in treeTextureNames order; buildGroups reads indices 0
	 * to 3.
	 */
	private Vector treeTextures = new Vector();
	private Vector shadeTextures = new Vector();
	/**
	 * Angle in degrees about the shade quad's local z axis, applied after the quad has been laid
	 * flat.
	 */
	private float baseRotation = 65.0f;
	private float treeHeight = 30.0f;
	private CompositingMode compositingMode;
	Vector trees;
	Group[] groups;

	private final String[] treeTextureNames = new String[] {
			"tree1.png", "tree2.png", "tree3.png", "tree4.png" };

	public TreeGroups(int appearanceLayer) {
		trees = new Vector();
		// Fragments whose alpha is below 0.01 are discarded while depth writes stay on, so the
		// clear parts of each quad do not block what lies behind them.
		CompositingMode alphaMode = new CompositingMode();
		alphaMode.setAlphaWriteEnable(false);
		alphaMode.setAlphaThreshold(0.01f);
		alphaMode.setColorWriteEnable(true);
		alphaMode.setBlending(CompositingMode.ALPHA);
		alphaMode.setDepthTestEnable(true);
		alphaMode.setDepthWriteEnable(true);
		compositingMode = alphaMode;

		// Must run after compositingMode is assigned, because both loaders attach it to every
		// appearance they build.
		loadShadeTextures(appearanceLayer);
		loadTextures(appearanceLayer);
		trees = new Vector();
		// Four slots, one per image name; buildGroups fills every slot.
		groups = new Group[4];
		buildGroups();
	}

	private void loadShadeTextures(int layer) {
		String[] names = new String[] {
				"tree1_shade.png", "tree2_shade.png",
				"tree3_shade.png", "tree4_shade.png" };
		for (int i = 0; i < names.length; i++) {
			// Wrapped as RGBA so the image's alpha channel takes part in blending and the alpha
			// threshold.
			Image2D image = new Image2D(Image2D.RGBA, Renderer
					.getImage("/courses/common/trees/" + names[i]));
			Texture2D texture = new Texture2D(image);
			texture.setFiltering(
					Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);

			Appearance appearance = new Appearance();
			appearance.setPolygonMode(CameraView.polygonMode);
			appearance.setCompositingMode(compositingMode);
			appearance.setTexture(0, texture);
			// The layer comes from the constructor argument, so all shade and tree appearances
			// share one layer.
			appearance.setLayer(layer);
			shadeTextures.addElement(appearance);
		}
	}

	private void loadTextures(int layer) {
		for (int i = 0; i < treeTextureNames.length; i++) {
			Image2D img = new Image2D(Image2D.RGBA,
					Renderer.getImage("/courses/common/trees/"
							+ treeTextureNames[i]));
			Texture2D texture = new Texture2D(img);
			texture.setFiltering(
					Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);

			Appearance appearance = new Appearance();
			appearance.setPolygonMode(CameraView.polygonMode);
			appearance.setCompositingMode(compositingMode);
			appearance.setTexture(0, texture);
			appearance.setLayer(layer);
			treeTextures.addElement(appearance);
		}
	}

	private void buildGroups() {
		// The bound of 4 relies on both appearance vectors holding four entries.
		for (int i = 0; i < 4; i++) {
			Group group = new Group();

			// Shade quad
			Mesh shade = MeshFactory.getMesh(4);
			shade.setAppearance(0, (Appearance) shadeTextures.elementAt(i));
			// The quad is scaled, lifted by 1, laid flat by 90 degrees about x, then turned by
			// baseRotation about its own z.
			shade.setScale(20, treeHeight, 1);
			shade.setTranslation(0, 1, 0);
			shade.postRotate(90, 1, 0, 0);
			shade.postRotate(baseRotation, 0, 0, 1);
			group.addChild(shade);

			// Four crossed tree meshes at 0, 90, 45, 135 degrees plus a random offset
			int[] angles = new int[] { 0, 90, 45, 135 };
			// nextRandom can be negative, so this gives a value from -359 to 359. For example,
			// -100 yields the angles -100, -10, -55 and 35.
			int offsetAngle = Debug.nextRandom() % 360;
			for (int j = 0; j < 4; j++) {
				Mesh tree = MeshFactory.getMesh(2);
				tree.setAppearance(0, (Appearance) treeTextures.elementAt(i));
				// The negative y scale mirrors the quad vertically, and the translation lifts it
				// 10 units.
				tree.setScale(20, -20, 1);
				tree.setTranslation(0, 10, 0);
				// Four planes at 45-degree spacing, so the tree looks solid from any horizontal
				// direction.
				tree.postRotate(angles[j] + offsetAngle, 0, 1, 0);
				group.addChild(tree);
			}

			groups[i] = group;
		}
	}
}
