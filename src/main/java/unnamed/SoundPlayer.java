/*
 * Single-channel sound playback over MMAPI. preloadSound maps a key to its mp3 resource if one
 * exists, otherwise to its MIDI resource, and leaves the key unmapped if neither exists. playSound
 * releases the current player, creates a realized player at volume 60 for the mapped file, and
 * starts it. Only one Player is held at a time, shared through currentPlayer with
 * getCurrentPlayer, resumeSound and pauseSound. Errors are printed and kept in lastError rather
 * than thrown.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    // Sound specific structures
    private static Hashtable soundFiles = new Hashtable();
    private static Hashtable playerLib = new Hashtable();
    /**
     * The one live player; null when nothing is loaded or creation failed.
     */
    private static Player currentPlayer;
    private static String lastError;

    private static void registerSound(String filePath, String key)
    {
        soundFiles.put(key, filePath);
    }

    public static void preloadSound(String key)
    {
        // The mp3 path is checked first, so the MIDI file is used only when no mp3 exists.
        String filePath = "/audio/mp3/" + key + ".mp3";
        String midiPath = "/audio/midi/" + key + ".mid";

        if (Renderer.hasResource(filePath))
        {
            registerSound(filePath, key);
            return;
        }

        if (Renderer.hasResource(midiPath))
        {
            registerSound(midiPath, key);
        }
    }

    public static void playSound(String key)
    {
        Debug.trace();
        try
        {
            if (!key.equals(null) || currentPlayer == null)
            {
                // The old player is released even when the key is unmapped; currentPlayer then
                // stays null and the start below is skipped.
                releasePlayer();

                String filePath = null;

                if ((filePath = (String) soundFiles.get(key)) != null)
                {
                    Debug.trace();
                    currentPlayer = createPlayer(filePath);
                }
            }
            if (currentPlayer != null)
            {
                currentPlayer.start();
            }
        }
        catch (Exception e)
        {
            lastError = e.getMessage();
            System.out.println(lastError);
        }
    }

    public static Player getCurrentPlayer()
    {
        return currentPlayer;
    }

    private static void releasePlayer() throws MediaException
    {
        if (currentPlayer != null)
        {
            // The checks cascade down the MMAPI states: stop moves a started player to PREFETCHED,
            // deallocate moves it to REALIZED, and close then runs.
            if (currentPlayer.getState() == Player.STARTED)
            {
                currentPlayer.stop();
            }
            if (currentPlayer.getState() == Player.PREFETCHED)
            {
                currentPlayer.deallocate();
            }
            if (currentPlayer.getState() == Player.REALIZED ||
                    currentPlayer.getState() == Player.UNREALIZED)
            {
                currentPlayer.close();
            }
        }
        // Cleared in every case, so later calls see no player even if one was never created.
        currentPlayer = null;
    }

    private static Player createPlayer(String filePath)
    {
        Player audio = null;
        // An unrecognised extension falls back to the wav MIME type.
        String mime = "audio/x-wav";
        
        if (filePath.endsWith(".wav"))
        {
            mime = "audio/x-wav";
        }
        else if (filePath.endsWith(".mp3"))
        {
            mime = "audio/mpeg";
        }
        else if (filePath.endsWith(".amr"))
        {
            mime = "audio/amr";
        }
        else if (filePath.endsWith(".mid"))
        {
            mime = "audio/midi";
        }

        try
        {
            if ((audio = Manager.createPlayer(new Object().getClass().getResourceAsStream(filePath), mime)) != null)
            {
                // The player must be realized before getControl can return its VolumeControl. If
                // the control is absent, the exception is caught after audio is assigned, so the
                // realized player is still returned.
                audio.realize();
                ((VolumeControl) audio.getControl("VolumeControl")).setLevel(60);
            }
        }
        catch (Exception e)
        {
            lastError = "SOUND ERROR problem loading: " + filePath + " " + e.getMessage();
            System.out.println(lastError);
        }
        
        return audio;
    }

    public static void resetSound()
    {
        try
        {
            releasePlayer();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resumeSound()
    {
        if (currentPlayer != null)
        {
            try
            {
                // start resumes from where the player was stopped; a failure is ignored.
                currentPlayer.start();
            }
            catch (MediaException e)
            {
            }
        }
    }

    public static void pauseSound()
    {
        if (currentPlayer != null)
        {
            try
            {
                // Stopping keeps the player prefetched, so resumeSound can start it again.
                currentPlayer.stop();
            }
            catch (MediaException e)
            {
            }
        }
    }
}
