/*
 * Shows the splash image with a progress bar, drawn on its own thread until hideSplash clears the
 * shared running flag. showSplash starts at most one thread at a time. The thread draws the image
 * once, centred vertically, then every 100 ms redraws a bar whose length is elapsed time over the
 * given duration, clamped to 0..1. loadSplashImage caches the image until hideSplash or the thread
 * drops it.
 */
package quareza.common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MathUtil;
import unnamed.Screen;

public final class SplashScreen implements Runnable {
    private static boolean running= false;
    private static Image splashImage= null;
    private static int durationMs= 0;
    
    private SplashScreen() {
    }
    
    public static void showSplash(int durationMs) {
        if(running)
            return;
        
        SplashScreen.durationMs= durationMs;
        
        SoundPlayer.stopSound();
        
        SplashScreen splashScreen= new SplashScreen();
        Thread t= new Thread(splashScreen);
        running= true;
        t.start();
    }
    
    public static void hideSplash() {
        running= false;
        splashImage= null;
        System.gc();
    }
    
    public final void run() {
        boolean firstLoad= false;
        
        long startTime= System.currentTimeMillis();
        
        while(running) {
            Runtime.getRuntime().gc();
            Runtime.getRuntime().freeMemory();
            
            if(firstLoad == false) {
                // load background image
                Image image= loadSplashImage();
                Screen.drawImage(image, 0,
                (Screen.getHeight() - image.getHeight()) >> 1);
                
                // Drops the cached image after one draw so its memory can be reclaimed while the
                // bar animates.
                splashImage= null;
                System.gc();
                
                firstLoad= true;
            }
            
            float pt= System.currentTimeMillis() - startTime;
            
            float percent= pt / durationMs;
            
            Graphics g= Screen.getGraphics();
            
            percent= MathUtil.clamp(percent, 0, 1);
            
            final int progressBg= 0x55F4C856;
            
            g.setColor(progressBg);
            // Example: halfway through, percent 0.5 gives a 55-pixel fill and edge lines reaching
            // x 64.
            g.fillRect(10, 138, (int) (108 * percent) + 1, 2);
            g.setColor(0);
            g.drawLine(10, 140, 10 + (int) (108 * percent), 140);
            g.drawLine(10, 137, 10 + (int) (108 * percent), 137);
            
            Screen.flushGraphics();
            
            Screen.sleep(100);
        }
    }
    
    public static Image loadSplashImage() {
        if(splashImage == null)
            splashImage= Screen.loadImage("/menu/menu_splash.png");
        return splashImage;
    }
}
