/*
 * Plays a flipbook animation on a textured mesh whose texture holds its frames side by side in one
 * row. The constructor sets texture coordinates covering one frame's width and hides the mesh.
 * start places, orients and shows the mesh and records the start time. Each update picks the frame
 * from elapsed time and hides the mesh once the duration has passed, so whether the mesh is
 * rendering doubles as the playing state.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class SplashEffect {
    private int frameCount;
    private long duration;
    public Mesh mesh;
    private long startTime;

    public SplashEffect(String texturePath, int animFrames, long animDuration, Vec3 scaleVec, int layer, int textureFlags) {
        this.frameCount = animFrames;
        this.duration = animDuration;
        
        this.mesh = MeshLoader.createTexturedMesh(textureFlags, texturePath);
        Appearance app = this.mesh.getAppearance(0);
        app.setPolygonMode(CameraView.polygonMode);
        app.setLayer(layer);
        CompositingMode compositing = CameraView.compositingMode;
        app.setCompositingMode(compositing);
        
        Texture2D tex = app.getTexture(0);
        tex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
        this.mesh.setScale(scaleVec.x, scaleVec.y, scaleVec.z);
        
        // Texture coordinates are integers scaled by 0.001, so 1000 spans the full texture; with 8
        // frames each frame is 125 units, or 0.125 wide. A frameCount of zero makes this integer
        // division throw.
        int frameSize = 1000 / this.frameCount;
        short[] texCoords = new short[8];
        texCoords[0] = 0;
        texCoords[1] = 1000;
        texCoords[2] = 0;
        texCoords[3] = 0;
        texCoords[4] = (short)frameSize;
        texCoords[5] = 0;
        texCoords[6] = (short)frameSize;
        texCoords[7] = 1000;
        
        VertexBuffer vb = this.mesh.getVertexBuffer();
        VertexArray texCoordArray = new VertexArray(texCoords.length / 2, 2, 2);
        texCoordArray.set(0, texCoords.length / 2, texCoords);
        vb.setTexCoords(0, texCoordArray, 0.001F, new float[]{0.0F, 0.0F, 0.0F});
        
        this.setFrame(0);
        this.mesh.setRenderingEnable(false);
    }

    public final void start(Vec3 position, float rotation) {
        this.mesh.setOrientation(rotation, 0.0F, 1.0F, 0.0F);
        this.mesh.setTranslation(position.x, position.y, position.z);
        this.startTime = System.currentTimeMillis();
        this.mesh.setRenderingEnable(true);
    }

    public final void update() {
        if (!this.mesh.isRenderingEnabled()) {
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - this.startTime;
        if (elapsed > this.duration) {
            this.mesh.setRenderingEnable(false);
            return;
        }
        
        // With 800 ms over 8 frames, 350 ms elapsed gives 0.4375 * 8 = 3.5, truncated to frame 3.
        int frameIndex = (int)((float)elapsed / (float)this.duration * (float)this.frameCount);
        this.setFrame(frameIndex);
    }

    private void setFrame(int frameIndex) {
        float uvscale = 1.0F / (float)this.frameCount;
        float[] translation = new float[4];
        VertexBuffer vb = this.mesh.getVertexBuffer();
        
        // Reads back the current coordinate array and replaces only the bias, shifting U by
        // frameIndex / frameCount; frame 3 of 8 starts at 0.375.
        VertexArray defaultTexCoords = vb.getTexCoords(0, translation);
        vb.setTexCoords(0, defaultTexCoords, 0.001F, new float[]{(float)frameIndex * uvscale, 0.0F, 0.0F});
    }

    public final boolean isPlaying() {
        return this.mesh.isRenderingEnabled();
    }
}
