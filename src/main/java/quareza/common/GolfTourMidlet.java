/*
 * Sets up the MIDlet. The constructor makes this MIDlet reachable from GolfCanvas, lights the
 * display where the Nokia UI class loads, and reads the text direction. startApp builds the
 * GolfMenu flow. pauseApp and destroyApp first let a shown canvas save its game through
 * hideNotify.
 */
package quareza.common;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.midlet.MIDlet;

import unnamed.AppFlow;
import unnamed.Debug;
import unnamed.GolfCanvas;
import unnamed.GolfMenu;
import unnamed.Messages;
import unnamed.Tables;

public class GolfTourMidlet extends MIDlet
{
    private AppFlow flow;
    public static GolfCanvas canvas;
    public static GameView gameView;

    public GolfTourMidlet() 
    {
        // Free memory before startup
        Runtime.getRuntime().gc();
        Runtime.getRuntime().freeMemory();
        
        // Give the canvas access to the midlet
        GolfCanvas.midlet = this;
        
        try
        {
	        Class.forName("com.nokia.mid.ui.DeviceControl");
	        DeviceControl.setLights(0, 100);
        }
        catch (ClassNotFoundException e)
        {
        	Debug.trace();
        }
        // Only a message 1 of exactly "1" selects right-to-left; any other value, null included,
        // leaves it false.
        Tables.rightToLeft = "1".equals(Messages.getMessage(1));
    }
    
    protected void pauseApp()
    {
    	hideCanvas();
    }
    
    public void startApp()
    {
        // startApp can run again after a pause, so the flow is made once.
        if (flow == null) 
        {
            flow = new GolfMenu(this);
        }
    }
    
    public void destroyApp(boolean unconditional)
    {
    	hideCanvas();
        notifyDestroyed();
    }
    
    public final void exitApp()
    {
    	notifyDestroyed();
    }
  
    private static void hideCanvas()
    {
    	if (canvas != null)
    	{
    		canvas.hideNotify();
    	}
    }
}
