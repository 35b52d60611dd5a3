/*
 * Holds one golf round's settings and per-player scores, built either from a launch parameter
 * table or, on resume, from a saved byte stream. The constructor reads the table once and then
 * drops it. A resumed game parses the stream in exactly the order save writes it, so the two
 * methods must change together. Hole queries and the autosave share the current hole and the
 * player list. checkRoundEnd hands final entries to the menu processor once and keeps the returned
 * rankings for findRank.
 */
package quareza.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.LongArraySorter;
import unnamed.Processor;
import unnamed.Vec32;

public final class GameState {
    private boolean resumed= false;
    
    /** current hole number, starting at 1 */
    private int currentHole;
    private int gameMode; // 9, 18 or 1 (-1 if unknown)
    private int playMode; // 0 full 18, 1 front 9, 2 back 9, 3 single hole, 4 other
    private int courseNumber;
    
    /**
     * Set by markFinished; once enough holes are scored, it lets checkRoundEnd record scores and
     * makes GameView skip the autosave.
     */
    private boolean finished= false;
    /**
     * Guards recordScores so results are handed on at most once per game state.
     */
    private boolean resultsComputed= false;
    
    /**
     * Entries returned by the menu processor's recordScores; while null, findRank returns -1.
     */
    private Vector rankings;
    
    private Vector players;
    /**
     * Built by getSortedPlayers on its first call and returned unchanged afterwards.
     */
    private Vector sortedPlayers;
    
    /**
     * Launch parameters, readable only during init; set to null once construction ends.
     */
    private Hashtable params;
    
    private Processor menuManager;
    private DataInputStream input;
    /**
     * Non-null only when a save target was supplied and no save has run yet; save clears it.
     */
    private DataOutputStream output;
    
    /**
     * Set when the saved record cannot be read; checkLoadFailed reports it.
     */
    private boolean loadFailed;
    
    /**
     * Assigned only by load, so a new game leaves it null.
     */
    private Vec32 wind;
    private int windSpeed;
    
    // ---------------- constructors ---------------
    
    public GameState(Hashtable params) {
        init(params);
    }
    
    // ---------------- methods ------------------
    
    private void init(Hashtable params) {
        this.params= params;
        
        // Resuming needs the exact string "true"; a missing parameter means a new game.
        String resumedParam= getParam("resumed");
        resumed= resumedParam != null ? resumedParam.equals("true") : false;
        
        output= params.get("saveout") == null ? null : new DataOutputStream((ByteArrayOutputStream)(params.get("saveout")));
        menuManager= (Processor)(params.get("menumanager"));
        
        if(!resumed) {
            courseNumber= getParamInt("coursenum");
            currentHole= getParamInt("starthole");
            int numPlayers= getParamInt("numplayers");
            
            players= new Vector(numPlayers);
            
            // Names come from playername1 through playernameN, so list order matches getPlayer's
            // 1-based numbers.
            for(int i= 1; i <= numPlayers; i++) {
                String name= getParam("playername" + i);
                players.addElement(new PlayerScore(name));
            }
            
            String modeString= getParam("gamemode");
            
            // An unrecognised mode string leaves -1, which falls through to play mode 4 below.
            gameMode= -1;
            
            if(modeString.equals("18"))
                gameMode= 18;
            else if(modeString.equals("9"))
                gameMode= 9;
            else if(modeString.equals("single"))
                gameMode= 1;
            else if(modeString.equals("tutorial"))
                gameMode= 1;
            
            // Example: mode "9" starting at hole 10 gives play mode 2, while mode "9" starting at
            // hole 4 matches no case and gives 4.
            if(gameMode == 1)
                playMode= 3;
            else if(currentHole == 1 && gameMode == 9)
                playMode= 1;
            else if(currentHole == 10 && gameMode == 9)
                playMode= 2;
            else if(gameMode == 18)
                playMode= 0;
            else {
                playMode= 4;
            }
        } else {
            // A read failure can leave fields partly filled; it is reported only through
            // checkLoadFailed.
            input= new DataInputStream(
            (ByteArrayInputStream) params.get("savein"));
            try {
                load();
            } catch(IOException ex) {
                loadFailed= true;
            }
        }
        
        // getParam and getParamInt read this table, so they can only be called inside init.
        this.params= null;
    }
    
    /**
     * Player numbers are 1-based: player 1 is element 0.
     */
    public final PlayerScore getPlayer(int playerNumber) {
        return (PlayerScore) players.elementAt(playerNumber - 1);
    }
    
    public final int getPlayerCount() {
        return players.size();
    }
    
    private int getParamInt(String name) {
        return Integer.parseInt((String) params.get(name));
    }
    
    private String getParam(String name) {
        return (String) params.get(name);
    }
    
    /**
     * No upper bound applies here; only load clamps the hole to 18.
     */
    public final void advanceHole() {
        currentHole++;
    }
    
    /**
     * Resets every player to one position for a new hole and marks each as not playing; the values
     * are copied into each player's own vectors, so the argument is not shared.
     */
    public final void placeBalls(Vec32 position) {
        Enumeration en= players.elements();
        
        while(en.hasMoreElements()) {
            PlayerScore ps= (PlayerScore) en.nextElement();
            ps.setBallPosition(position);
            ps.setAimPosition(position);
            
            ps.setPlaying(false);
        }
    }
    
    /**
     * True only when every player has scored the current hole; an empty player list gives true.
     */
    public final boolean allHoleScored() {
        Enumeration en= players.elements();
        boolean everyoneScored= true;
        
        while(en.hasMoreElements()) {
            PlayerScore ps= (PlayerScore) en.nextElement();
            
            everyoneScored &= ps.isHoleScored(currentHole);
        }
        
        return everyoneScored;
    }
    
    public final Vector getPlayers() {
        return players;
    }
    
    /**
     * Field order must match load: course, hole, game mode, play mode, finished flag, four wind
     * ints, player count, then each player's record.
     */
    public final void save() throws IOException {
        if(output == null)
            return;
        
        output.writeInt(courseNumber);
        output.writeInt(currentHole);
        
        output.writeInt(gameMode);
        output.writeInt(playMode);
        
        output.writeBoolean(finished);
        
        // write wind information
        output.writeInt(0);
        output.writeInt(0);
        output.writeInt(0);
        output.writeInt(0);
        
        // write player information
        int numPlayers= players.size();
        output.writeInt(numPlayers);
        
        for(int i= 0; i < numPlayers; i++) {
            PlayerScore ps= (PlayerScore)players.elementAt(i);
            ps.writeTo(output);
        }
        
        // Stops the menu processor once the record is written. The stream is handed on once, so a
        // second save (a second hideNotify) does not make stop() delete the stored game.
        menuManager.stop();
        output= null;
    }
    
    private void load() throws IOException {
        courseNumber= input.readInt();
        currentHole= input.readInt();
        
        gameMode= input.readInt();
        
        playMode= input.readInt();
        
        finished= input.readBoolean();
        
        // Wind components are stored as thousandths: a stored 1500 becomes 1.5.
        float windX= input.readInt() / 1000f;
        float windY= input.readInt() / 1000f;
        float windZ= input.readInt() / 1000f;
        wind= new Vec32(windX, windY, windZ);
        
        windSpeed= input.readInt();
        
        int numPlayers= input.readInt();
        
        players= new Vector(numPlayers);
        
        boolean everyoneScored= true;
        
        for(int i= 0; i < numPlayers; i++) {
            // The empty name is replaced by readFrom.
            PlayerScore ps= new PlayerScore("");
            ps.readFrom(input);
            players.addElement(ps);
            
            everyoneScored &= ps.isHoleScored(currentHole);
        }
        
        // If every player had finished the saved hole, play resumes on the next one; if all had
        // scored hole 18 this gives 19, which the clamp below returns to 18.
        if(everyoneScored)
            currentHole++;
        
        System.out.println("currentHole " + currentHole);
        
        if(currentHole > 18)
            currentHole= 18;
    }
    
    public final boolean isResumed() {
        return resumed;
    }
    
    /**
     * The round counts as over once player 1 has scored at least gameMode holes, for example 9 of
     * 9. Scores are recorded only after markFinished, only when showResults is set, and only once.
     * Single-hole play passes null instead of a list of entries.
     */
    public final boolean checkRoundEnd(boolean showResults) {
        PlayerScore ps0= (PlayerScore) players.elementAt(0);
        boolean gameEnd= ps0.countScoredHoles() >= gameMode;
        
        if(gameEnd) {
            if(finished) {
                Vector entries= null;
                
                if(playMode != 3) {
                    entries= new Vector();
                    
                    Enumeration en= players.elements();
                    
                    while(en.hasMoreElements()) {
                        PlayerScore ps= (PlayerScore) en.nextElement();
                        entries.addElement(new PlayerScore2(ps, playMode, courseNumber));
                    }
                }
                
                if(showResults && !resultsComputed) {
                    rankings= menuManager.recordScores(entries);
                    resultsComputed= true;
                }
            }
        }
        
        return gameEnd;
    }
    
    /**
     * Packs each player's total diff and list index into one long, so a single numeric sort orders
     * players by diff with the index breaking ties; a diff of -2 at index 1 packs as 998<<16|1 =
     * 65404929.
     */
    public final Vector getSortedPlayers() {
        if(sortedPlayers == null) {
            long[] array= new long[players.size()];
            
            // total diff is offset by 1000 to keep it positive;
            // the player index goes into the lower 16 bits
            for(int i= 0; i < players.size(); i++) {
                PlayerScore ps= (PlayerScore) players.elementAt(i);
                int totalDiff= ps.getTotalDiff();
                array[i]= (totalDiff + 1000) << 16 | i;
            }
            
            LongArraySorter.sortLongs(array);
            
            sortedPlayers= new Vector();
            
            for(int i= 0; i < array.length; i++) {
                // The low 16 bits give back the original index, which holds while there are fewer
                // than 65536 players.
                int playerIndex= (int) array[i] & 0xFFFF;
                sortedPlayers.addElement(players.elementAt(playerIndex));
            }
        }
        
        return sortedPlayers;
    }
    
    public final boolean isSinglePlayer() {
        return playMode == 3;
    }
    
    /**
     * Each call made while the flag is set reports the failure to the menu processor with a null
     * entry list.
     */
    public final boolean checkLoadFailed() {
        if(loadFailed) {
            // autosave could not be read
            menuManager.recordScores(null);
        }
        return loadFailed;
    }
    
    public final Vec32 getWind() {
        return wind;
    }
    
    public final int getWindSpeed() {
        return windSpeed;
    }
    
    /**
     * Returns the rank of the first ranking whose name and score both match, or -1 when
     * none match or no rankings exist.
     */
    public final int findRank(String name, int score) {
        if(rankings == null)
            return -1;
        
        Enumeration en= rankings.elements();
        
        while(en.hasMoreElements()) {
            PlayerScore2 entry= (PlayerScore2) en.nextElement();
            
            if(entry.getPlayerName().equals(name) &&
            entry.getTotalScore() == score) {
                return entry.getRank();
            }
        }
        
        return -1;
    }
    
    /**
     * Must be called before checkRoundEnd can record any results.
     */
    public final void markFinished() {
        finished= true;
    }
    
    public final boolean isFinished() {
        return finished;
    }
    
    public final int getCurrentHole() {
        return currentHole;
    }
    
    public final int getCourseNumber() {
        return courseNumber;
    }
}
