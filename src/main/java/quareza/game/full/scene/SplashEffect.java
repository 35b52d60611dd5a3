/*
 * Plays a short flipbook animation on a textured mesh whose texture holds frameCount frames side
 * by side. The quad's texture coordinates span one frame width, and setFrame shifts them by
 * changing the texture-coordinate bias. play positions the mesh, records the start time and shows
 * it; update, called each tick, picks the frame from elapsed time and hides the mesh once
 * durationMs has passed.
 */
package quareza.game.full.scene;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import baselib.vecmath.Tuple3;

// A simple texture-array based effect

class SplashEffect
{
    private Mesh mesh;
    private int frameCount;
    private long durationMs;
    private long startTimeMs;

	public SplashEffect(String image, int frames, long durationMs, Tuple3 size, int layer, int shape)
    {
        this.frameCount = frames;
        this.durationMs = durationMs;
        mesh = MeshBuilder.createTexturedMesh(shape, image);

        Appearance ap = mesh.getAppearance(0);
        ap.setPolygonMode(CourseScene.polygonMode);
        ap.setLayer(layer);
        ap.setCompositingMode(CourseScene.compositingMode);
        Texture2D tex = ap.getTexture(0);
        tex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);

        float scale = 0.6f;

        mesh.setScale(size.x, size.y, size.z);

        // Change the texture coords for the quad
        short coords[];
        // Coordinates use a 0.001 scale, so val is the frame width in thousandths: 8 frames give
        // 125, a width of 0.125.
        short val = (short)(1000/frames);

        coords = new short[] { 0, 1000,  0, 0,  val, 0,   val, 1000};

        VertexBuffer vb = mesh.getVertexBuffer();
        VertexArray texCoords = new VertexArray(coords.length / 2, 2, 2);
        texCoords.set(0, coords.length / 2, coords);
        vb.setTexCoords(0, texCoords, 0.001f, new float[] { 0, 0, 0 });

        setFrame(0);
        mesh.setRenderingEnable(false);
    }
    
    public void play(Tuple3 pos, float rotation)
    {
        mesh.setOrientation(rotation, 0, 1, 0);
        mesh.setTranslation(pos.x, pos.y, pos.z);
        startTimeMs = System.currentTimeMillis();
        mesh.setRenderingEnable(true);
    }

    public Mesh getMesh()
    {
        return mesh;
    }

    public void update()
    {
        if(!mesh.isRenderingEnabled()) return;
        
        long delta = System.currentTimeMillis()-startTimeMs;
        if(delta > durationMs)
        {
            mesh.setRenderingEnable(false);
            return;
        }
        
        // With 8 frames over 800 ms, 300 ms elapsed gives frame (int)(8 * 0.375) = 3.
        int frame = (int)(frameCount * (delta / (float) durationMs));
        setFrame(frame);
    }
    
    private void setFrame(int frame)
    {
    	// Slide the texture coords and apply them
    	float width = 1 / (float)frameCount;
        VertexBuffer vb = mesh.getVertexBuffer();
        float[] bias = new float[]{frame*width,0, 0};
        float[] data = new float[4];
        // getTexCoords fills data with the current scale and bias and returns the
        // texture-coordinate array, which is reattached with the new bias of frame times width.
        vb.setTexCoords(0, vb.getTexCoords(0, data), 0.001f, bias);
    }

    public boolean isPlaying() {
        return mesh.isRenderingEnabled();
    }
}
