/*
 * Shows a splash image and a growing progress bar on a background thread while other work runs.
 * start stops the last sound, records the duration and launches run. run draws the image once,
 * then redraws the bar and flushes the screen every 100 ms until stop clears the shared running
 * flag. A second start while the flag is set is ignored, and all state is static, so only one
 * splash runs at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashLoader implements Runnable
{
    private static boolean running = false;
    private static Image splashImage = null;
    
    private static int durationMillis = 0;
    
    private SplashLoader()
    {
    }
    
    public static void start(final int durationMillis)
    {
        if (running)
            return;

        SplashLoader.durationMillis = durationMillis;
        
        SoundManager.stopLast();
        
        final Runnable loader = new SplashLoader();
        final Thread loaderThread = new Thread(loader);
        
        // The flag is raised before the thread starts, so a start call arriving right after this
        // one returns early.
        running = true;
        loaderThread.start();
    }
    
    public static void stop()
    {
        running = false;
        splashImage = null;
        System.gc();
    }
    
    public final void run()
    {
        boolean init = true;
        
        final long start = System.currentTimeMillis();
        
        while (running)
        {
            Runtime.getRuntime().gc();
            Runtime.getRuntime().freeMemory();
            
            if (init)
            {
                final Image image = getSplashImage();
                GameEngine.drawImage(image, 0, (GameEngine.getHeight() - image.getHeight()) >> 1);
                
                // The cached image is dropped right after its single draw so that its memory can
                // be collected while loading continues.
                splashImage = null;
                System.gc();
                
                init = false;
            }
            
            final long time;
            // Elapsed time over the requested duration: 500 ms into a 2000 ms splash gives 0.25.
            final float progress = (float)((time = System.currentTimeMillis()) - start) / durationMillis;
            drawProgress(progress);
            
            GameEngine.flushGraphics();
            GameEngine.sleep(100);
        }
    }
    
    private static void drawProgress(final float progress)
    {
        final Graphics graphics = GameEngine.getGraphics();
        // At 0.25 the bar is 55 of 220 pixels wide; the clamp stops it from growing past full
        // width once the time runs out.
        final float clampedProgress = MathUtil.clamp(progress, 0.0f, 1.0f);
        
        graphics.setColor(0x55f4c856);
        
        int padding = 10;
        
        int y = 280;
        int width = 220;
        
        // The extra pixel keeps the bar visible at zero progress.
        graphics.fillRect(padding, y, (int)(width * clampedProgress) + 1, 2);
        
        graphics.setColor(0x000000);
        // Black lines just above and below the bar border its current length.
        graphics.drawLine(padding, y + 2, padding + (int)(width * clampedProgress), y + 2);
        graphics.drawLine(padding, y - 1, padding + (int)(width * clampedProgress), y - 1);
    }
    
    public static Image getSplashImage()
    {
        // Loaded lazily, and loaded again on the next call after run or stop has cleared it.
        if (splashImage == null)
            splashImage = GameEngine.loadImageOrNull("/menu/menu_splash.png");
        
        return splashImage;
    }
}
