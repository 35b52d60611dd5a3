/*
 * Supplies hole data from a level table: the flag position under "flag" and tree positions in
 * vectors keyed "tree0", "tree1" and so on. The constructor counts keys starting with "tree" as
 * groups. updateNearbyTrees must run before getObstacles, because it builds the table that holds
 * each group's trees within 25 units of a position.
 */
package quareza.game.full.logic;

import baselib.vecmath.Tuple3;
import baselib.vecmath.Vector3;

import quareza.common.HoleInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TreeLayout implements HoleInfo {
   private Hashtable levelData;
   private Hashtable treesInRange;
   private int treeCount = 0;
   /**
    * The radius and height arrays each have four entries, so only group indices 0 to 3 are valid.
    */
   private final float[] treeRadii = new float[]{8.0F, 8.0F, 8.0F, 8.0F};
   private float[] treeHeights = new float[]{15.0F, 15.0F, 15.0F, 15.0F};

   TreeLayout(Hashtable data) {
      this.levelData = data;
      Enumeration ids = this.levelData.keys();

      while(ids.hasMoreElements()) {
         String key = (String)ids.nextElement();
         if (key.startsWith("tree")) {
            // The count only works if the keys "tree0" through "tree" + (count - 1) all exist,
            // since updateNearbyTrees rebuilds the key names from this count.
            ++this.treeCount;
         }
      }

   }

   public int getGroupCount() {
      return this.treeCount;
   }

   public Vector getObstacles(int hole) {
      return (Vector)this.treesInRange.get("tree" + hole);
   }

   public float getObstacleRadius(int hole) {
      return this.treeRadii[hole];
   }

   public float getObstacleHeight(int hole) {
      return this.treeHeights[hole];
   }

   public Tuple3 getFlagPosition() {
      return (Tuple3)this.levelData.get("flag");
   }

   public void updateNearbyTrees(Tuple3 pos) {
      if (this.treesInRange == null) {
         this.treesInRange = new Hashtable();
      }

      float maxDistance = 25.0F;

      for(int id = 0; id < this.treeCount; ++id) {
         String nodeName = "tree" + id;
         Vector trees = (Vector)this.levelData.get(nodeName);
         Vector nearby = new Vector(trees.size());
         Enumeration items = trees.elements();

         while(items.hasMoreElements()) {
            Tuple3 obj = (Tuple3)items.nextElement();
            if (this.isWithinRange(obj, pos, maxDistance)) {
               nearby.addElement(obj);
            }
         }

         // Each call replaces every group's list, so the lists reflect only the latest position.
         this.treesInRange.put(nodeName, nearby);
      }

   }

   private boolean isWithinRange(Tuple3 a, Tuple3 b, float maxRange) {
      Vector3 vec = new Vector3(a);
      vec.subtract(b);
      // The test is strictly less than, so a tree exactly 25 units away is left out.
      return vec.length() < maxRange;
   }
}
