package unnamed;

/**
 * A GameScreen that CameraView renders for: renderFrame draws the screen's overlay between fade
 * steps and sets updating when the view settles.
 */
public abstract class Widget extends GameScreen {
    public boolean updating = true;

    public abstract void drawOverlay();
}
