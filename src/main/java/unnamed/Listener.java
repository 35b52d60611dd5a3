package unnamed;

/**
 * Contract for a screen; getRound gives the Course that screen works with.
 */
public interface Listener {
    int getScreenId();
    
    Course getRound();
    
    void showScreen();
    
    void hideScreen();
    
    void repaint();
    
    void pause();
    
    void setBackground(int param1);
    
    void setScale(float param1);
    
    int interpolate(int param1, int param2, float param3);
    
    void setFocus(int param1);
    
    void setVisible(boolean param1);
    
    void resume();
    
    boolean isActive();
    
    void setSelection(int param1);
    
    void dispose();
}
