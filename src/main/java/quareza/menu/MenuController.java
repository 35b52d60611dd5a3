package quareza.menu;

import java.util.Vector;

public interface MenuController {

    /**
     * Called as the menu becomes active.
     */
    public abstract void onEnter();
    
    public abstract void onExit();
    
    /**
     * Gets the default items and returns the list to show.
     */
    public abstract Vector buildItems(Vector defaultItems);

}
