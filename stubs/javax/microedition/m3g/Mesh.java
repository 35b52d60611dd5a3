// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Mesh: a single-submesh node keeping its vertices, indices and appearance.
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final IndexBuffer triangles;
    private final Appearance[] appearances = new Appearance[1];

    /**
     * Null vertices or triangles are accepted here; M3G throws NullPointerException.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance) {
        this.vertices = vertices;
        this.triangles = triangles;
        appearances[0] = appearance;
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }
}
