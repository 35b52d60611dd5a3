package unnamed;

/**
 * The screen GameView runs: tick returns 2 when the screen is done.
 */
public interface Updatable {
    int tick();

    Course getCourse();

    void commitBallPosition();

    void requestExit();
}
