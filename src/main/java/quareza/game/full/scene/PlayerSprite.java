/*
 * Draws the player as a frame-animated 2D sprite and can also hold a 3D shadow billboard. With
 * is2D set, update only changes the sprite frame and paint draws it at a fixed screen position. In
 * the 3D branch, a Sprite3D shadow is created and updateTransform places it beside the player's
 * position, facing along the player's heading.
 */
package quareza.game.full.scene;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;

public class PlayerSprite {

	private Vector images;

	private Sprite3D shadowSprite;

	private Sprite playerSprite;

	private boolean is2D;

	private boolean visible;

	public PlayerSprite() {
		try {
			initSprites();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	private void initSprites() throws IOException {
		images = new Vector();
		is2D = true;
		// The sheet is cut into frames of 77×120 pixels. The frame index passed to setFrame
		// selects among them.
		playerSprite = new Sprite(baselib.device.GameScreen
				.loadImage("/courses/common/objects/player_all.png"), 77, 120);
		visible = true;
		// Screen position of the sprite's top-left corner, in pixels.
		playerSprite.setPosition(44, 128);
		if (!is2D) {
			Appearance appearance = new Appearance();
			appearance.setCompositingMode(CourseScene.compositingMode);
			// 63 is the highest M3G layer, so this sprite sorts after lower-layer objects.
			appearance.setLayer(63);
			shadowSprite = new Sprite3D(true, (Image2D) images.elementAt(0),
					appearance);
		}
	}

	public void update(baselib.vecmath.Tuple3 position, baselib.vecmath.Tuple3 target, int frame) {
		if (is2D) {
			setFrame(frame);
		} else {
			updateTransform(position, target, frame);
		}
	}

	private void updateTransform(baselib.vecmath.Tuple3 position, baselib.vecmath.Tuple3 target,
			int frame) {
		setFrame(frame);
		Transform transform = IdentityTransforms.getIdentity();
		float shadowWidth = 1.2833333F;
		baselib.vecmath.Vector3 direction = new baselib.vecmath.Vector3(target);
		direction.subtract(position);
		direction.normalize();
		baselib.vecmath.Vector3 up = new baselib.vecmath.Vector3(0.0F, 1.0F, 0.0F);
		baselib.vecmath.Vector3 right = new baselib.vecmath.Vector3();
		// The cross product of the facing direction and world up is a horizontal vector
		// perpendicular to the heading. It is then scaled to half the shadow width.
		right.cross(direction, up);
		right.normalize();
		right.scale(shadowWidth / 2.0F);
		// Subtracting the half-width side vector shifts the shadow sideways from the player by
		// half its width, and the y offset lifts it by 1.
		transform.postTranslate(position.x - right.x, position.y + 1.0F,
				position.z - right.z);
		// The z scale of zero flattens the sprite in depth. The x scale uses the same width as the
		// offset above.
		transform.postScale(shadowWidth, 2.0F, 0.0F);
		shadowSprite.setTransform(transform);
	}

	public void setFrame(int frame) {
		playerSprite.setFrame(frame);
	}

	Sprite3D getShadowSprite() {
		return shadowSprite;
	}

	public void setShadowEnabled(boolean enabled) {
		if (shadowSprite != null) {
			shadowSprite.setRenderingEnable(enabled);
		}
		visible = true;
	}

	boolean is2D() {
		return is2D;
	}

	/**
	 * Draws onto the shared GameScreen graphics and skips drawing when not visible.
	 */
	void paint() {
		if (!visible) {
			return;
		}
		playerSprite.paint(baselib.device.GameScreen.getGraphics());
	}
}
