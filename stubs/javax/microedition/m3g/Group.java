// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Group: a node holding an ordered list of children.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    public void addChild(Node child) {
        children.addElement(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }
}
