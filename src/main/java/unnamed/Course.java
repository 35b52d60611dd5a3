/*
 * Holds the state of one golf round: players, current hole, round length and scoring mode. The
 * constructor fills it from a parameter table, either from named fresh-round values or by reading
 * a saved record. save writes that record in the same field order that load reads. tryFinishRound
 * decides completion from the first player's played-hole count and hands one PlayerScore per
 * player to the AppFlow once; findScore then looks up ranks in the returned results.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Course {
    public int courseNum;   
    public int currentHole;
    public Vector players;
    public Vector ranking;
    public AppFlow menuManager;
    
    private DataInputStream input;
    private DataOutputStream output;
    
    public boolean resumed = false;
    private int gameMode;
    // 0 = 18 holes, 1 = front nine, 2 = back nine, 3 = single hole or tutorial, 4 = other
    private int scoreMode;
    
    /**
     * Set when reading the saved record throws; fields read before the failure keep their values
     * and the rest stay at their defaults.
     */
    public boolean loadFailed;
    
    public CourseData2 courseInfo;
    private Vector results;
    /**
     * Makes recordScores run at most once for this Course, however often tryFinishRound(true) is
     * called.
     */
    private boolean resultsComputed = false;
    /**
     * Saved and restored with the round; tryFinishRound records scores only while it is true.
     */
    public boolean ready = false;
    private Hashtable params;
    /**
     * Only load sets wind and windStrength, from the saved record; a fresh round leaves them null
     * and 0.
     */
    public Vector3 wind;
    public int windStrength;
    

    public Course(Hashtable params) {
        init(params);
    }

    private void init(Hashtable params) {
        this.params = params;
        String resumedParam = getParam("resumed");
        resumed = (resumedParam != null) ? resumedParam.equals("true") : false;
        // The save stream is taken in both branches, so a resumed round can be saved again; a
        // round given none has nothing to save to.
        output = params.get("saveout") == null ? null
                : new DataOutputStream((ByteArrayOutputStream) params.get("saveout"));
        menuManager = (AppFlow) params.get("menumanager");

        // Each numeric key read here must be present and parse as an int, or Integer.parseInt
        // throws out of the constructor.
        if (!resumed) {
            courseNum = getIntParam("coursenum");
            currentHole = getIntParam("starthole");

            int numPlayers = getIntParam("numplayers");
            players = new Vector(numPlayers);

            // Names are read from playername1 to playernameN, matching the 1-based index getPlayer
            // takes.
            for (int i = 1; i <= numPlayers; i++) {
                String name = getParam("playername" + i);
                players.addElement(new CourseData(name));
            }

            String mode = getParam("gamemode");
            gameMode = -1;

            // gameMode holds the number of holes to play, which tryFinishRound compares with holes
            // played; single and tutorial both count as one hole.
            if (mode.equals("18")) {
                gameMode = 18;
            } else if (mode.equals("9")) {
                gameMode = 9;
            } else if (mode.equals("single")) {
                gameMode = 1;
            } else if (mode.equals("tutorial")) {
                gameMode = 1;
            }

            // Derives scoreMode from gameMode and the start hole: "9" from hole 10 gives 2, while
            // "9" from hole 5 gives 4. An unrecognised mode keeps gameMode -1 and also falls to 4.
            if (gameMode == 1) {
                scoreMode = 3;
            } else if (currentHole == 1 && gameMode == 9) {
                scoreMode = 1;
            } else if (currentHole == 10 && gameMode == 9) {
                scoreMode = 2;
            } else if (gameMode == 18) {
                scoreMode = 0;
            } else {
                scoreMode = 4;
            }
        } else {
            this.input = new DataInputStream((ByteArrayInputStream) params.get("savein"));

            try {
                load();
            } catch (IOException e) {
                loadFailed = true;
            }
        }

        // The table is dropped once construction ends, so getParam and getIntParam work only
        // during init.
        this.params = null;
    }

    public final int getCurrentHole() {
        return this.currentHole;
    }

    public final int getCourseNum() {
        return courseNum;
    }

    public final CourseData getPlayer(int index) {
        return ((CourseData) (players.elementAt(index - 1)));
    }

    public final int getPlayerCount() {
        return players.size();
    }

    private int getIntParam(String key) {
        return Integer.parseInt((String) params.get(key));
    }

    private String getParam(String key) {
        return (String) params.get(key);
    }

    /**
     * Puts every player's ball and aim at the same point.
     */
    public final void placeBalls(Vector3 position) {
        Enumeration playerEnum = players.elements();

        while (playerEnum.hasMoreElements()) {
            CourseData data = (CourseData) playerEnum.nextElement();
            data.setBallPosition(position);
            data.setAimPosition(position);
        }
    }

    /**
     * True only if every player has played currentHole, and trivially true when there are no
     * players.
     */
    public final boolean allPlayersDone() {
        Enumeration e = players.elements();
        boolean allDone = true;

        while (e.hasMoreElements()) {
            CourseData data = (CourseData) e.nextElement();
            allDone &= data.isPlayed(currentHole);
        }

        return allDone;
    }

    public final Vector getPlayers() {
        return this.players;
    }

    /**
     * Without a save stream this does nothing; the stream is handed on once, so a second call (a
     * second hideNotify of the same interruption) keeps the saved game. load reads the header
     * fields in this same order, so both must change together.
     */
    public final void save() throws IOException {
        if (output == null) {
            return;
        }

        output.writeInt(courseNum);
        output.writeInt(currentHole);
        output.writeInt(gameMode);
        output.writeInt(scoreMode);
        output.writeBoolean(ready);

        if (courseInfo != null) {
            Vector3 wind = courseInfo.windDirection;

            // The fields are read from a copy of the course wind vector.
            wind = new Vector3(wind);

            int windM = courseInfo.windStrength;
            // Components are stored as thousandths and truncated: an x of 0.7071 is written as 707
            // and load reads it back as 0.707.
            output.writeInt((int) (wind.x * 1000));
            output.writeInt((int) (wind.y * 1000));
            output.writeInt((int) (wind.z * 1000));
            output.writeInt(windM);
        } else {
            // Four zeros keep the record the same length when there is no courseInfo.
            output.writeInt(0);
            output.writeInt(0);
            output.writeInt(0);
            output.writeInt(0);
        }

        int numPlayers = players.size();
        output.writeInt(numPlayers);

        // Per player: name, ball and aim vectors, then one strokes, score and played triple for
        // each of strokes.length holes; CourseData.load must read the same layout.
        for (int i = 0; i < numPlayers; i++) {
            CourseData data = (CourseData) players.elementAt(i);
            output.writeUTF(data.name);
            CourseData.saveVector(data.ballPosition, output);
            CourseData.saveVector(data.aimPosition, output);

            for (int hole = 0; hole < data.strokes.length; hole++) {
                output.writeInt(data.strokes[hole]);
                output.writeInt(data.scores[hole]);
                output.writeBoolean(data.played[hole]);
            }
        }

        menuManager.saveGameState();
        output = null;
    }

    private void load() throws IOException {
        courseNum = input.readInt();
        currentHole = input.readInt();
        gameMode = input.readInt();
        scoreMode = input.readInt();
        ready = input.readBoolean();

        // Wind is restored into this object's own wind and windStrength rather than into
        // courseInfo.
        float wx = input.readInt() / 1000.0F;
        float wy = input.readInt() / 1000.0F;
        float wz = input.readInt() / 1000.0F;
        wind = new Vector3(wx, wy, wz);
        windStrength = input.readInt();

        int numPlayers = input.readInt();
        players = new Vector(numPlayers);
        boolean allDone = true;

        for (int i = 0; i < numPlayers; i++) {
            CourseData data = new CourseData("");
            data.load(input);
            players.addElement(data);
            allDone &= data.isPlayed(currentHole);
        }

        // If every player had finished the saved hole, play resumes on the next one: a saved hole
        // 7, played by all, resumes at 8. The cap keeps a finished hole 18 at 18.
        if (allDone) {
            currentHole++;
        }
System.out.println("currentHole " +currentHole);
        if (currentHole > 18) {
            currentHole = 18;
        }
    }

    public final boolean isRoundComplete() {
        return tryFinishRound(false);
    }

    public final boolean tryFinishRound(boolean compute) {
        // Needs at least one player; only the first player's count decides completion, e.g. 9
        // played holes against gameMode 9.
        CourseData data = (CourseData) players.elementAt(0);
        boolean complete = data.countPlayed() >= gameMode;

        if (complete && ready) {
            Vector scores = null;

            // For single-hole and tutorial rounds no score list is built, so recordScores receives
            // null.
            if (scoreMode != 3) {
                scores = new Vector();
                Enumeration e = players.elements();

                while (e.hasMoreElements()) {
                    CourseData playerData = (CourseData) e.nextElement();
                    scores.addElement(new PlayerScore(playerData, scoreMode, courseNum));
                }
            }

            if (compute && !resultsComputed) {
                results = menuManager.recordScores(scores);
                resultsComputed = true;
            }
        }

        // Completion is returned whether or not ready allowed scores to be recorded.
        return complete;
    }

    public final boolean isSinglePlayer() {
        // True for single-hole and tutorial rounds, whatever the number of players.
        return scoreMode == 3;
    }

    /**
     * Returns the board rank that recordScores keeps in rank for the player with this
     * total, or -1 when no results exist or no entry matches.
     */
    public final int findScore(String playerName, int totalStrokes) {
        if (results == null) {
            return -1;
        }

        Enumeration e = results.elements();

        while (e.hasMoreElements()) {
            PlayerScore score = (PlayerScore) e.nextElement();

            // The first entry matching both name and total wins, so two equal entries report the
            // earlier rank.
            if (score.name.equals(playerName) && score.getTotalStrokes() == totalStrokes) {
                return score.rank;
            }
        }

        return -1;
    }
}
