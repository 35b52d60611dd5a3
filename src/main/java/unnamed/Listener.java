package unnamed;

/**
 * Contract for a screen; getSaveGame gives the Course that screen works with.
 */
public interface Listener {
    int update();
    
    Course getSaveGame();
    
    void storeState();
    
    void requestExit();
    
    void onInput();
    
    void updateBall();
    
    void setHudState(int state);
    
    void adjustAim(float direction);
    
    int turnTowards(int x, int y, float step);
    
    void changeShotType(int deltaX);
    
    void moveMenuSelection(boolean next);
    
    void beginAiming();
    
    boolean isPlayerView();
    
    void selectClub(int direction);
    
    void advanceTurn();
}
