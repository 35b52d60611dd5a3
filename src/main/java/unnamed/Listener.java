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
    
    void setHudState(int param1);
    
    void adjustAim(float param1);
    
    int turnTowards(int param1, int param2, float param3);
    
    void changeShotType(int param1);
    
    void moveMenuSelection(boolean param1);
    
    void beginAiming();
    
    boolean isInFlight();
    
    void selectClub(int param1);
    
    void advanceTurn();
}
