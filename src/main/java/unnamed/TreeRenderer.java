/*
 * Renders trees as shared clusters. Each of the four textures gets a prebuilt Group holding a flat
 * shadow quad and four crossed vertical quads, and each placed tree is kept only as a record of
 * position and type. The constructor must run its steps in order: the appearances use the shared
 * CompositingMode, and buildTreeGroups indexes both appearance lists. placeTree only appends a
 * record; renderTrees then draws each record in immediate mode by rendering its type's Group with
 * a translation-only Transform, so one Group is drawn many times per frame.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class TreeRenderer {
    private Vector treeAppearances = new Vector();
    private Vector shadeAppearances = new Vector();
    private Vector pendingTrees = new Vector();
    /**
     * Degrees of rotation about Z applied to the shadow quad after it is laid flat, which skews
     * the shadow to one side.
     */
    private float tiltAngle;
    /**
     * Length of the shadow quad along its tall axis.
     */
    private float treeHeight;
    private CompositingMode compositingMode;
    private Vector treeInstances;
    private Group[] treeGroups;
    /**
     * The index in this array is the tree type passed to placeTree and the Group index used in
     * renderTrees.
     */
    private final String[] treeTextureNames;

    public TreeRenderer(int layer) {
        this.tiltAngle = 65.0F;
        this.treeHeight = 30.0F;
        String[] textString = new String[]{"tree1.png", "tree2.png", "tree3.png", "tree4.png"};
        this.treeTextureNames = textString;
        this.createCompositingMode();
        this.loadShadeAppearances(layer);
        this.loadTreeAppearances(layer);
        this.treeInstances = new Vector();
        this.treeGroups = new Group[4];
        this.buildTreeGroups();
    }

    private void createCompositingMode() {
        CompositingMode compositingMode = new CompositingMode();
        compositingMode.setAlphaWriteEnable(false);
        // Alpha testing drops nearly transparent texels, so the empty space around leaves writes
        // neither color nor depth and does not hide trees behind it.
        compositingMode.setAlphaThreshold(0.01F);
        compositingMode.setColorWriteEnable(true);
        compositingMode.setBlending(CompositingMode.ALPHA);
        compositingMode.setDepthTestEnable(true);
        compositingMode.setDepthWriteEnable(true);
        this.compositingMode = compositingMode;
    }

    private void loadShadeAppearances(int layer) {
        String[] textString = new String[]{"tree1_shade.png", "tree2_shade.png", "tree3_shade.png", "tree4_shade.png"};

        for (int i = 0; i < textString.length; ++i) {
            this.shadeAppearances.addElement(createTreeAppearance(new StringBuffer().append("/courses/common/trees/").append(textString[i]).toString(), layer, this.compositingMode));
        }
    }

    private void loadTreeAppearances(int layer) {
        for (int i = 0; i < this.treeTextureNames.length; ++i) {
            this.treeAppearances.addElement(createTreeAppearance(new StringBuffer().append("/courses/common/trees/").append(this.treeTextureNames[i]).toString(), layer, this.compositingMode));
        }
    }

    private static Appearance createTreeAppearance(String path, int layer, CompositingMode compositingMode) {
        Image2D image2D = new Image2D(Image2D.RGBA, GameEngine.loadImage(path));
        Texture2D texture2D = new Texture2D(image2D);
        texture2D.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
        Appearance appearance = new Appearance();
        appearance.setPolygonMode(CameraView.polygonMode);
        appearance.setCompositingMode(compositingMode);
        appearance.setTexture(0, texture2D);
        // The layer comes from the constructor argument and is the same for every tree and shadow
        // appearance.
        appearance.setLayer(layer);
        return appearance;
    }

    private void addTree(int textureType, float x, float z) {
        this.addInstance(textureType, x, z);
    }

    public final void placeTree(int treeType, Vec3 position, Group parentGroup) {
        this.addTree(treeType, position.x, position.z);
    }

    private void buildTreeGroups() {
        for (int i = 0; i < 4; ++i) {
            Group group = new Group();
            // Key 4 is the quad standing on its bottom edge. Scaling it by 20 and treeHeight,
            // rotating it 90 degrees about X and then tiltAngle about Z lays it on the ground as
            // the shadow.
            Mesh mesh = MeshLoader.createMesh(4);
            mesh.setAppearance(0, (Appearance)this.shadeAppearances.elementAt(i));
            mesh.setScale(20.0F, this.treeHeight, 1.0F);
            mesh.setTranslation(0.0F, 1.0F, 0.0F);
            mesh.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
            mesh.postRotate(this.tiltAngle, 0.0F, 0.0F, 1.0F);
            group.addChild(mesh);
            int[] angleOffsets;
            // Four vertical quads at 0, 90, 45 and 135 degrees form an eight-armed star that looks
            // solid from any side. One random offset per type turns the whole cluster, so every
            // tree of a type has the same orientation.
            int angle = (angleOffsets = new int[]{0, 90, 45, 135})[0];
            int randomOffset = RandomSource.nextInt() % 360;

            for (int j = 0; j < 4; ++j) {
                mesh = MeshLoader.createMesh(2);
                mesh.setAppearance(0, (Appearance)this.treeAppearances.elementAt(i));
                // The negative Y scale flips the quad vertically, and the translation lifts it 10
                // units.
                mesh.setScale(20.0F, -20.0F, 1.0F);
                mesh.setTranslation(0.0F, 10.0F, 0.0F);
                mesh.postRotate((float)(angleOffsets[j] + randomOffset), 0.0F, 1.0F, 0.0F);
                group.addChild(mesh);
            }

            this.treeGroups[i] = group;
        }
    }

    public final void renderTrees(Graphics3D g3d) {
        Transform transform = new Transform();
        transform.setIdentity();
        float[] matrix = new float[16];
        // Transform.get fills a row-major 4x4 matrix, so entries 3, 7 and 11 are the translation
        // column; the rest stays identity for every tree.
        transform.get(matrix);
        Enumeration enumeration = this.treeInstances.elements();

        while (enumeration.hasMoreElements()) {
            TreeSpot tree = (TreeSpot)enumeration.nextElement();
            // The spot's x and z are used as world x and z and its groupIndex selects the
            // Group, with height always 0.
            matrix[3] = tree.x;
            matrix[7] = 0.0F;
            matrix[11] = tree.z;
            transform.set(matrix);
            g3d.render(this.treeGroups[(int)tree.groupIndex], transform);
        }

    }

    private void addInstance(int textureType, float x, float z) {
        this.treeInstances.addElement(new TreeSpot(x, z, textureType));
    }
}
