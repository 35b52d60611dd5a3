/*
 * Plays a sprite-sheet animation on one mesh by sliding its texture coordinates across frames laid
 * side by side. The constructor builds the mesh hidden, with coordinates covering frame 0. place
 * shows the mesh and restarts the clock. update must then be called repeatedly: it picks the frame
 * from elapsed time and hides the mesh once the duration has passed.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * An animated sprite that plays through a sprite-sheet by
 * adjusting UV coordinates.
 */
final class AnimatedSprite {
	private int frameCount;
	private long duration;
	private long startTime;
	Mesh mesh;

	public AnimatedSprite(String spriteSheet, int frames, long durationMs,
			Vector3 scale, int appearanceLayer, int meshType) {
		frameCount = frames;
		duration = durationMs;

		mesh = MeshFactory.createMesh(meshType, spriteSheet);
		Appearance appearance = mesh.getAppearance(0);
		appearance.setPolygonMode(CameraView.polygonMode);
		appearance.setLayer(appearanceLayer);
		appearance.setCompositingMode(CameraView.compositingMode);
		Texture2D texture = appearance.getTexture(0);
		texture.setFiltering(
				Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);

		mesh.setScale(scale.x, scale.y, scale.z);

		// Set up UV coordinates for the first frame
		short frameHeight = (short) (1000 / frameCount);
		short[] texCoords = new short[] {
				0, 1000,
				0, 0,
				frameHeight, 0,
				frameHeight, 1000
		};

		VertexBuffer vb = mesh.getVertexBuffer();
		VertexArray uvArray = new VertexArray(texCoords.length / 2, 2, 2);
		uvArray.set(0, texCoords.length / 2, texCoords);

		// A scale of 0.001 maps the 0..1000 short values back onto 0..1.
		float scaleX = 0.001f;
		float[] bias = new float[] { 0, 0, 0 };
		vb.setTexCoords(0, uvArray, scaleX, bias);

		setFrame(0);
		mesh.setRenderingEnable(false); // start hidden
	}

	public final void place(Vector3 position, float orientation) {
		mesh.setOrientation(orientation, 0, 1, 0);
		mesh.setTranslation(position.x, position.y, position.z);
		// Restarts the animation timeline, so each call to place replays the sequence from the
		// beginning.
		startTime = System.currentTimeMillis();
		mesh.setRenderingEnable(true);
	}

	public final void update() {
		// Hidden sprites skip all work, so a finished animation is never advanced again.
		if (!mesh.isRenderingEnabled())
			return;

		long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed >= duration) {
			mesh.setRenderingEnable(false);
			return;
		}

		// Fraction of the run elapsed. With 4 frames over 1000 ms, 600 ms gives t = 0.6 and frame
		// 2.
		float t = (float) elapsed / duration;
		setFrame((int) (t * frameCount));
	}

	private void setFrame(int frame) {
		float frameWidth = 1.0f / frameCount;
		float[] bias = new float[4];

		VertexBuffer vb = mesh.getVertexBuffer();
		// Reuses the existing coordinate array; only the scale and bias change from frame to
		// frame.
		VertexArray uvArray = vb.getTexCoords(0, bias);
		float scaleX = 0.001f;
		// The bias shifts every u by frame/frameCount. With 4 frames, frame 2 adds 0.5, so 0..0.25
		// becomes 0.5..0.75.
		vb.setTexCoords(0, uvArray, scaleX,
				new float[] { frame * frameWidth, 0, 0 });
	}
}
