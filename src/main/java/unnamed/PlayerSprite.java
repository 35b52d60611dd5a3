/*
 * Wraps the player figure as a 2D Sprite cut into 77×120 frames and placed at screen position
 * (44,128). The constructor sets usesSprite2D to true, so the Sprite3D is not built there and
 * sprite3d stays null. setPose always selects the animation frame on the 2D sprite. Only when
 * usesSprite2D is false does it also place sprite3d as an upright billboard at the given position.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;

public final class PlayerSprite
{
    Sprite3D sprite3d;

    private Vector frames;

    boolean usesSprite2D;
    boolean visible;
    Sprite sprite2d;

    public PlayerSprite()
    {
        try
        {
            frames = new Vector();
            usesSprite2D = true;
            sprite2d = new Sprite(Renderer.loadImage("/courses/common/objects/player_all.png"), 77, 120);
            visible = true;
            sprite2d.setPosition(44, 128);
            if(!usesSprite2D)
            {
                Appearance appearance = new Appearance();
                appearance.setCompositingMode(CameraView.compositingMode);
                appearance.setLayer(63);
                sprite3d = new Sprite3D(true, (Image2D)frames.elementAt(0), appearance);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * frame is used directly as the sprite frame index; Sprite.setFrame throws
     * IndexOutOfBoundsException when it is outside the frame sequence.
     */
    public final void setPose(Vector3 position, Vector3 target, int frame)
    {
        if(usesSprite2D)
        {
            setAnimationFrame(frame);
        } else
        {
            setAnimationFrame(frame);
            // The scale of 1.2833333 by 2 equals 77/60 by 120/60, which keeps the frame's aspect
            // ratio, and the z scale of 0 flattens the figure. The sideways shift of 0.64166665 is
            // half that width, taken along the cross of the viewing direction and up. The figure
            // is also raised 1 unit.
            Transform worldTransform = IdentityTransform.getIdentity();
            UnitVector toViewer = new UnitVector(target);
            toViewer.subtract(position);
            toViewer.normalize();
            UnitVector upVec = new UnitVector(0.0F, 1.0F, 0.0F);
            UnitVector cross = new UnitVector();
            cross.setCross(toViewer, upVec);
            cross.normalize();
            cross.scale(0.64166665F);
            worldTransform.postTranslate(position.x - cross.x, position.y + 1.0F, position.z - cross.z);
            worldTransform.postScale(1.2833333F, 2.0F, 0.0F);
            sprite3d.setTransform(worldTransform);
        }
    }

    private void setAnimationFrame(int i)
    {
      sprite2d.setFrame(i);
    }
}
