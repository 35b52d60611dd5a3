// Stand-in for JSR-184 (M3G) javax.microedition.m3g.VertexBuffer: vertex arrays with their scale and bias.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    private VertexArray positions, normals;
    private float positionScale = 1;
    private final float[] positionBias = new float[3];
    private final VertexArray[] texCoords = new VertexArray[2];
    private final float[] texScale = new float[2];
    private final float[][] texBias = new float[2][3];

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        positionScale = scale;
        // A short position bias is zero-padded here, where M3G throws IllegalArgumentException.
        copyBias(bias, positionBias);
    }

    public void setTexCoords(int index, VertexArray coords, float scale, float[] bias) {
        texCoords[index] = coords;
        texScale[index] = scale;
        copyBias(bias, texBias[index]);
    }

    // Fills scaleBias with the scale followed by the bias values.
    public VertexArray getTexCoords(int index, float[] scaleBias) {
        // A scaleBias shorter than four is partly filled, where M3G throws.
        if (scaleBias != null) {
            scaleBias[0] = texScale[index];
            for (int i = 0; i < 3 && i + 1 < scaleBias.length; i++) scaleBias[i + 1] = texBias[index][i];
        }
        return texCoords[index];
    }

    public void setNormals(VertexArray normals) {
        this.normals = normals;
    }

    private static void copyBias(float[] bias, float[] dst) {
        for (int i = 0; i < 3; i++) dst[i] = (bias != null && i < bias.length) ? bias[i] : 0;
    }
}
