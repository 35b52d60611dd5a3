/*
 * Draws a forest by reusing four prebuilt tree groups at recorded ground positions. The
 * constructor loads one shade appearance and one tree appearance per tree type. buildTreeGroups
 * then indexes both lists 0–3, so it must run after loading. Each group holds one quad laid on the
 * ground with the shade texture and four upright quads with the tree texture, crossed at 45°
 * steps. addTree only records a placement. render draws each placement's group with a
 * translation-only transform.
 */
package quareza.game.full.scene;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

class TreeLayer {

	private float rotationDegrees;

	private float treeHeight;

	private CompositingMode compositingMode;

	private PolygonMode polygonMode;

	private Mesh[] treeMeshes;

	private final String[] treeImageNames = { "tree1.png", "tree2.png",
			"tree3.png", "tree4.png" };

	private Vector trunkAppearances = new Vector();

	private Vector shadeAppearances = new Vector();

	private Vector treeImages = new Vector();

	private Vector placements;

	private Group[] treeGroups;

	private int variant;

	/**
	 * courseIndex and holeIndex are not read. The variant is passed as the appearance layer.
	 */
	public TreeLayer(int courseIndex, int holeIndex, int variant) {
		this.rotationDegrees = 65;
		this.treeHeight = 30;
		initCompositingMode(variant);
		addShadeTrees(variant);
		switch (2) {
		case 1:
			loadImages();
			break;
		case 2:
			addTrees(variant);
			break;
		case 3:
			loadMaterialTrees(variant);
			break;
		}
		this.placements = new Vector();
		this.treeGroups = new Group[4];
		// Needs shadeAppearances and trunkAppearances already filled. It also needs treeHeight
		// set, since that sets the ground quad's length.
		buildTreeGroups();
		this.variant = variant;
	}

	private void initCompositingMode(int layer) {
		CompositingMode mode = new CompositingMode();
		mode.setAlphaWriteEnable(false);
		// Fragments with alpha at or below 0.01 are discarded, so transparent texels around the
		// tree outline write no depth and don't hide trees behind them.
		mode.setAlphaThreshold(0.01F);
		mode.setColorWriteEnable(true);
		mode.setBlending(CompositingMode.ALPHA);
		mode.setDepthTestEnable(true);
		mode.setDepthWriteEnable(true);
		compositingMode = mode;
	}

	private void addShadeTrees(int layer) {
		String[] shadeNames = { "tree1_shade.png", "tree2_shade.png",
				"tree3_shade.png", "tree4_shade.png" };
		for (int i = 0; i < shadeNames.length; i++) {
			shadeAppearances.addElement(createTreeAppearance(
					"/courses/common/trees/" + shadeNames[i], layer,
					compositingMode));
		}
	}

	private void addTrees(int layer) {
		for (int i = 0; i < treeImageNames.length; i++) {
			trunkAppearances.addElement(createTreeAppearance(
					"/courses/common/trees/" + treeImageNames[i],
					layer, compositingMode));
		}
	}

	private void loadImages() {
		for (int i = 0; i < treeImageNames.length; i++) {
			treeImages.addElement(new Image2D(Image2D.RGBA, baselib.device.GameScreen
					.loadImageAlt("/courses/common/trees/"
							+ treeImageNames[i])));
		}
	}

	private void loadMaterialTrees(int layer) {
		polygonMode = new PolygonMode();
		polygonMode.setCulling(PolygonMode.CULL_NONE);
		polygonMode.setWinding(PolygonMode.WINDING_CCW);
		polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
		polygonMode.setPerspectiveCorrectionEnable(true);
		baselib.scenetools.SceneData sceneData = null;
		treeMeshes = new Mesh[4];
		for (int i = 0; i < 4; i++) {
			try {
				sceneData = new baselib.scenetools.SceneData("/courses/common/trees/tree"
						+ (i + 1) + ".bin");
				sceneData.traceEntries();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
			// Only the "Bark" entry of each scene file becomes a mesh.
			treeMeshes[i] = sceneData.getEntry("Bark").createMesh(null);
		}
		String[] materialNames = { "tree_material1.png", "tree_material2.png",
				"tree_material3.png", "tree_material4.png" };
		for (int i = 0; i < materialNames.length; i++) {
			trunkAppearances.addElement(createTreeAppearance(
					"/courses/common/trees/" + materialNames[i],
					layer, compositingMode));
		}
	}

	private Appearance createTreeAppearance(String path, int layer,
			CompositingMode mode) {
		Texture2D texture = new Texture2D(new Image2D(Image2D.RGBA,
				baselib.device.GameScreen.loadImageAlt(path)));
		texture.setFiltering(Texture2D.FILTER_NEAREST,
				Texture2D.FILTER_NEAREST);
		Appearance appearance = new Appearance();
		appearance.setPolygonMode(CourseScene.polygonMode);
		appearance.setCompositingMode(mode);
		appearance.setTexture(0, texture);
		// The layer decides this appearance's place in the M3G draw order. Here it is the variant
		// passed to the constructor.
		appearance.setLayer(layer);
		return appearance;
	}

	/**
	 * Only the position and tree index are stored. The group argument is not used, and drawing
	 * happens later in render.
	 */
	public void addTree(int treeIndex, float x, float z, Group group) {
		addPlacement(treeIndex, x, z);
	}

	public void addTreeAt(int treeIndex, baselib.vecmath.Tuple3 position,
			Group group) {
		addTree(treeIndex, position.x, position.z, group);
	}

	private void buildTreeGroups() {
		for (int treeIndex = 0; treeIndex < 4; treeIndex++) {
			Group group = new Group();
			// Shape 4 stands on y = 0, and the 90° turn about X lays it flat. Its local y then
			// becomes depth, so the 30-unit treeHeight sets its length along the ground. The
			// second rotation then turns it about Z by rotationDegrees.
			Mesh mesh = MeshBuilder.createMesh(4);
			mesh.setAppearance(0, (Appearance) shadeAppearances
					.elementAt(treeIndex));
			mesh.setScale(20.0F, treeHeight, 1.0F);
			mesh.setTranslation(0.0F, 1.0F, 0.0F);
			mesh.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
			mesh.postRotate(rotationDegrees, 0.0F, 0.0F, 1.0F);
			group.addChild(mesh);
			int shadeCount = 4;
			int[] angles = { 0, 90, 45, 135 };
			// The remainder keeps the sign of nextInt(), so the offset lies in -359..359. Either
			// sign gives a valid rotation angle.
			int offset = baselib.misc.RandomUtil.nextInt() % 360;
			for (int j = 0; j < shadeCount; j++) {
				Mesh shadeMesh = MeshBuilder.createMesh(2);
				shadeMesh.setAppearance(0, (Appearance) trunkAppearances
						.elementAt(treeIndex));
				// The negative y scale flips the quad vertically. With the lift of 10, it spans y
				// 0..20 above the ground.
				shadeMesh.setScale(20.0F, -20.0F, 1.0F);
				shadeMesh.setTranslation(0.0F, 10.0F, 0.0F);
				// Angles 0, 90, 45 and 135 plus the shared offset give four planes 45° apart
				// around the vertical axis. Example: an offset of 10 gives 10, 100, 55 and 145.
				shadeMesh.postRotate(angles[j] + offset, 0.0F, 1.0F, 0.0F);
				group.addChild(shadeMesh);
			}
			treeGroups[treeIndex] = group;
		}
	}

	public void render(Graphics3D graphics3D) {
		Enumeration enumeration = placements.elements();
		Transform transform = new Transform();
		transform.setIdentity();
		float[] values = new float[16];
		// The identity is fetched once in row-major order. Only the translation entries, indices
		// 3, 7 and 11, change per placement.
		transform.get(values);
		while (enumeration.hasMoreElements()) {
			baselib.vecmath.Quaternion placement = (baselib.vecmath.Quaternion) enumeration
					.nextElement();
			// The placement's w field is used as the X translation, its y field as the Z
			// translation, and its z field as the group index.
			values[3] = placement.w;
			values[7] = 0.0F;
			values[11] = placement.y;
			transform.set(values);
			graphics3D.render(treeGroups[(int) placement.z], transform);
		}
	}

	private void addPlacement(int treeIndex, float x, float z) {
		placements.addElement(new baselib.vecmath.Quaternion(x, 0.0F, z, treeIndex));
	}
}
