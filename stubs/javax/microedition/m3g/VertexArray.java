// Stand-in for JSR-184 (M3G) javax.microedition.m3g.VertexArray: per-vertex integer components.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    private final int components;
    private final int componentSize;
    private final short[] values;

    /**
     * Unlike M3G, this stub does not reject out-of-range counts or sizes.
     */
    public VertexArray(int numVertices, int numComponents, int componentSize) {
        this.components = numComponents;
        this.componentSize = componentSize;
        this.values = new short[numVertices * numComponents];
    }

    public void set(int firstVertex, int numVertices, short[] src) {
        System.arraycopy(src, 0, values, firstVertex * components, numVertices * components);
    }
}
