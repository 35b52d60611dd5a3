/*
 * Counts the course table's keys that start with "tree" as tree types, then filterTrees builds,
 * for each type, a list of the trees farther than 25 units from a reference point. getVisibleTrees
 * reads that list, so filterTrees must run first or visibleTrees is still null. Per-type hit
 * radius and height come from four-entry arrays.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class CourseTrees {

    private Hashtable courseData;

    private Hashtable visibleTrees;

    private int treeCount = 0;

    /**
     * Indexed by tree type, so only types 0 to 3 are valid here and in treeHeights.
     */
    private final float[] hitRadii = {8.0F, 8.0F, 8.0F, 8.0F};

    private float[] treeHeights = {15.0F, 15.0F, 15.0F, 15.0F};

    public CourseTrees(Hashtable courseData) {
        this.courseData = courseData;


        for (Enumeration e = this.courseData.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();

            if (key.startsWith("tree")) {
                treeCount++;
            }
        }
    }

    public final int getTreeCount() {
        return treeCount;
    }

    public final Vector getVisibleTrees(int treeType) {
        return (Vector) visibleTrees.get("tree" + treeType);
    }

    public final float hitRadius(int treeType) {
        return hitRadii[treeType];
    }

    public final float treeHeight(int treeType) {
        return treeHeights[treeType];
    }

    public final Vec3 flagPosition() {
        return (Vec3) courseData.get("flag");
    }

    public final void filterTrees(Vec3 referencePoint) {
        if (visibleTrees == null) {
            visibleTrees = new Hashtable();
        }

        float maxDist = 25.0F;

        // Assumes the keys are numbered tree0 to tree(treeCount - 1); a gap makes courseData.get
        // return null for that type.
        for (int treeType = 0; treeType < treeCount; treeType++) {
            String treeKey = ("tree" + treeType);

            Vector trees = (Vector) courseData.get(treeKey);

            Vector filtered = new Vector(trees.size());

            for (Enumeration treeElements = trees.elements(); treeElements.hasMoreElements(); ) {
                Vec3 treePosition = (Vec3) treeElements.nextElement();

                // Only trees beyond the radius are kept, so a tree 10 units away is dropped and
                // one exactly 25 units away is also dropped.
                if (isBeyond(treePosition, referencePoint, maxDist)) {
                    filtered.addElement(treePosition);
                }
            }

            // Replaces any list stored for this type by an earlier call.
            visibleTrees.put(treeKey, filtered);
        }
    }

    private static boolean isBeyond(Vec3 treePosition, Vec3 referencePoint, float maxDist) {
        Plane3 delta = new Plane3(treePosition);
        delta.subtract(referencePoint);

        // Distance is the length of treePosition minus referencePoint, compared strictly.
        if (delta.length() > maxDist) {
            return true;
        }

        return false;
    }


}
