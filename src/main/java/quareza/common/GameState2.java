/*
 * Holds a game's shared state: course number, current hole, game mode, play type and the players'
 * Scorecards. The constructor fills it from a parameter table for a new game, or, when resumed, by
 * reading a saved stream through load(). save() writes the same fields back in matching order and
 * then stops the menu controller. updateHoleState compares holes played with the mode and, once
 * markFinished has run, builds ScoreRecords; the menu controller turns them into the leaderboard
 * that findScore searches. Wind read from a save feeds getWindDirection and getWindSpeed, while
 * save takes wind from the course given to setCourse.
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

import baselib.misc.LongSorter;
import baselib.vecmath.Tuple3;
import quareza.menu.MenuController;

public class GameState2 {
    private Vector players;
    /**
     * Built on the first getSortedPlayers call and then kept, so later score changes do not
     * reorder it.
     */
    private Vector sortedPlayers;
    private int courseNum;
    private int currentHole;
    private MenuController menuManager;
    private DataInputStream saveInput;
    private DataOutputStream saveOutput;
    private boolean resumed = false;
    /**
     * Set to 18, 9 or 1 after a new-game init, or -1 when the mode text is unrecognised;
     * updateHoleState compares it with the number of holes played.
     */
    private int gameMode;
    private int playType;
    private boolean loadFailed;
    private Course course;
    private Vector leaderboard;
    private boolean leaderboardBuilt = false;
    private boolean finished = false;
    private Hashtable params;
    private Tuple3 windDirection;
    private int windSpeed;

    public GameState2(Hashtable params) {
        init(params);
    }

    private void init(Hashtable params) {
        this.params = params;
        this.resumed = getBoolParam("resumed");
        // The save output is opened on "saveout" for both new and resumed games, so save() can
        // write either way; a game given none has nothing to save to.
        this.saveOutput = params.get("saveout") == null ? null : new DataOutputStream(
                (ByteArrayOutputStream) params.get("saveout"));

        menuManager = (MenuController) params.get("menumanager");

        // A resumed game reads everything from the stream under "savein" and ignores the new-game
        // keys.
        if (this.resumed) {
            this.saveInput = new DataInputStream(
                    (ByteArrayInputStream) params.get("savein"));

            try {
                load(this.saveInput);
            } catch (IOException e) {
                // Failure is only flagged here; fields read before the error keep their values,
                // and checkLoadError reports the failure later.
                loadFailed = true;
            }
        } else {
            // New games need "coursenum", "starthole" and "numplayers" as decimal text;
            // Integer.parseInt throws NumberFormatException if one is missing or not a number.
            this.courseNum = getIntParam("coursenum");
            this.currentHole = getIntParam("starthole");

            int numPlayers = getIntParam("numplayers");

            this.players = new Vector(numPlayers);

            // Names come from keys playername1 to playernameN, so the count and the keys must
            // agree; players keep this order.
            for (int i = 1; i <= numPlayers; i++) {
                String playerName = getParam("playername" + i);
                this.players.addElement(new Scorecard(playerName));
            }

            // A missing "gamemode" key leaves type null, and the equals call below then throws
            // NullPointerException.
            String type = getParam("gamemode");
            this.gameMode = -1;

            if (type.equals("18")) {
                this.gameMode = 18;
            } else if (type.equals("9")) {
                this.gameMode = 9;
            } else if (type.equals("single")) {
                this.gameMode = 1;
            } else if (type.equals("tutorial")) {
                this.gameMode = 1;
            }

            // The play type follows from mode and start hole. "18" gives 0 whatever the hole. "9"
            // from hole 1 gives 1 and from hole 10 gives 2. "9" from hole 5, or an unknown mode,
            // gives 4. Single or tutorial gives 3.
            if (this.gameMode == 1) {
                this.playType = 3;
            } else if (currentHole == 1 && gameMode == 9) {
                playType = 1;
            } else if (currentHole == 10 && gameMode == 9) {
                playType = 2;
            } else if (gameMode == 18) {
                playType = 0;
            } else {
                playType = 4;
            }
        }

        // The table is dropped after init, so the private param getters work only during
        // construction.
        this.params = null;
    }

    public int getCurrentHole() {
        return currentHole;
    }

    public int getCourseNum() {
        return courseNum;
    }

    public void advanceHole() {
        // No upper bound is applied here, unlike the clamp to 18 in load().
        ++this.currentHole;
    }

    public Scorecard getPlayer(int index) {
        // Indexes are 1-based: 1 returns the first player, and 0 makes elementAt throw
        // ArrayIndexOutOfBoundsException.
        return ((Scorecard) players.elementAt(index - 1));
    }

    public int getPlayerCount() {
        return players.size();
    }

    private int getIntParam(String key) {
        return Integer.parseInt((String) params.get(key));
    }

    private String getParam(String key) {
        return (String) params.get(key);
    }

    private boolean getBoolParam(String key) {
        // Only the exact lowercase text "true" counts; a missing key or any other text gives
        // false.
        String valStr = getParam(key);
        return valStr != null ? valStr.equals("true") : false;
    }

    public void updatePlayers(Tuple3 ballPosition) {
        for (Enumeration e = players.elements(); e.hasMoreElements();) {
            Scorecard player = (Scorecard) e.nextElement();

            player.setBallPosition(ballPosition);
            player.setSavedPosition(ballPosition);
            player.setPaused(false);
        }
    }

    public boolean allPlayersDone() {
        boolean result = true;

        for (Enumeration e = players.elements(); e.hasMoreElements();) {
            Scorecard player = (Scorecard) e.nextElement();

            // The results are ANDed, so one player without the current hole makes this false; an
            // empty list gives true.
            result &= player.isHolePlayed(currentHole);
        }

        return result;
    }

    public Vector getPlayers() {
        return players;
    }

    /**
     * The field order here must match load() exactly. Wind is stored as int thousandths,
     * truncated: 1.2345 is written as 1234. Without a course, four zeros keep the layout the same
     * length. menuManager.stop runs only after every field is written.
     */
    public void save() throws Exception {
        // Nothing is written when no "saveout" stream was given, and nothing on a second call
        // either, since the stream is cleared at the end.
        if (this.saveOutput == null) {
            return;
        }

        saveOutput.writeInt(courseNum);
        saveOutput.writeInt(currentHole);
        saveOutput.writeInt(gameMode);
        saveOutput.writeInt(playType);
        saveOutput.writeBoolean(finished);

        if (this.course != null) {
            Tuple3 wind = new Tuple3(course.getWindVector());
            // This local shadows the windSpeed field and takes the course's wind speed.
            int windSpeed = this.course.getWindSpeed();

            saveOutput.writeInt((int) (1000 * wind.x));
            saveOutput.writeInt((int) (1000 * wind.y));
            saveOutput.writeInt((int) (1000 * wind.z));
            saveOutput.writeInt(windSpeed);
        } else {
            saveOutput.writeInt(0);
            saveOutput.writeInt(0);
            saveOutput.writeInt(0);
            saveOutput.writeInt(0);
        }

        int numPlayers = players.size();

        // The count comes before the scorecards so load() knows how many to read back.
        saveOutput.writeInt(numPlayers);

        for (int i = 0; i < numPlayers; i++) {
            ((Scorecard) players.elementAt(i)).save(saveOutput);
        }

        menuManager.stop();
        // Handed on once, so a second save does not make stop() delete the stored game.
        saveOutput = null;
    }

    private void load(DataInputStream saveInput) throws IOException {
        this.courseNum = saveInput.readInt();
        currentHole = saveInput.readInt();
        gameMode = saveInput.readInt();
        playType = saveInput.readInt();
        finished = saveInput.readBoolean();

        // The three scaled values written from the wind vector are restored as the wind direction,
        // divided by 1000: 1234 becomes 1.234.
        float ox = saveInput.readInt() / 1000.0f;
        float oy = saveInput.readInt() / 1000.0f;
        float oz = saveInput.readInt() / 1000.0f;
        windDirection = new Tuple3(ox, oy, oz);
        // These wind values go into the fields returned by getWindDirection and getWindSpeed, not
        // into a Course; a save made without a course reads back as zeros.
        windSpeed = saveInput.readInt();

        int numPlayers = saveInput.readInt();
        players = new Vector(numPlayers);

        // If every restored player has recorded the saved hole, play resumes at the next one.
        // Saved hole 7 fully played becomes 8, while hole 18 fully played becomes 19 and is
        // clamped back to 18. With no players the loop leaves this true and the hole still
        // advances.
        boolean holeComplete = true;

        for (int i = 0; i < numPlayers; i++) {
            Scorecard player = new Scorecard("");
            player.load(saveInput);

            players.addElement(player);

            holeComplete &= player.isHolePlayed(currentHole);
        }

        if (holeComplete) {
            ++currentHole;
        }

        System.out.println("currentHole " + currentHole);

        if (currentHole > 18) {
            currentHole = 18;
        }
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isHoleComplete() {
        return updateHoleState(false);
    }

    public boolean updateHoleState(boolean build) {
        // Completion is judged from the first player's count alone, with gameMode read as a hole
        // count: in a 9-hole game, 9 holes played gives true. An empty player list makes
        // elementAt(0) throw.
        int holesPlayed = ((Scorecard) players.elementAt(0)).countHolesPlayed();

        boolean holeComplete = (holesPlayed >= gameMode);

        // Records are gathered only once the game is also marked finished. A one-hole game passes
        // null to recordScores. The leaderboard is built at most once.
        if (holeComplete && finished) {
            Vector records = null;

            if (playType != 3) {
                records = new Vector();

                for (Enumeration e = players.elements(); e.hasMoreElements();) {
                    Scorecard player = (Scorecard) e.nextElement();

                    records.addElement(new ScoreRecord(player, playType, getCourseNum()));
                }
            }

            // With build false, as from isHoleComplete, records may be built but are not passed
            // on; the returned leaderboard is what findScore searches.
            if (build && !leaderboardBuilt) {
                leaderboard = menuManager.recordScores(records);
                leaderboardBuilt = true;
            }

        }

        return holeComplete;
    }

    public Vector getSortedPlayers() {
        if (sortedPlayers == null) {
            long[] values = new long[players.size()];

            for (int i = 0; i < players.size(); i++) {
                Scorecard curPlayer = (Scorecard) players.elementAt(i);

                // offset score in the high bits, player index in the low 16 bits
                values[i] = curPlayer.getTotalRelativeScore() + 1000 << 16 | i;
            }

            LongSorter.sort(values);

            sortedPlayers = new Vector();

            for (int i = 0; i < values.length; i++) {
                // The mask recovers the index from the low 16 bits: 65404929 & 0xffff = 1.
                int playerIndex = (int) values[i] & 0xffff;
                sortedPlayers.addElement(
                        players.elementAt(playerIndex));
            }
        }

        return sortedPlayers;
    }

    public boolean isSinglePlayer() {
        return playType == 3;
    }

    public boolean checkLoadError() {
        // Every call while loadFailed is set calls recordScores(null) again; the flag itself is
        // never cleared.
        if (loadFailed) {
            menuManager.recordScores(null);
        }

        return loadFailed;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Tuple3 getWindDirection() {
        return windDirection;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    /**
     * Returns the leaderboard position of the first record whose name and getTotal stroke sum both
     * match, or -1 when no leaderboard was built or nothing matches.
     */
    public int findScore(String name, int score) {
        if (leaderboard == null) {
            return -1;
        }

        for (Enumeration e = leaderboard.elements(); e.hasMoreElements();) {
            ScoreRecord record = (ScoreRecord) e.nextElement();

            if (record.getName().equals(name) && record.getTotal() == score) {
                return record.getPosition();
            }
        }

        return -1;
    }

    public void markFinished() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
