/*
 * Plays one sound at a time through MMAPI, mapping short sound ids to bundled resource files.
 * loadSound registers an id with its mp3 resource, or with its midi resource if no mp3 exists; an
 * id with neither is never registered. Each playSound call closes the previous player, then
 * creates, realises and starts a new one for the id. Errors are printed and kept in lastError
 * instead of being thrown.
 */
package quareza.common;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.Screen;

public final class SoundPlayer {
    /** sound id -> resource path */
    private static Hashtable soundFiles= new Hashtable();
    
    /**
     * The only live player; closePlayer releases it and sets it to null.
     */
    private static Player currentPlayer= null;
    
    private static String lastError;
    
    // --------------- static methods ---------------
    
    static {
        new Hashtable();
    }
    
    private static void registerSound(String path, String sound) {
        soundFiles.put(sound, path);
    }
    
    /**
     * Example: "cup" is looked up at /audio/mp3/cup.mp3, then at /audio/midi/cup.mid.
     */
    public static void loadSound(String sound) {
        String playPath= "/audio/mp3/" + sound + ".mp3";
        
        if(Screen.resourceExists(playPath)) {
            registerSound(playPath, sound);
            return;
        }
        
        playPath= "/audio/midi/" + sound + ".mid";
        
        if(Screen.resourceExists(playPath))
            registerSound(playPath, sound);
    }
    
    /**
     * Plays a sound that has been registered with loadSound.
     */
    public static void playSound(String id) {
        new StringBuffer().append("sound play ").append(id).toString();
        
        try {
            boolean sameSound= id.equals(null);
            
            if(!sameSound || currentPlayer == null) {
                
                closePlayer();
                
                String playPath= (String)(soundFiles.get(id));
                
                // An unregistered id leaves currentPlayer null, so nothing plays.
                if(playPath != null) {
                    new StringBuffer().append("sound load ").append(id).toString();
                    currentPlayer= createPlayer(playPath);
                }
            }
            
            if(currentPlayer != null) {
                currentPlayer.start();
            }
        } catch(Exception e) {
            lastError= e.getMessage();
            System.out.println(lastError);
        }
    }
    
    /**
     * Steps the player down one state at a time: stop leaves it prefetched, deallocate leaves it
     * realized, and only then is it closed. The field is cleared even when no player existed.
     */
    private static void closePlayer() throws MediaException {
        if(currentPlayer != null) {
            if(currentPlayer.getState() == Player.STARTED)
                currentPlayer.stop();
            
            if(currentPlayer.getState() == Player.PREFETCHED)
                currentPlayer.deallocate();
            
            if(currentPlayer.getState() == Player.REALIZED ||
            currentPlayer.getState() == Player.UNREALIZED)
                currentPlayer.close();
        }
        
        currentPlayer= null;
    }
    
    private static Player createPlayer(String playPath) {
        Player player= null;
        
        // The mime type follows the file extension, and unknown endings default to WAV.
        String mimeType= "audio/x-wav";
        
        if(playPath.endsWith(".wav"))
            mimeType= "audio/x-wav";
        else if(playPath.endsWith(".mp3"))
            mimeType= "audio/mp3";
        else if(playPath.endsWith(".amr"))
            mimeType= "audio/amr";
        else if(playPath.endsWith(".mid"))
            mimeType= "audio/midi";
        
        try {
            Object o= new Object();
            InputStream input=
            o.getClass().getResourceAsStream(playPath);
            
            player= Manager.createPlayer(input, mimeType);
            
            if(player != null) {
                // Realising before getControl makes the volume control available; 60 is on the 0
                // to 100 level scale.
                player.realize();
                
                VolumeControl volume= (VolumeControl)
                (player.getControl("VolumeControl"));
                
                volume.setLevel(60);
            }
        } catch(Exception e) {
            lastError= "SOUND ERROR problem loading: " +
            playPath + " " + e.getMessage();
            System.out.println(lastError);
        }
        
        return player;
    }
    
    /**
     * Failures while releasing the player are printed, not thrown.
     */
    public static void stopSound() {
        try {
            closePlayer();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
