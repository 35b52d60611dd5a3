/*
 * Holds one hole's table of named objects. The constructor counts the entries whose keys start
 * with "tree". getFlag returns the "flag" entry. filterTrees builds visibleTrees, which maps each
 * tree key to the positions more than 25 units from the camera.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Wind 
{
    private Hashtable data;
    public Hashtable visibleTrees;
    public int treeCount = 0;
    public final float[] treeWidths = { 8F, 8F, 8F, 8F };
    public float[] treeHeights = { 15F, 15F, 15F, 15F };
    
    public final Vector3 getFlag()
    {
        return (Vector3)data.get("flag");
    }

    public Wind(Hashtable hashtable) 
    {
        this.data = hashtable;

        Enumeration enumeration = data.keys();

        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();

            // filterTrees rebuilds names as tree0 to treeN-1 from this count, so tree keys must be
            // numbered that way, each holding a Vector of Vector3.
            if (key.startsWith("tree")) {
                treeCount++;
            }
        }
    }

    public final void filterTrees(Vector3 cameraPos) {
        if (visibleTrees == null) {
            visibleTrees = new Hashtable();
        }

        for (int i = 0; i < treeCount; i++) {
            String key = "tree" + i;
            Vector trees = (Vector) data.get(key);

            Vector filteredTrees = new Vector(trees.size());
            Enumeration e = trees.elements();

            while (e.hasMoreElements()) {
                Vector3 treePos = (Vector3) e.nextElement();
                UnitVector relative = new UnitVector(treePos);
                relative.subtract(cameraPos);
                
                float dist = relative.length();

                // Trees within 25 units of the camera are dropped; one 10 units away is left out
                // of visibleTrees.
                if (dist > 25f) {
                    filteredTrees.addElement(treePos);
                }
            }

            // put replaces the previous list, so visibleTrees reflects only the latest camera
            // position.
            visibleTrees.put(key, filteredTrees);
        }
    }
}
