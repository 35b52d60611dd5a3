/*
 * Shows the golfer as a frame-animated sprite. The constructor loads a sheet of 77x120 frames into
 * a 2D Sprite placed at (44, 128), and updatePlayer picks the frame to show. A second path places
 * a Sprite3D in the world, facing from the player toward the target, chosen by the is2D flag that
 * loadSprites sets. paint draws the 2D sprite only once loading has marked the model ready.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;

public final class PlayerModel {
    public Sprite3D sprite3D;
    private Vector frames;
    public boolean is2D;
    private boolean loaded;
    private Sprite sprite2D;

    public PlayerModel() {
        try {
            this.loadSprites();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    private void loadSprites() throws IOException {
        this.frames = new Vector();
        this.is2D = true;
        // Sprite cuts the image into frames of 77 by 120 pixels, numbered row by row; setFrame
        // selects among them.
        this.sprite2D = new Sprite(GameEngine.loadImageOrNull("/courses/common/objects/player_all.png"), 77, 120);
        this.loaded = true;
        this.sprite2D.setPosition(44, 128);
        if (!this.is2D) {
            Appearance appearance = new Appearance();
            appearance.setCompositingMode(CameraView.compositingMode);
            appearance.setLayer(63);
            Image2D image2D = (Image2D)this.frames.elementAt(0);
            this.sprite3D = new Sprite3D(true, image2D, appearance);
        }
    }

    public final void updatePlayer(Vec3 position, Vec3 target, int frame) {
        if (this.is2D) {
            this.setFrame(frame);
        } else {
            this.updateSprite3D(position, target, frame);
        }

    }

    private void updateSprite3D(Vec3 position, Vec3 target, int frame) {
        this.setFrame(frame);
        Transform transform = SharedTransform.getIdentityTransform();
        // Width of the 3D sprite in world units.
        float scale = 1.2833333F;
        Plane3 normal = new Plane3(target);
        normal.subtract(position);
        normal.normalize();
        Plane3 up = new Plane3(0.0F, 1.0F, 0.0F);
        Plane3 cross = new Plane3();
        // Crossing the player-to-target direction with world up gives the sideways axis. Shifting
        // along it by half the width, about 0.64, offsets the sprite to one side of the player.
        cross.setCross(normal, up);
        cross.normalize();
        cross.scale(scale / 2.0F);
        // Raising the sprite one unit, half its height of 2, puts its base at the player's y.
        transform.postTranslate(position.x - cross.x, position.y + 1.0F, position.z - cross.z);
        transform.postScale(scale, 2.0F, 0.0F);
        this.sprite3D.setTransform(transform);
    }

    private void setFrame(int frame) {
        this.sprite2D.setFrame(frame);
    }

    public final void setRenderingEnabled(boolean enabled) {
        if (this.sprite3D != null) {
            this.sprite3D.setRenderingEnable(enabled);
        }

        this.loaded = true;
    }

    public final void paint() {
        // Nothing is drawn until loading has set loaded.
        if (this.loaded) {
            this.sprite2D.paint(GameEngine.getGraphics());
        }
    }
}
