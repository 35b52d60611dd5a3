/*
 * Runs a golf game's menus, player setup, high-score tables and saved data around one GameView
 * canvas. The controller listens for commands from every menu it builds. commandAction picks a
 * branch by which screen is active, stores the choice in fields such as courseIndex, gameMode,
 * startHole and playerCount, and builds the next screen, while a stack of earlier screens lets
 * goBack step back one level. startGame packs those fields, the player names and any resume bytes
 * into a Hashtable for the canvas, along with an output stream the game fills and saveGameState
 * later writes to the GAMESTATE record store. Player names, per-course top-five tables and
 * per-hole best tables live in the SETTINGS record store; they are read once at construction,
 * rewritten whole by saveSettings, and updated by recordScores from a Vector of PlayerScore
 * results.
 */
package unnamed;

import quareza.common.GolfTourMidlet;
import baselib.device.GameScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * commandAction is the listener for every list, form and scorecard screen built here; the
 * overwrite-warning alerts get their own listener objects that call back through the static
 * helpers at the end.
 */
public final class GolfMenuController implements AppFlow, CommandListener {
    private GolfTourMidlet midlet;
    private GameView gameCanvas;
    private Display display;
    /**
     * Holds screens shown before the current one. showScreen pushes whatever the display shows
     * when asked, goBack pops, and startGame empties it so that leaving a game lands on a freshly
     * built main menu.
     */
    private Stack screenStack;
    private List mainMenu;
    private List scoreMenu;
    private Displayable detailScreen;
    private Form helpForm;
    private List courseMenu;
    private List variantMenu;
    private List playerCountMenu;
    private List startHoleMenu;
    private List courseSetMenu;
    private List optionsMenu;
    private Form playerSummaryForm;
    private Form playerNameForm;
    /**
     * Alert queued by showMessage. The next showScreen or goBack shows it in front of its target
     * screen and then clears it, so only one message waits at a time and a newer one replaces an
     * older one.
     */
    private Alert pendingAlert;
    /**
     * 1-based course chosen in the new-game flow and sent to the game as coursenum; it is separate
     * from selectedCourseSet, which picks the score tables to browse or update.
     */
    private int courseIndex;
    /**
     * 1-based index into scoreTables, bestHoleTables and parTables; set by the options menu and by
     * recordScores from each result's course number.
     */
    private int selectedCourseSet;
    /**
     * Hole to start on: 1 for modes 0 and 1, 10 for mode 2, and in mode 3 the picked list index
     * plus one.
     */
    private int startHole;
    /**
     * 0 to 3 in the new-game flow, where startGame maps 0 to an 18-hole game, 1 and 2 to 9-hole
     * games and 3 to a single hole. Only 0 to 2 reach the score tables, whose first dimension has
     * three rows.
     */
    private int gameMode;
    private int playerCount;
    /**
     * The screen commandAction compares by identity to choose its branch. It is the target of the
     * last showScreen or goBack, not necessarily what the display shows, for instance while a
     * queued alert is in front.
     */
    private Displayable activeScreen;
    /**
     * Remembered list positions, used to preselect an item when a menu is rebuilt so the user
     * comes back to their last choice.
     */
    private int menuSelection;
    private int scoreSelection;
    private int modeSelection;
    private int variantSelection;
    private int playerSelection;
    /**
     * Four slots, filled by loadSettings or startGame even when fewer people play, because the
     * settings record always stores exactly four names.
     */
    private String[] playerNames;
    /**
     * Raw bytes of the GAMESTATE record, or null when there is none. Non-null adds the resume
     * entry to the main menu and brings up the overwrite warning before a new game.
     */
    private byte[] savedGame;
    /**
     * Stream given to the game as saveout; saveGameState persists its contents and then drops it.
     */
    private ByteArrayOutputStream saveStream;
    /**
     * Three SaveRecord[3][5] tables, one per course, indexed [mode][position] with position 0 the
     * best; a total of 0 or less marks an empty slot.
     */
    private Vector scoreTables;
    /**
     * Three int[3][18] tables, one per course, holding the lowest stroke count seen for each mode
     * and hole; Integer.MAX_VALUE after a reset means no result yet.
     */
    private Vector bestHoleTables;
    /**
     * Three 18-entry arrays, one per course, of per-hole values from CourseData2.getMeta, passed
     * to the scorecard view.
     */
    private Vector parTables;
    private boolean moreGamesEnabled;
    private String moreGamesUrl;
    /**
     * Main-menu labels. commandAction matches the selected string against these instead of using
     * the index, because the optional resume and more-games entries shift the positions.
     */
    private static final String resumeLabel = Messages.get(14);
    private static final String newGameLabel = Messages.get(5);
    private static final String optionsLabel = Messages.get(9);
    private static final String helpLabel = Messages.get(8);
    private static final String moreGamesLabel = Messages.get(3);

    /**
     * Shown in both the new-game course list and the options list; list index i means course i +
     * 1.
     */
    private String[] courseSetNames = {Tables.intToString(79), Tables.intToString(78), Tables.intToString(77)};
    /**
     * Titles for the per-course mode lists, indexed by course number minus one.
     */
    private String[] courseTitles = {Tables.intToString(76), Tables.intToString(75), Tables.intToString(74)};

    /**
     * Setup order matters: initTables creates the arrays that loadSettings reads into, and the
     * canvas is given this controller. The main menu is pushed while the canvas is shown. The
     * first goBack pops it and, because its title matches the main-menu title, replaces it with a
     * freshly built one.
     */
    public GolfMenuController(GolfTourMidlet midlet) {
        this.midlet = null;
        this.gameCanvas = null;
        this.display = null;
        this.screenStack = null;
        this.mainMenu = null;
        this.scoreMenu = null;
        this.detailScreen = null;
        this.helpForm = null;
        this.courseMenu = null;
        this.variantMenu = null;
        this.playerCountMenu = null;
        this.startHoleMenu = null;
        this.courseSetMenu = null;
        this.optionsMenu = null;
        this.playerSummaryForm = null;
        this.playerNameForm = null;
        this.pendingAlert = null;
        this.courseIndex = 1;
        this.selectedCourseSet = 1;
        this.menuSelection = 0;
        this.scoreSelection = 0;
        this.modeSelection = 0;
        this.variantSelection = 0;
        this.playerSelection = 0;
        this.playerNames = new String[4];
        this.savedGame = null;
        this.saveStream = null;

        // The stack must exist before buildMainMenu's result is pushed below.
        this.screenStack = new Stack();
        this.midlet = midlet;
        this.display = Display.getDisplay(this.midlet);
        this.initTables();
        // Enabled only when the application property equals on in any letter case; a missing
        // property leaves it false.
        this.moreGamesEnabled = "on".equalsIgnoreCase(this.midlet.getAppProperty("more_games_status"));
        this.moreGamesUrl = this.midlet.getAppProperty("more_games_url");
        this.loadSettings();
        this.gameCanvas = new GameView(this);
        this.menuSelection = 0;
        this.screenStack.push(this.buildMainMenu());
        this.display.setCurrent(this.gameCanvas);
        this.gameCanvas.startThread();
    }

    /**
     * Pops until Stack throws EmptyStackException, leaving no history.
     */
    private void clearScreenStack() {
        try {
            while (true) {
                this.screenStack.pop();
            }
        } catch (EmptyStackException e) {
            return;
        }
    }

    /**
     * Makes screen the active screen and shows it. With pushCurrent true it first pushes what the
     * display shows now, which is what goBack later returns to. A queued alert is shown first, and
     * the display moves on to screen once the alert is dismissed or times out.
     */
    private void showScreen(Displayable screen, boolean pushCurrent) {
        if (pushCurrent) {
            this.screenStack.push(this.display.getCurrent());
        }
        this.activeScreen = screen;
        if (this.pendingAlert != null) {
            this.display.setCurrent(this.pendingAlert, this.activeScreen);
            this.pendingAlert = null;
            return;
        }
        this.display.setCurrent(screen);
    }

    /**
     * Returns to the previous screen. It builds a new main menu instead when the popped item is
     * null or carries the main-menu title, so the resume entry matches the current GAMESTATE
     * record. With an empty stack, as after a game, the selection is also reset to the first
     * entry.
     */
    public final void goBack() {
        Displayable previous = null;
        try {
            previous = (Displayable) this.screenStack.pop();
            if (previous == null || previous.getTitle().equals(Messages.get(26))) {
                previous = this.buildMainMenu();
            }
        } catch (EmptyStackException e) {
            this.menuSelection = 0;
            previous = this.buildMainMenu();
        }
        this.activeScreen = previous;
        if (this.pendingAlert != null) {
            this.display.setCurrent(this.pendingAlert, this.activeScreen);
            this.pendingAlert = null;
            return;
        }
        this.display.setCurrent(previous);
    }

    /**
     * Blanks the canvas, hands it the game parameters and returns it for the caller to show; it
     * does not set activeScreen itself. With newGame false it resumes from savedGame, which
     * callers only do when that is non-null.
     */
    private Displayable startGame(boolean newGame) {
        this.display.setCurrent(this.gameCanvas);
        GameScreen.resetClip();
        GameScreen.clearScreen(0);
        GameScreen.flushGraphics();
        Hashtable settings = new Hashtable();
        // Modes 1 and 2 both send a 9-hole game; they differ only in startHole, 1 versus 10, which
        // commandAction sets.
        switch (this.gameMode) {
            case 0:
                settings.put("gamemode", "18");
                break;
            case 1:
                settings.put("gamemode", "9");
                break;
            case 2:
                settings.put("gamemode", "9");
                break;
            case 3:
                settings.put("gamemode", "single");
                break;
        }
        // Numbers go in as decimal strings; for example, courseIndex 2 becomes "2".
        settings.put("coursenum", new StringBuffer().append("").append(this.courseIndex).toString());
        settings.put("starthole", new StringBuffer().append("").append(this.startHole).toString());
        settings.put("sound", "true");
        settings.put("vibrate", "true");
        settings.put("lights", "true");
        settings.put("numplayers", new StringBuffer().append("").append(this.playerCount).toString());
        // A single-hole game sends only one empty name. Other modes send all four slots, replacing
        // an empty one with the default name formatted with its number, so a blank third slot gets
        // the default text with 3.
        if (this.gameMode == 3) {
            settings.put("playername1", "");
        } else {
            for (int i = 0; i < 4; ++i) {
                if (this.playerNames[i].length() == 0) {
                    this.playerNames[i] = Messages.format(72, new String[]{new StringBuffer().append("").append(i + 1).toString()});
                }
                settings.put(new StringBuffer().append("playername").append(i + 1).toString(), this.playerNames[i]);
            }
        }
        // A resume passes the saved bytes as an input stream for the game to restore from.
        if (newGame) {
            settings.put("resumed", "false");
        } else {
            settings.put("resumed", "true");
            settings.put("savein", new ByteArrayInputStream(this.savedGame));
        }
        // Persisting here keeps names entered in this flow, including any defaults just filled in.
        this.saveSettings();
        // A fresh buffer for each game; saveGameState later copies what the game wrote into it to
        // GAMESTATE.
        this.saveStream = new ByteArrayOutputStream();
        settings.put("saveout", this.saveStream);
        settings.put("menumanager", this);
        this.gameCanvas.setParams(settings);
        // Emptying the history means a Back after the game lands on a newly built main menu with
        // the first entry selected.
        this.clearScreenStack();
        return this.gameCanvas;
    }

    /**
     * Handles commands for every screen built here. Back and exit act the same everywhere; any
     * other command is routed by the active screen, and each branch stores the choice in fields
     * and shows the next screen.
     */
    public final void commandAction(Command command, Displayable screen) {
        Displayable nextScreen = null;
        int commandType = command.getCommandType();
        // Type 2 is Command.BACK and type 7 is Command.EXIT in MIDP; checking them first gives
        // every screen one shared back path and one exit path.
        if (commandType == 2) {
            this.goBack();
            return;
        }
        if (commandType == 7) {
            this.midlet.exitApp();
            return;
        }
        if (this.activeScreen == this.mainMenu) {
            this.menuSelection = ((List) screen).getSelectedIndex();
            String label = this.mainMenu.getString(this.menuSelection);
            if (resumeLabel.equals(label)) {
                // Resume only when saved bytes exist. The canvas is shown without pushing because
                // startGame has just cleared the stack.
                if (this.savedGame != null) {
                    this.showScreen(this.startGame(false), false);
                }
                return;
            }
            if (newGameLabel.equals(label)) {
                this.modeSelection = 0;
                // Built fresh each time as an IMPLICIT list (type 3), so selecting an item fires
                // commandAction. modeSelection is reset above so the next mode list starts on the
                // first mode.
                this.courseSetMenu = new List(Tables.intToString(18), 3);
                this.courseSetMenu.setFitPolicy(1);
                this.courseSetMenu.deleteAll();
                for (int i = 0; i < this.courseSetNames.length; ++i) {
                    this.courseSetMenu.insert(i, this.courseSetNames[i], null);
                }
                this.courseSetMenu.addCommand(new Command(Messages.get(16), 2, 2));
                this.courseSetMenu.setCommandListener(this);
                this.courseSetMenu.setSelectedIndex(0, true);
                nextScreen = this.courseSetMenu;
            } else if (optionsLabel.equals(label)) {
                this.variantSelection = 0;
                nextScreen = this.buildOptionsMenu();
            } else if (helpLabel.equals(label)) {
                this.helpForm = new Form(Messages.get(7));
                this.helpForm.deleteAll();
                // The help text is a message template filled with the key names in this order.
                this.helpForm.append(Messages.format(80, new String[]{"4", "6", "SPACE", "SPACE", "Q", "P", "A", "BACKSPACE", "2", "8"}));
                this.helpForm.addCommand(new Command(Messages.get(16), 2, 2));
                this.helpForm.setCommandListener(this);
                nextScreen = this.helpForm;
            } else if (moreGamesLabel.equals(label)) {
                try {
                    // MIDP's platformRequest returns true when the MIDlet must exit before the
                    // request can be served, so the app is destroyed. On
                    // ConnectionNotFoundException the main menu is rebuilt and shown on top of the
                    // history.
                    if (this.midlet.platformRequest(this.moreGamesUrl)) {
                        this.midlet.destroyApp(false);
                    }
                } catch (ConnectionNotFoundException e) {
                    nextScreen = this.buildMainMenu();
                }
            }
            if (nextScreen != null) {
                this.showScreen(nextScreen, true);
            }
        } else if (this.activeScreen == this.courseMenu) {
            // The list index is the game mode. Modes 0 to 2 go on to the player-count list with a
            // fixed start hole; mode 3 asks for a start hole instead and always plays with one
            // player.
            this.modeSelection = ((List) screen).getSelectedIndex();
            this.gameMode = this.modeSelection;
            this.startHole = 1;
            this.playerSelection = 0;
            switch (this.gameMode) {
                case 0:
                    this.startHole = 1;
                    nextScreen = this.buildPlayerCountMenu();
                    break;
                case 1:
                    this.startHole = 1;
                    nextScreen = this.buildPlayerCountMenu();
                    break;
                case 2:
                    this.startHole = 10;
                    nextScreen = this.buildPlayerCountMenu();
                    break;
                case 3:
                    nextScreen = this.buildStartHoleMenu();
                    break;
            }
            this.showScreen(nextScreen, true);
        } else if (this.activeScreen == this.variantMenu) {
            // Picks which mode's top five for selectedCourseSet to browse; with no positive
            // totals, the info form replaces the ranking list.
            this.variantSelection = ((List) screen).getSelectedIndex();
            this.gameMode = this.variantSelection;
            this.startHole = 1;
            this.scoreSelection = 0;
            nextScreen = this.hasNoScores() ? this.buildInfoForm() : this.buildScoreMenu();
            this.showScreen(nextScreen, true);
        } else if (this.activeScreen == this.scoreMenu) {
            // The selected index is also the table row, because buildScoreMenu inserts each entry
            // at its own row number. A row with a positive total opens a ScorecardCanvas with that
            // course's tables; otherwise the info form is shown.
            this.scoreSelection = ((List) screen).getSelectedIndex();
            boolean hasScore;
            int totalScore;
            totalScore = this.currentScoreTable()[this.gameMode][this.scoreSelection].total;
            int selected = this.scoreSelection;
            String name = "---";
            if (totalScore > 0) {
                hasScore = true;
            } else {
                hasScore = false;
            }
            if (hasScore) {
                name = this.currentScoreTable()[this.gameMode][selected].name;
            }

            if (hasScore) {
                this.detailScreen = new ScorecardCanvas(name, this.gameMode, selected,
                        this.currentScoreTable(), this.currentBestHoleTable(),
                        (int[]) this.parTables.elementAt(this.selectedCourseSet - 1));
            } else {
                this.detailScreen = this.buildInfoForm();
            }
            // Each detail screen gets a back command routed here, which pops back to the ranking
            // list.
            this.detailScreen.addCommand(new Command(Messages.get(16), 2, 2));
            this.detailScreen.setCommandListener(this);
            this.showScreen(this.detailScreen, true);
        } else if (this.activeScreen == this.startHoleMenu) {
            // Index 0 means hole 1. When a saved game exists, a warning with two commands goes to
            // SettingsCommandListener and is pushed onto the history; otherwise a new game starts
            // at once.
            this.startHole = ((List) screen).getSelectedIndex() + 1;
            this.playerCount = 1;
            if (this.savedGame != null) {
                Alert alert = new Alert(Messages.get(6), Messages.get(2), null, AlertType.WARNING);
                Command continueCommand = new Command(Messages.get(4), 4, 1);
                Command newGameCommand = new Command(Messages.get(15), 3, 1);
                alert.addCommand(continueCommand);
                alert.addCommand(newGameCommand);
                alert.setCommandListener(new SettingsCommandListener(this, continueCommand, newGameCommand));
                this.showScreen(alert, true);
            } else {
                this.showScreen(this.startGame(true), false);
            }
        } else if (this.activeScreen == this.playerCountMenu) {
            this.playerSelection = ((List) screen).getSelectedIndex();
            // Index 0 means one player; the summary form then lists that many names.
            this.playerCount = this.playerSelection + 1;
            this.showScreen(this.buildSummaryForm(), true);
        } else if (this.activeScreen == this.playerSummaryForm) {
            // SCREEN (type 1) opens the name editor, and OK (type 4) starts a game, warning first
            // when a saved game would be replaced; back was handled at the top.
            switch (command.getCommandType()) {
                case 1: {
                    this.showScreen(this.buildNameForm(), true);
                    break;
                }
                case 4: {
                    if (this.savedGame != null) {
                        Alert alert = new Alert(Messages.get(6), Messages.get(2), null, AlertType.WARNING);
                        Command continueCommand = new Command(Messages.get(4), 4, 1);
                        Command newGameCommand = new Command(Messages.get(15), 3, 1);
                        alert.addCommand(continueCommand);
                        alert.addCommand(newGameCommand);
                        alert.setCommandListener(new PauseCommandListener(this, continueCommand, newGameCommand));
                        this.showScreen(alert, true);
                    } else {
                        this.showScreen(this.startGame(true), false);
                    }
                    break;
                }
            }
        } else if (this.activeScreen == this.courseSetMenu) {
            // The course number is the index plus one. The next list offers four modes, the fourth
            // being the single-hole mode, and preselects the previous mode choice.
            this.courseIndex = this.courseSetMenu.getSelectedIndex() + 1;
            this.courseMenu = new List(this.courseTitles[this.courseIndex - 1], 3);
            this.courseMenu.setFitPolicy(1);
            this.courseMenu.deleteAll();
            this.courseMenu.insert(0, Messages.get(19), null);
            this.courseMenu.insert(1, Messages.get(20), null);
            this.courseMenu.insert(2, Messages.get(21), null);
            this.courseMenu.insert(3, Messages.get(17), null);
            this.courseMenu.addCommand(new Command(Messages.get(16), 2, 2));
            this.courseMenu.setCommandListener(this);
            this.courseMenu.setSelectedIndex(this.modeSelection, true);
            this.showScreen(this.courseMenu, true);
        } else if (this.activeScreen == this.optionsMenu) {
            // Offers only three modes, because the score tables keep rows for modes 0 to 2.
            this.selectedCourseSet = this.optionsMenu.getSelectedIndex() + 1;
            this.variantMenu = new List(this.courseTitles[this.selectedCourseSet - 1], 3);
            this.variantMenu.setFitPolicy(1);
            this.variantMenu.deleteAll();
            this.variantMenu.insert(0, Messages.get(19), null);
            this.variantMenu.insert(1, Messages.get(20), null);
            this.variantMenu.insert(2, Messages.get(21), null);
            this.variantMenu.addCommand(new Command(Messages.get(16), 2, 2));
            this.variantMenu.setCommandListener(this);
            this.variantMenu.setSelectedIndex(this.variantSelection, true);
            this.showScreen(this.variantMenu, true);
        } else if (this.activeScreen == this.playerNameForm) {
            // OK stores the names and returns to the summary form that was current when the editor
            // opened.
            switch (command.getCommandType()) {
                case 4: {
                    this.savePlayerNames();
                    this.goBack();
                    break;
                }
            }
        }
    }

    /**
     * Copies the first playerCount text fields into playerNames and leaves later slots unchanged.
     * It then rewrites the summary form in place, because goBack returns to that same form object
     * rather than a rebuilt one.
     */
    private void savePlayerNames() {
        this.playerNames[0] = ((TextField) this.playerNameForm.get(0)).getString();
        if (this.playerCount >= 2) {
            this.playerNames[1] = ((TextField) this.playerNameForm.get(1)).getString();
        }
        if (this.playerCount >= 3) {
            this.playerNames[2] = ((TextField) this.playerNameForm.get(2)).getString();
        }
        if (this.playerCount >= 4) {
            this.playerNames[3] = ((TextField) this.playerNameForm.get(3)).getString();
        }
        this.playerSummaryForm.deleteAll();
        // No truncation is needed here, since the text fields already cap entries at 13
        // characters.
        for (int i = 1; i <= this.playerCount; ++i) {
            String label = Messages.format(71, new String[]{new StringBuffer().append("").append(i).toString()});
            String value = this.playerNames[i - 1];
            this.playerSummaryForm.insert(i - 1, new StringItem(label, value));
        }
    }

    /**
     * Rebuilds the main menu each time and reloads GAMESTATE first, so the resume entry appears
     * only while a saved game exists. The exit command is type 7, which commandAction sends to
     * exitApp.
     */
    private Displayable buildMainMenu() {
        this.mainMenu = new List(Messages.get(26), 3);
        this.mainMenu.setFitPolicy(1);
        this.mainMenu.deleteAll();
        this.loadGameState();
        if (this.savedGame != null) {
            this.mainMenu.append(resumeLabel, null);
        }
        this.mainMenu.append(newGameLabel, null);
        this.mainMenu.append(optionsLabel, null);
        this.mainMenu.append(helpLabel, null);
        // More games appears only when the property enabled it and a URL property exists.
        if (this.moreGamesEnabled && this.moreGamesUrl != null) {
            this.mainMenu.append(moreGamesLabel, null);
        }
        this.mainMenu.addCommand(new Command(Messages.get(11), 7, 2));
        this.mainMenu.setCommandListener(this);
        this.mainMenu.setSelectedIndex(this.menuSelection, true);
        return this.mainMenu;
    }

    /**
     * Lists holes 1 to 18 and preselects startHole, which commandAction sets to 1 just before
     * calling this.
     */
    private Displayable buildStartHoleMenu() {
        this.startHoleMenu = new List(Messages.get(70), 3);
        this.startHoleMenu.setFitPolicy(1);
        this.startHoleMenu.deleteAll();
        for (int i = 0; i < 18; ++i) {
            String[] args = new String[]{new StringBuffer().append("").append(i + 1).toString()};
            String label = Messages.format(66, args);
            this.startHoleMenu.insert(i, label, null);
        }
        this.startHoleMenu.setSelectedIndex(this.startHole - 1, true);
        this.startHoleMenu.addCommand(new Command(Messages.get(16), 2, 2));
        this.startHoleMenu.setCommandListener(this);
        return this.startHoleMenu;
    }

    /**
     * Unlike the new-game course list, no item is preselected explicitly; the chosen index becomes
     * selectedCourseSet.
     */
    private Displayable buildOptionsMenu() {
        this.optionsMenu = new List(Tables.intToString(68), 3);
        this.optionsMenu.setFitPolicy(1);
        this.optionsMenu.deleteAll();
        for (int i = 0; i < this.courseSetNames.length; ++i) {
            this.optionsMenu.insert(i, this.courseSetNames[i], null);
        }
        this.optionsMenu.addCommand(new Command(Messages.get(16), 2, 2));
        this.optionsMenu.setCommandListener(this);
        return this.optionsMenu;
    }

    /**
     * True when none of the five rows for gameMode in the selected course's table has a positive
     * total. For example, totals 0, 0, 0, 0, 0 give true, and 72, 0, 0, 0, 0 give false.
     */
    private boolean hasNoScores() {
        for (int row = 0; row < 5; ++row) {
            if (this.currentScoreTable()[this.gameMode][row].total > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lists only rows with a positive total. Equal totals share a rank, and the next different
     * total gets a rank equal to its row plus one. Example: totals 70, 70, 72, 0, 0 start with
     * rank 1 and lastScore 70; rows 0 and 1 keep rank 1, row 2 differs so its rank becomes 3, and
     * rows 3 and 4 are skipped, giving ranks 1, 1, 3.
     */
    private Displayable buildScoreMenu() {
        this.scoreMenu = new List("", 3);
        this.scoreMenu.setFitPolicy(1);
        this.scoreMenu.deleteAll();
        switch (this.gameMode) {
            case 0:
                this.scoreMenu.setTitle(Messages.get(19));
                break;
            case 1:
                this.scoreMenu.setTitle(Messages.get(20));
                break;
            case 2:
                this.scoreMenu.setTitle(Messages.get(21));
                break;
        }
        this.scoreMenu.setFitPolicy(1);
        int rank = 1;
        int lastScore = this.currentScoreTable()[this.gameMode][0].total;
        for (int row = 0; row < 5; ++row) {
            if (this.currentScoreTable()[this.gameMode][row].total <= 0) continue;
            if (lastScore != this.currentScoreTable()[this.gameMode][row].total) {
                rank = row + 1;
                lastScore = this.currentScoreTable()[this.gameMode][row].total;
            }
            String[] args = new String[]{new StringBuffer().append("").append(rank).toString(), this.currentScoreTable()[this.gameMode][row].name, new StringBuffer().append("").append(this.currentScoreTable()[this.gameMode][row].total).toString()};
            String label = Messages.format(67, args);
            this.scoreMenu.insert(row, label, null);
        }
        this.scoreMenu.addCommand(new Command(Messages.get(16), 2, 2));
        this.scoreMenu.setCommandListener(this);
        this.scoreMenu.setSelectedIndex(this.scoreSelection, true);
        return this.scoreMenu;
    }

    /**
     * Shown when a mode has no recorded scores or a chosen row is empty. It is titled by mode,
     * with one text item centred by layout value 3.
     */
    private Displayable buildInfoForm() {
        Form form = new Form("");
        switch (this.gameMode) {
            case 0:
                form.setTitle(Messages.get(19));
                break;
            case 1:
                form.setTitle(Messages.get(20));
                break;
            case 2:
                form.setTitle(Messages.get(21));
                break;
        }
        StringItem item = new StringItem("", Messages.get(69));
        item.setLayout(3);
        form.append(item);
        form.addCommand(new Command(Messages.get(16), 2, 2));
        form.setCommandListener(this);
        return form;
    }

    /**
     * Four entries, for one to four players, with a title that depends on the mode; it preselects
     * playerSelection, which commandAction resets to 0 just before.
     */
    private Displayable buildPlayerCountMenu() {
        this.playerCountMenu = new List("", 3);
        this.playerCountMenu.setFitPolicy(1);
        this.playerCountMenu.deleteAll();
        switch (this.gameMode) {
            case 0:
                this.playerCountMenu.setTitle(Messages.get(19));
                break;
            case 1:
                this.playerCountMenu.setTitle(Messages.get(20));
                break;
            case 2:
                this.playerCountMenu.setTitle(Messages.get(21));
                break;
        }
        this.playerCountMenu.insert(0, Messages.get(25), null);
        this.playerCountMenu.insert(1, Messages.get(24), null);
        this.playerCountMenu.insert(2, Messages.get(23), null);
        this.playerCountMenu.insert(3, Messages.get(22), null);
        this.playerCountMenu.addCommand(new Command(Messages.get(16), 2, 2));
        this.playerCountMenu.setCommandListener(this);
        this.playerCountMenu.setSelectedIndex(this.playerSelection, true);
        return this.playerCountMenu;
    }

    /**
     * One line per player, with names cut to 13 characters, the same limit the name editor's
     * fields use, because stored or default names may be longer. OK (type 4) starts, back returns,
     * and SCREEN (type 1) edits the names.
     */
    private Displayable buildSummaryForm() {
        this.playerSummaryForm = new Form(Messages.get(18));
        this.playerSummaryForm.deleteAll();
        for (int i = 1; i <= this.playerCount; ++i) {
            String label = Messages.format(71, new String[]{new StringBuffer().append("").append(i).toString()});
            String value = this.playerNames[i - 1].substring(0, Math.min(13, this.playerNames[i - 1].length()));
            this.playerSummaryForm.insert(i - 1, new StringItem(label, value));
        }
        this.playerSummaryForm.addCommand(new Command(Messages.get(0), 4, 1));
        this.playerSummaryForm.addCommand(new Command(Messages.get(16), 2, 2));
        this.playerSummaryForm.addCommand(new Command(Messages.get(13), 1, 3));
        this.playerSummaryForm.setCommandListener(this);
        return this.playerSummaryForm;
    }

    /**
     * One empty text field per player, each limited to 13 characters, with constraint 0 meaning
     * any input.
     */
    private Displayable buildNameForm() {
        this.playerNameForm = new Form(Messages.get(73));
        this.playerNameForm.deleteAll();
        for (int i = 1; i <= this.playerCount; ++i) {
            String label = Messages.format(71, new String[]{new StringBuffer().append("").append(i).toString()});
            this.playerNameForm.insert(i - 1, new TextField(label, "", 13, 0));
        }
        this.playerNameForm.addCommand(new Command(Messages.get(16), 2, 1));
        this.playerNameForm.addCommand(new Command(Messages.get(4), 4, 1));
        this.playerNameForm.setCommandListener(this);
        return this.playerNameForm;
    }

    /**
     * Reads record 1 of SETTINGS in a fixed order: four UTF names, then the 3x5 SaveRecords for
     * courses 1 to 3, then the 3x18 best-hole ints for courses 1 to 3. saveSettings writes the
     * same order, so the two must change together. A missing store or a short or unreadable record
     * sets error, and then every name and table is reset, overwriting anything already read.
     */
    private void loadSettings() {
        System.out.println("Loading settings");
        RecordStore store = null;
        DataInputStream in = null;
        boolean error = false;
        try {
            // Opening without create throws when the store does not exist, which sends a first run
            // down the default path.
            store = RecordStore.openRecordStore("SETTINGS", false);
            in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            int row;

            for (row = 0; row < 4; ++row) {
                this.playerNames[row] = in.readUTF();
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 5; ++col) {
                    this.getScoreTable(1)[row][col].readFrom(in);
                }
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 5; ++col) {
                    this.getScoreTable(2)[row][col].readFrom(in);
                }
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 5; ++col) {
                    this.getScoreTable(3)[row][col].readFrom(in);
                }
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 18; ++col) {
                    this.getBestHoleTable(1)[row][col] = in.readInt();
                }
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 18; ++col) {
                    this.getBestHoleTable(2)[row][col] = in.readInt();
                }
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 18; ++col) {
                    this.getBestHoleTable(3)[row][col] = in.readInt();
                }
            }
        } catch (RecordStoreException e) {
            System.out.println("Loading failed");
            e.printStackTrace();
            error = true;
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Defaults are numbered player names, each SaveRecord reset with its column number as
        // text, and best-hole entries of Integer.MAX_VALUE so that any real stroke count is lower.
        if (error) {
            this.playerNames[0] = Messages.format(72, new String[]{"1"});
            this.playerNames[1] = Messages.format(72, new String[]{"2"});
            this.playerNames[2] = Messages.format(72, new String[]{"3"});
            this.playerNames[3] = Messages.format(72, new String[]{"4"});
            for (int row = 0; row < 3; ++row) {
                for (int col = 0; col < 5; ++col) {
                    this.getScoreTable(1)[row][col].reset(new StringBuffer().append("").append(col).toString());
                    this.getScoreTable(2)[row][col].reset(new StringBuffer().append("").append(col).toString());
                    this.getScoreTable(3)[row][col].reset(new StringBuffer().append("").append(col).toString());
                }
                for (int col = 0; col < 18; ++col) {
                    this.getBestHoleTable(1)[row][col] = Integer.MAX_VALUE;
                    this.getBestHoleTable(2)[row][col] = Integer.MAX_VALUE;
                    this.getBestHoleTable(3)[row][col] = Integer.MAX_VALUE;
                }
            }
        }
    }

    /**
     * Deletes and recreates SETTINGS so it holds a single record; in a new RMS store the first
     * added record gets ID 1, which is the ID loadSettings reads. Failures queue an alert through
     * showMessage rather than throwing.
     */
    private void saveSettings() {
        System.out.println("Saving settings");
        RecordStore store = null;
        DataOutputStream out = null;
        ByteArrayOutputStream buffer = null;
        try {
            // An exception here covers a store that does not exist yet and is ignored.
            RecordStore.deleteRecordStore("SETTINGS");
        } catch (RecordStoreException e) {
        }
        try {
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            int row;

            for (row = 0; row < 4; ++row) {
                out.writeUTF(this.playerNames[row]);
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 5; ++col) {
                    this.getScoreTable(1)[row][col].writeTo(out);
                }
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 5; ++col) {
                    this.getScoreTable(2)[row][col].writeTo(out);
                }
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 5; ++col) {
                    this.getScoreTable(3)[row][col].writeTo(out);
                }
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 18; ++col) {
                    out.writeInt(this.getBestHoleTable(1)[row][col]);
                }
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 18; ++col) {
                    out.writeInt(this.getBestHoleTable(2)[row][col]);
                }
            }
            for (row = 0; row < 3; ++row) {
                for (int col = 0; col < 18; ++col) {
                    out.writeInt(this.getBestHoleTable(3)[row][col]);
                }
            }
            // The whole record is built in memory before the store is opened with create set.
            byte[] data = buffer.toByteArray();
            store = RecordStore.openRecordStore("SETTINGS", true);
            store.addRecord(data, 0, data.length);
        } catch (RecordStoreFullException e) {
            this.showMessage(Messages.get(12));
            System.out.println("Saving failed");
            e.printStackTrace();
        } catch (RecordStoreException e) {
            this.showMessage(Messages.get(12));
            System.out.println("Saving failed");
            e.printStackTrace();
        } catch (IOException e) {
            this.showMessage(Messages.get(12));
            System.out.println("Saving failed");
            e.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies record 1 of GAMESTATE byte by byte into savedGame. Any exception, including a missing
     * store, leaves savedGame null, so no resume is offered.
     */
    private void loadGameState() {
        System.out.println("Loading gamestate");
        RecordStore store = null;
        ByteArrayInputStream in = null;
        ByteArrayOutputStream out = null;
        int ch;
        // Cleared first, so bytes from an earlier load do not outlive a failed one.
        this.savedGame = null;
        try {
            store = RecordStore.openRecordStore("GAMESTATE", false);
            in = new ByteArrayInputStream(store.getRecord(1));
            out = new ByteArrayOutputStream();
            for (ch = in.read(); ch >= 0; ch = in.read()) {
                out.write(ch);
            }
            this.savedGame = out.toByteArray();
        } catch (Exception e) {
            System.out.println("Loading failed");
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces GAMESTATE with the bytes the game wrote into saveStream. The store is deleted first
     * in every case, so when no game has started since the last call, saveStream is null and the
     * saved game is simply removed. The stream is closed and set to null afterwards, so only the
     * first call per game writes data.
     */
    public final void saveGameState() {
        System.out.println("Saving gamestate");
        RecordStore store = null;
        try {
            RecordStore.deleteRecordStore("GAMESTATE");
        } catch (RecordStoreException e) {
        }
        if (this.saveStream != null) {
            try {
                store = RecordStore.openRecordStore("GAMESTATE", true);
                byte[] data = this.saveStream.toByteArray();
                store.addRecord(data, 0, data.length);
            } catch (RecordStoreFullException e) {
                this.showMessage(Messages.get(12));
                System.out.println("Saving failed");
                e.printStackTrace();
            } catch (RecordStoreException e) {
                this.showMessage(Messages.get(12));
                System.out.println("Saving failed");
                e.printStackTrace();
            } finally {
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                    if (this.saveStream != null) {
                        this.saveStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.saveStream = null;
            }
        }
    }

    /**
     * Removes the saved game, then merges each PlayerScore into the top five for its course and
     * mode, with lower totals ranking higher. Returns null for null input; otherwise it returns a
     * new Vector of the same results, with rank set where a table row has the same total.
     */
    public final Vector recordScores(Vector results) {
        try {
            System.out.println("Deleting gamestate");
            RecordStore.deleteRecordStore("GAMESTATE");
        } catch (RecordStoreException e) {
        }
        if (results == null) {
            return null;
        }
        Enumeration entries = results.elements();
        while (entries.hasMoreElements()) {
            PlayerScore result = (PlayerScore) entries.nextElement();
            int mode = result.scoreMode;
            int score = result.getTotalStrokes();
            // Setting this per result points currentScoreTable and currentBestHoleTable at that
            // result's course, and it stays set afterwards.
            this.selectedCourseSet = result.courseNum;
            for (int pos = 0; pos < 5; ++pos) {
                int best = this.currentScoreTable()[mode][pos].total;
                // The first row whose total is higher, or empty (0), takes the new score. Example:
                // totals 70, 72, 0, 0, 0 and a score of 71 stop at row 1; rows 4, 3 and 2 copy
                // from the row above, then row 1 becomes 71, giving 70, 71, 72, 0, 0. A score not
                // lower than five filled rows is not stored.
                if (score < best || best == 0) {
                    int xpos;
                    System.out.println(new StringBuffer().append("Position = ").append(pos).toString());
                    for (xpos = 4; xpos > pos; --xpos) {
                        System.out.println(new StringBuffer().append("moving ").append(xpos - 1).append(" to ").append(xpos).toString());
                        this.currentScoreTable()[mode][xpos].copyFrom(this.currentScoreTable()[mode][xpos - 1]);
                    }
                    System.out.println("Setting name and total-score");
                    this.currentScoreTable()[mode][pos].name = result.name;
                    this.currentScoreTable()[mode][pos].total = score;
                    for (xpos = 0; xpos < 5; ++xpos) {
                        System.out.println(new StringBuffer().append("  ").append(xpos + 1).append(" = ").append(this.currentScoreTable()[mode][xpos].name).toString());
                    }
                    // Per-hole values are stored with the entry, and each hole's best value
                    // becomes the lower of itself and this result's strokes; results that miss the
                    // top five leave the best-hole table unchanged.
                    for (xpos = 0; xpos < 18; ++xpos) {
                        int holeScore = result.scores[xpos];
                        int holeStrokes = result.strokes[xpos];
                        this.currentScoreTable()[mode][pos].scores[xpos] = holeScore;
                        this.currentScoreTable()[mode][pos].times[xpos] = holeStrokes;
                        if (holeStrokes < this.currentBestHoleTable()[mode][xpos]) {
                            this.currentBestHoleTable()[mode][xpos] = holeStrokes;
                        }
                    }
                    // Settings are saved once for each result that enters a table.
                    this.saveSettings();
                    break;
                }
            }
        }
        // Second pass: rank is the first 0-based row whose total equals the result's strokes, so
        // tied players share a rank; a result with no matching row keeps whatever rank it already
        // had.
        entries = results.elements();
        Vector vector = new Vector();
        while (entries.hasMoreElements()) {
            PlayerScore result = (PlayerScore) entries.nextElement();
            int mode = result.scoreMode;
            for (int pos = 0; pos < 5; ++pos) {
                int best = this.currentScoreTable()[mode][pos].total;
                if (result.getTotalStrokes() != best) continue;
                result.rank = pos;
                break;
            }
            vector.addElement(result);
        }
        return vector;
    }

    /**
     * Only queues the alert, which is shown for 3000 ms in front of the next screen set by
     * showScreen or goBack; an earlier queued message is replaced.
     */
    public final void showMessage(String message) {
        this.pendingAlert = new Alert(null, message, null, AlertType.INFO);
        this.pendingAlert.setTimeout(3000);
    }

    private SaveRecord[][] getScoreTable(int courseIdx) {
        // courseIdx is 1-based: course 1 maps to element 0, and values outside 1 to 3 make
        // Vector.elementAt throw.
        return (SaveRecord[][]) this.scoreTables.elementAt(courseIdx - 1);
    }

    private SaveRecord[][] currentScoreTable() {
        return this.getScoreTable(this.selectedCourseSet);
    }

    /**
     * Must run before loadSettings, which fills these arrays in place. The best-hole arrays hold
     * zeros until loadSettings reads or resets them, and the par arrays hold getMeta for holes 1
     * to 18 of each CourseData2 course.
     */
    private void initTables() {
        this.scoreTables = new Vector();
        SaveRecord[][] courseA = new SaveRecord[3][5];
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 5; ++j) {
                courseA[i][j] = new SaveRecord();
            }
        }
        this.scoreTables.addElement(courseA);
        SaveRecord[][] courseB = new SaveRecord[3][5];
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 5; ++j) {
                courseB[i][j] = new SaveRecord();
            }
        }
        this.scoreTables.addElement(courseB);
        SaveRecord[][] courseC = new SaveRecord[3][5];
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 5; ++j) {
                courseC[i][j] = new SaveRecord();
            }
        }
        this.scoreTables.addElement(courseC);
        this.bestHoleTables = new Vector();
        // Each course has three mode rows of 18 holes, matching the loops in loadSettings and
        // saveSettings.
        this.bestHoleTables.addElement(new int[3][18]);
        this.bestHoleTables.addElement(new int[3][18]);
        this.bestHoleTables.addElement(new int[3][18]);
        this.parTables = new Vector();
        int[] courseAPars = new int[18];
        CourseData2 cpA = new CourseData2(1);
        for (int i = 0; i < 18; ++i) {
            courseAPars[i] = cpA.getMeta(i + 1);
        }
        this.parTables.addElement(courseAPars);
        int[] courseBPars = new int[18];
        CourseData2 cpB = new CourseData2(2);
        for (int i = 0; i < 18; ++i) {
            courseBPars[i] = cpB.getMeta(i + 1);
        }
        this.parTables.addElement(courseBPars);
        int[] courseCPars = new int[18];
        CourseData2 cpC = new CourseData2(3);
        for (int i = 0; i < 18; ++i) {
            courseCPars[i] = cpC.getMeta(i + 1);
        }
        this.parTables.addElement(courseCPars);
    }

    private int[][] getBestHoleTable(int courseIdx) {
        return (int[][]) this.bestHoleTables.elementAt(courseIdx - 1);
    }

    private int[][] currentBestHoleTable() {
        return this.getBestHoleTable(this.selectedCourseSet);
    }

    // Entry points for the alert command listeners.
    static Displayable startNewGame(GolfMenuController controller) {
        // startGame clears the history and saves settings but does not show the canvas; the caller
        // still has to show it, and showScreenWithoutHistory can do that without pushing history.
        return controller.startGame(true);
    }

    /**
     * Shows a screen without pushing the current one, the same way commandAction shows the result
     * of startGame.
     */
    static void showScreenWithoutHistory(GolfMenuController controller, Displayable screen) {
        controller.showScreen(screen, false);
    }
}
