/*
 * Shows a splash image and a timed progress bar. start launches a background thread that draws the
 * splash once, then redraws the bar every 100 ms until stop clears the shared running flag.
 * getSplashImage caches the splash in a static field, and run releases it after drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Assets implements Runnable {
    /**
     * Read by the drawing thread and written by callers of start and stop, hence volatile; the
     * loop checks it once per frame.
     */
    private static volatile boolean running = false;
    private static Image splashImage = null;
    private static int durationMs = 0;

    private Assets() {
    }

    public static void start() {
        if (running) {
            return;
        }

        durationMs = 1800;
        SoundPlayer.resetSound();

        Assets assets = new Assets();
        Thread thread = new Thread(assets);
        // Set before the thread starts so run sees true on its first check; a second start while
        // running returns early.
        running = true;
        thread.start();
    }

    public static void stop() {
        running = false;
        splashImage = null;
        System.gc();
    }

    public final void run() {
        boolean splashLoaded = false;
        long startTime = System.currentTimeMillis();

        while (running) {
            Runtime.getRuntime().gc();
            Runtime.getRuntime().freeMemory();
            Image image;

            if (!splashLoaded) {
                image = getSplashImage();
                Renderer.drawImage(image, 0, (Renderer.getHeight() - image.getHeight()) >> 1);
                splashImage = null;
                System.gc();
                splashLoaded = true;
            }

            // The bar fills over durationMs and then stays full: at 900 of 1800 ms, progress 0.5
            // gives a fill width of 1 + 110 = 111 pixels.
            float progress = (float) (System.currentTimeMillis() - startTime) / (float) durationMs;
            Graphics g = Renderer.getGraphics();
            float clamped = MathUtil.clamp(progress, 0.0F, 1.0F);
            g.setColor(0x55F4C856);
            g.fillRect(10, 280, 1 + (int) (220.0F * clamped), 2);
            g.setColor(0);
            g.drawLine(10, 282, 10 + (int) (220.0F * clamped), 282);
            g.drawLine(10, 279, 10 + (int) (220.0F * clamped), 279);
            Renderer.flushScreen();
            Renderer.sleep(100L);
        }
    }

    public static Image getSplashImage() {
        if (splashImage == null) {
            splashImage = Renderer.loadImage("/menu/menu_splash.png");
        }

        return splashImage;
    }
}
