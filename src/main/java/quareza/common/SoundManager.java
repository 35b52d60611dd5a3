/*
 * Keeps one static media Player for named sounds. preload maps a name to an mp3 resource, or to a
 * MIDI one when no mp3 exists. play releases the earlier player, looks up the path, builds a new
 * player through createPlayer and starts it. Errors while playing or loading are caught, kept in
 * lastError and printed, so callers never see them. pause, resume and release act on whichever
 * player is current.
 */
package quareza.common;

import java.util.Hashtable;

import baselib.device.GameScreen;
import baselib.misc.RandomUtil;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {
    private static Hashtable soundPaths = new Hashtable();
    private static Hashtable loadedSounds = new Hashtable();
    private static Player player;
    private static String currentSound;
    private static String lastError;

    private static void register(String path, String name) {
        soundPaths.put(name, path);
    }

    /**
     * When neither file exists nothing is registered, and a later play of that name stops the
     * current sound without starting another.
     */
    public static void preload(String name) {
        String mp3Path = "/audio/mp3/" + name + ".mp3";
        String midiPath = "/audio/midi/" + name + ".mid";

        if (GameScreen.resourceExists(mp3Path)) {
            register(mp3Path, name);
        } else {
            if (GameScreen.resourceExists(midiPath)) {
                register(midiPath, name);
            }
        }
    }

    public static void play(String name) {
        RandomUtil.trace("sound play " + name);
        playSound(name);
    }

    public static Player getPlayer() {
        return player;
    }

    private static void playSound(String name) {
        try {
            if (!name.equals(currentSound)
                    || player == null) {

                stopAndRelease();

                String filename = (String) soundPaths.get(name);

                if (filename == null) {
                    return;
                }

                RandomUtil.trace("sound load " + name);

                player = createPlayer(filename);
            }

            if (player != null) {
                // createPlayer returns null when creation fails, so this check keeps a failed load
                // from reaching start.
                player.start();
            }
        } catch (Exception e) {
            lastError = e.getMessage();
            System.out.println(lastError);
        }
    }

    /**
     * The state is read again after each step, so a started player is stopped, deallocated and
     * closed in turn. If a step throws, the exception leaves before player is cleared.
     */
    private static void stopAndRelease() throws MediaException {
        if (player != null) {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }

            if (player.getState() == Player.PREFETCHED) {
                player.deallocate();
            }

            if (player.getState() == Player.REALIZED
                    || player.getState() == Player.UNREALIZED) {

                player.close();
            }
        }

        player = null;
    }

    protected static Player createPlayer(String soundPath) {
        Player curPlayer = null;
        // Paths with none of the listed endings are treated as WAV.
        String type = "audio/x-wav";

        if (soundPath.endsWith(".wav")) {
            type = "audio/x-wav";
        } else if (soundPath.endsWith(".mp3")) {
            type = "audio/mp3";
        } else if (soundPath.endsWith(".amr")) {
            type = "audio/amr";
        } else if (soundPath.endsWith(".mid")) {
            type = "audio/midi";
        }

        try {
            curPlayer = Manager.createPlayer(
                    (new Object()).getClass().getResourceAsStream(soundPath),
                    type);

            if (curPlayer != null) {
                // The player is only realized here; start() prefetches it later. Volume is set to
                // 60 on the 0-100 VolumeControl scale, and a failure after creation still returns
                // the player.
                curPlayer.realize();

                ((VolumeControl) curPlayer.getControl("VolumeControl")).setLevel(60);
            }
        } catch (Exception ex) {
            lastError = "SOUND ERROR problem loading: " + soundPath + " " + ex.
                    getMessage();
            System.out.println(lastError);
        }

        return curPlayer;
    }

    public static void release() {
        try {
            stopAndRelease();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void resume() {
        if (player != null) {
            try {
                // Errors from start here, and from stop in pause, are ignored.
                player.start();
            } catch (MediaException e) {
            }
        }
    }

    public static void pause() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
        }
    }
}
