/*
 * Extends Processor with back navigation, stopping, and a scores hook using Vectors.
 */
package quareza.menu;

import java.util.Vector;

import unnamed.Processor;

public interface MenuController extends Processor {

    public abstract void goBack();
    
    public abstract void stop();
    
    public abstract Vector recordScores(Vector defaultItems);

}
