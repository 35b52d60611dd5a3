/*
 * Drives the menu screens of a MIDP golf game by building LCDUI lists and forms on demand, routing
 * every command through commandAction and keeping a stack of earlier screens for Back. Choices
 * build up in mode, startHole and playerCount, which startGame packs into a Hashtable of string
 * attributes for the game canvas, along with streams for reading and writing saved game state.
 * Player names, a top-five leaderboard for each of three modes and the best strokes per hole are
 * kept in the "SETTINGS" record store, and an unfinished game is kept in "GAMESTATE". loadSettings
 * runs once in the constructor, while saveSettings runs before each game starts and after each new
 * high score. recordScores merges finished scorecards into the leaderboard and reports a rank for
 * each card.
 */
package unnamed;

import quareza.common.GolfTourMidlet;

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

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import quareza.common.CourseData;

/**
 * Registered as the CommandListener of every screen it builds. The public methods goBack,
 * saveGameState, recordScores and showAlert can be called from outside, and startGame hands this
 * instance to the canvas under the key "menumanager".
 */
public class MainMenu implements CommandListener, AppFlow
{
    // This is the inner-most menu (where you choose the hole you want to play)
    private List               holeList               = null;

    /**
     * Used for the Display lookup and for exitApp when an EXIT command arrives.
     */
    private GolfTourMidlet         midlet                 = null;

    // This is the outer-most menu (the very first)
    private List               menuList               = null;

    // This is the second-level menu for active mode (9/18 hole) where you
    // choose type of tournament
    private List               modeList               = null;

    // This is the second-level menu of the options where you choose which
    // highscore table to view
    private List               scoreTableList         = null;

    // This is the highscore list for the tournament type chosen in the options
    private List               scoreList              = null;

    // This is the second submenu once you've chosen to view the final score
    // for a specific
    // position
    private Form               detailForm             = null;

    // The help screen
    private Form               helpForm               = null;

    // The display class helps us switch between different Displayables (this
    // is for example a GameScreen or a List or a Form or anything else)
    private Display            display                = null;

    // This is the actual game :P
    private GolfCanvas        gameScreen             = null;

    // This is the "in-between" menu where the user fills in the names of
    // "this" group.
    private Form               nameEntryForm          = null;

    // This holds all the different screens (which screen you must go back to)
    // for example when pressing the "Back"-command
    private Stack              screenStack            = null;

    // This is the menu where you choose the number of players
    private List               playerCountMenu        = null;

    // This form displays the choices made in the different menus, so that you
    // may change some if you like
    private Form               summaryForm            = null;

    /**
     * Pending alert set by showAlert. The next showScreen or goBack shows it in front of the
     * target screen and then clears it, so an alert raised while saving appears only at the next
     * screen change.
     */
    private Alert              alert                  = null;

    // The following are the values to be set when exiting a menu and starting
    // the game
    private int                startHole;
    /**
     * Mode codes are 0 = 18 holes, 1 = 9 out, 2 = 9 back and 3 = single hole. Codes 0 to 2 also
     * index the rows of leaderboard and bestStrokes, and the score-table menu reuses this field to
     * pick which table to show.
     */
    private int                mode;
    /**
     * Ranges from 1 to 4: it is the player-count list index plus one, or forced to 1 for
     * single-hole practice.
     */
    private int                playerCount;

    /**
     * commandAction tells which menu fired by comparing this field with the list and form fields
     * by identity. Every build method creates a new object, so only the most recently built
     * instance of each screen matches.
     */
    private Displayable        currentScreen;

    // The following are values used to remember option-selection in the
    // different screens
    private int                menuIndex              = 0;
    /**
     * These remembered indexes are applied through setSelectedIndex whenever the matching list is
     * rebuilt, so returning to a menu restores its highlighted item.
     */
    private int                scoreIndex             = 0;
    private int                modeIndex              = 0;
    private int                scoreTableIndex        = 0;
    private int                playerCountIndex       = 0;

    // (saved from last tournament)
    private String[]           playerNames            = new String[4];

    // This is the entire saves game
    private byte[]             savedGame              = null;

    // When quitting/resuming/to_new we will initialize this stream
    private ByteArrayOutputStream gameStateOut        = null;

    /**
     * Indexed as [mode 0..2][slot 0..4] and kept in ascending order of total by recordScores. A
     * total of 0 marks an empty slot, which buildScoreList and buildHoleDetail both rely on.
     */
    private ScoreRecord[][]    leaderboard        = new ScoreRecord[3][5];

    // This is the best score of all time per mode and hole.
    private int[][]             bestStrokes           = new int[3][18];

    // The pars for each hole
    private int[]               pars                   = new int[18];

    /**
     * The constructor will check for a saved game and update the menu
     * accordingly
     */
    public MainMenu(GolfTourMidlet midlet)
    {
        super();

        // The stack must exist before the main menu is pushed below.
        screenStack = new Stack();
        this.midlet = midlet;
        display = Display.getDisplay(this.midlet);

        // Every slot is filled with a record before loadSettings runs, because loading calls read
        // on each slot and the failure path calls reset, and both need a non-null record.
        for (int num = 0; num < 3; num++)
            for (int pos = 0; pos < 5; pos++)
                leaderboard[num][pos] = new ScoreRecord();

        // Pars come from course 1, which matches the "coursenum" of "1" that startGame always
        // passes. Holes are numbered from 1, so pars[0] holds hole 1.
        CourseData tmpData = new CourseData(1);
        for (int i = 0; i < 18; i++)
            pars[i] = tmpData.getHolePar(i + 1);

        // Must run after the leaderboard is allocated and before any screen shows player names or
        // scores.
        loadSettings();

        // The canvas is shown first and the main menu is only pushed onto the stack. It appears
        // when goBack pops it, and because its title matches the main-menu title it is rebuilt at
        // that moment.
        gameScreen = new GolfCanvas(this);
        menuIndex = 0;
        this.screenStack.push(buildMainMenu());
        display.setCurrent(gameScreen);
        gameScreen.startThread();
    }

    /**
     * Pops until the stack throws EmptyStackException. startGame uses this so the menus that led
     * into a game are not returned to after it.
     */
    private void clearScreenStack()
    {
        try
        {
            while (true)
                screenStack.pop();
        }
        catch (EmptyStackException e)
        {
        }
    }

    /**
     * pushCurrent pushes what the display shows now, not currentScreen. If an alert is pending,
     * setCurrent(alert, screen) shows the alert first and then moves to the screen.
     */
    private void showScreen(Displayable screen, boolean pushCurrent)
    {
        if (pushCurrent)
            screenStack.push(display.getCurrent());
        currentScreen = screen;
        if (alert != null)
        {
            display.setCurrent(alert, currentScreen);
            alert = null;
        }
        else
            display.setCurrent(screen);
    }

    /**
     * Returns to the screen on top of the stack. A null entry or one titled as the main menu is
     * replaced by a newly built main menu.
     */
    public void goBack()
    {
        Displayable previousScreen = null;

        try
        {
            previousScreen = (Displayable) screenStack.pop();
            // The main menu is rebuilt rather than reused so that buildMainMenu reloads GAMESTATE
            // and the resume item reflects any game saved since the menu was last built.
            if (previousScreen == null
                    || previousScreen.getTitle().equals(Messages.get(45))) // mainMenu
                previousScreen = buildMainMenu();
        }
        catch (EmptyStackException e)
        {
            // Nothing left to go back to: show the main menu with the first
            // item selected
            menuIndex = 0;
            // This path is taken after a game, because startGame emptied the stack.
            previousScreen = buildMainMenu();
        }

        currentScreen = previousScreen;
        // Uses the same pending-alert handling as showScreen.
        if (alert != null)
        {
            display.setCurrent(alert, currentScreen);
            alert = null;
        }
        else
            display.setCurrent(previousScreen);
    }

    /**
     * Switches to the canvas, clears the menu stack, builds the attribute table from the current
     * menu choices, saves settings and hands everything to the canvas. clearGameState false
     * resumes from savedGame.
     */
    private Displayable startGame(boolean clearGameState)
    {
        // The canvas is shown and blanked before the attribute setup and saving that follow.
        display.setCurrent(gameScreen);
        Renderer.drawLayers();
        Renderer.clearScreen();
        Renderer.flushScreen();

        // After the stack is emptied, a later goBack reaches the EmptyStackException branch and
        // shows the main menu with its first item selected.
        clearScreenStack();

        Hashtable attributes = new Hashtable();

        // Both nine-hole modes map to "9" and differ only in starthole (1 or 10). Any other mode
        // leaves "gamemode" unset.
        switch (this.mode)
        {
        case 0: // 18
            attributes.put("gamemode", "18");
            break;
        case 1: // 9
        case 2: // 9 back
            attributes.put("gamemode", "9");
            break;
        case 3: // single
            attributes.put("gamemode", "single");
            break;
        default: // shouldn't occur
            break;
        }

        attributes.put("coursenum", "1");
        // Every value except the streams and the manager is a string, so numbers are converted
        // with + "".
        attributes.put("starthole", this.startHole + "");
        attributes.put("sound", "true");
        attributes.put("vibrate", "true");
        attributes.put("lights", "true");
        attributes.put("numplayers", this.playerCount + "");
        // Single-hole play passes one empty name and leaves the stored names untouched.
        if (this.mode == 3)
        {
            attributes.put("playername1", "");
        }
        else
        {
            for (int i = 0; i < 4; i++)
            {
                // An empty name is replaced in the array by the Messages.get(2) text with the
                // 1-based player number. Because the array itself is changed, saveSettings below
                // stores the default too. All four names are filled, whatever the player count.
                if (playerNames[i].length() == 0)
                    playerNames[i] = Messages.get(2, new String[]
                    {
                        (i + 1) + ""
                    });
                attributes.put("playername" + (i + 1), playerNames[i]);
            }
        }

        if (clearGameState)
        {
            attributes.put("resumed", "false");
        }
        else
        {
            attributes.put("resumed", "true");
            // Resume is only offered when loadGameState found bytes, so savedGame is non-null here
            // on that path.
            attributes.put("savein", new ByteArrayInputStream(this.savedGame));
        }

        // Saves names, including any defaults filled in above, before play begins.
        saveSettings();

        // Gives the canvas a new buffer to write its state into. writeGameState later copies this
        // buffer into the record store.
        gameStateOut = new ByteArrayOutputStream();
        attributes.put("saveout", gameStateOut);
        attributes.put("menumanager", this);
        gameScreen.loadScene(attributes);
        return gameScreen;
    }

    /**
     * Handles BACK and EXIT first for every screen. Otherwise it picks the handler by comparing
     * currentScreen with each menu field by identity.
     */
    public void commandAction(Command com, Displayable disp)
    {
        String label = disp.getTitle();
        Displayable nextScreen = null;
        int index = 0;

        // Back and Exit commands apply to ALL menus
        if (com.getCommandType() == Command.BACK)
        {
            // Copying the text fields back before leaving the name form is the only way edited
            // names are kept.
            if (currentScreen == nameEntryForm)
                saveNames();

            goBack();
        }
        else if (com.getCommandType() == Command.EXIT)
        {
            this.midlet.exitApp();
        }
        else if (currentScreen == menuList)
        {
            // The ordering of the menu-items depend on whether a game has
            // been saved:
            //
            // If a game is saved:
            // 0 = resume
            // 1 = new
            // 2 = options
            // 3 = help
            //
            // If game hasn't been saved
            // 0 = new
            // 1 = options
            // 2 = help

            menuIndex = ((List) disp).getSelectedIndex();
            // Worked example: with a saved game, selecting item 2 (options) becomes index 1 after
            // the decrement below and opens the score-table list.
            index = menuIndex;
            if (savedGame != null)
            {
                // If we selected resume, just call startGame() and return
                if (menuIndex == 0)
                {
                    // pushCurrent is false because startGame has just emptied the stack.
                    showScreen(startGame(false), false);
                    return;
                }
                // Otherwise, just decrement index since "new" is now at 0
                index--;
            }

            switch (index)
            {
            case 0: // new
                this.modeIndex = 0;
                nextScreen = buildModeList();
                break;
            case 1:
                // options/score tables
                this.scoreTableIndex = 0;
                nextScreen = buildScoreTableList();
                break;
            case 2:
                // help
                nextScreen = buildHelpForm();
                break;

            default:
            }

            // Pushes the main menu so that Back from the submenu returns to it.
            showScreen(nextScreen, true);
            nextScreen = null;
        }
        else if (currentScreen == modeList)
        {
            // Depending on the mode we want to either choose the number of
            // players (for 9/18-hole) or what hole to use as practice hole
            // for a 1-hole course

            // 0 = 18 hole
            // 1 = 9 out
            // 2 = 9 back
            // 3 = 1 hole

            this.modeIndex = ((List) disp).getSelectedIndex();
            // The list order matches the mode codes, so the index is used directly as the mode.
            // startHole and playerCountIndex are reset so the next screens start from their
            // defaults.
            this.mode = this.modeIndex;
            this.startHole = 1;
            this.playerCountIndex = 0;
            switch (this.mode)
            {
            case 0: // 18 hole
                this.startHole = 1;
                nextScreen = buildPlayerCountMenu();
                break;
            case 1: // 9 out
                this.startHole = 1;
                nextScreen = buildPlayerCountMenu();
                break;
            case 2: // 9 back
                // The back nine starts at hole 10, which startGame passes on as "starthole".
                this.startHole = 10;
                nextScreen = buildPlayerCountMenu();
                break;
            case 3: // 1-hole
                // With startHole reset to 1 above, the hole list opens with hole 1 selected.
                nextScreen = buildHoleList();
                break;
            default: // shouldn't occur
            }
            showScreen(nextScreen, true);
            nextScreen = null;
        }
        else if (currentScreen == scoreTableList)
        {
            // If we're in the score-table menu we only care about the
            // highscores
            // 0 = 18 hole
            // 1 = 9 out
            // 2 = 9 back
            this.scoreTableIndex = ((List) disp).getSelectedIndex();
            // The table list offers only codes 0 to 2, so mode stays a valid leaderboard row for
            // the score screens.
            this.mode = this.scoreTableIndex;
            this.startHole = 1;
            System.out.println("selected index = " + this.scoreTableIndex);
            this.scoreIndex = 0;
            showScreen(buildScoreList(), true);
            nextScreen = null;
        }
        else if (currentScreen == scoreList)
        {
            // pick a position in the scoreList and all scores for all holes
            // for that
            // position will be shown.

            this.scoreIndex = ((List) disp).getSelectedIndex();
            // A positive total marks a filled slot. The result is passed as hasScores so that
            // empty slots show placeholders.
            int strokes = leaderboard[mode][scoreIndex].total;
            showScreen(buildHoleDetail(this.scoreIndex, strokes > 0), true);
        }
        else if (currentScreen == holeList)
        {
            // When choosing a hole to practice at we start the game directly

            this.startHole = ((List) disp).getSelectedIndex() + 1;
            // List index 0 to 17 maps to holes 1 to 18 above, and practice is always for one
            // player.
            this.playerCount = 1;

            showScreen(startGame(true), false);
        }
        else if (currentScreen == playerCountMenu)
        {
            // We choose the number of players directly after choosing
            // what tournament
            // to play

            this.playerCountIndex = ((List) disp).getSelectedIndex();
            // Index 0 to 3 maps to 1 to 4 players.
            this.playerCount = this.playerCountIndex + 1;

            showScreen(buildSummaryForm(), true);
        }
        else if (currentScreen == summaryForm)
        {
            // BACK has already been handled above, so only the Edit (SCREEN) and OK commands reach
            // this switch.
            switch (com.getCommandType())
            {
            case Command.SCREEN:
                // Edit
                showScreen(buildNameForm(), true);
                break;
            case Command.OK:
                // We want to start the game
                startGame(true);
                break;
            default:
            }
        }
    }

    /**
     * Builds a new main menu each time and reloads GAMESTATE. The item order must match the index
     * handling in commandAction.
     */
    private Displayable buildMainMenu()
    {
        this.menuList = new List(Messages.get(45), List.IMPLICIT);
        this.menuList.deleteAll();

        // if we're entering the menu, see if a gamestate is saved, otherwise
        // just ignore

        loadGameState();

        // The resume item comes first and only when saved bytes exist, which shifts the other
        // items down by one.
        if (savedGame != null)
            this.menuList.append(Messages.get(56), null);
        this.menuList.append(Messages.get(64), null);
        this.menuList.append(Messages.get(61), null);
        this.menuList.append(Messages.get(62), null);

        this.menuList.addCommand(new Command(Messages.get(59), Command.EXIT, 2));
        this.menuList.setCommandListener(this);

        // Restores the last selected main-menu item.
        this.menuList.setSelectedIndex(this.menuIndex, true);

        return menuList;
    }

    /**
     * The help screen is a single text item built from a message template filled with seven fixed
     * values.
     */
    private Displayable buildHelpForm()
    {
        helpForm = new Form(Messages.get(63));
        helpForm.deleteAll();

        helpForm.append(Messages.get(0, new String[]
        {
            "4", "6", "5", "5", "2", "8", "7"
        }));

        helpForm.addCommand(new Command(Messages.get(55), Command.BACK, 2));
        helpForm.setCommandListener(this);
        return helpForm;
    }

    /**
     * Lists 18 entries where index i is hole i + 1, and preselects the current startHole.
     */
    private Displayable buildHoleList()
    {
        holeList = new List(Messages.get(4), List.IMPLICIT);
        holeList.deleteAll();

        for (int i = 0; i < 18; i++)
        {

            holeList.insert(i, Messages.get(7, new String[]
            {
                (i + 1) + ""
            }), null);
        }

        holeList.setSelectedIndex(this.startHole - 1, true);

        holeList.addCommand(new Command(Messages.get(55), Command.BACK, 2));
        holeList.setCommandListener(this);
        return holeList;
    }

    /**
     * The insertion order must stay in step with the mode codes used by commandAction and
     * startGame.
     */
    private Displayable buildModeList()
    {
        this.modeList = new List(Messages.get(53), Choice.IMPLICIT);
        this.modeList.deleteAll();

        this.modeList.insert(0, Messages.get(52), null);
        this.modeList.insert(1, Messages.get(51), null);
        this.modeList.insert(2, Messages.get(50), null);
        this.modeList.insert(3, Messages.get(54), null);

        this.modeList.addCommand(new Command(Messages.get(55), Command.BACK, 2));
        this.modeList.setCommandListener(this);

        this.modeList.setSelectedIndex(this.modeIndex, true);

        return modeList;
    }

    /**
     * Offers only the first three modes, because the leaderboard has one row per mode and
     * single-hole play has none.
     */
    private Displayable buildScoreTableList()
    {
        this.scoreTableList = new List(Messages.get(5), Choice.IMPLICIT);
        this.scoreTableList.deleteAll();
        this.scoreTableList.insert(0, Messages.get(52), null);
        this.scoreTableList.insert(1, Messages.get(51), null);
        this.scoreTableList.insert(2, Messages.get(50), null);

        this.scoreTableList.addCommand(new Command(Messages.get(55), Command.BACK, 2));
        this.scoreTableList.setCommandListener(this);

        this.scoreTableList.setSelectedIndex(this.scoreTableIndex, true);

        return scoreTableList;
    }

    /**
     * Ranks the rows with shared positions for ties: equal totals keep the earlier position, and a
     * new total takes its own 1-based slot number. For totals 70, 70, 72, 0, 0 the positions are
     * 1, 1, 3, and slots 4 and 5 show "---".
     */
    private Displayable buildScoreList()
    {
        // There will always be 5 entries ...
        this.scoreList = new List("", Choice.IMPLICIT);
        this.scoreList.deleteAll();

        switch (this.mode)
        {
        case 0:
            this.scoreList.setTitle(Messages.get(52));
            break;
        case 1:
            this.scoreList.setTitle(Messages.get(51));
            break;
        case 2:
            this.scoreList.setTitle(Messages.get(50));
            break;
        default:
            break;
        }

        this.scoreList.setFitPolicy(Choice.TEXT_WRAP_ON);

        int position = 1;
        // Starting from the first total keeps the first filled row at position 1.
        int previousStrokes = leaderboard[mode][0].total;
        for (int i = 0; i < 5; i++)
        {
            // A total of zero is an empty slot and is shown with its slot number and placeholders.
            if (leaderboard[mode][i].total > 0)
            {
                if (previousStrokes != leaderboard[mode][i].total)
                {
                    position = i + 1;
                    previousStrokes = leaderboard[mode][i].total;
                }

                this.scoreList.insert(i, Messages.get(6, new String[]
                {
                        position + "", leaderboard[mode][i].name,
                        leaderboard[mode][i].total + ""
                }), null);
            }
            else
            {
                this.scoreList.insert(i, Messages.get(6, new String[]
                {
                        (i + 1) + "", "---", "---"
                }), null);
            }
        }

        this.scoreList.addCommand(new Command(Messages.get(55), Command.BACK, 2));
        this.scoreList.setCommandListener(this);

        this.scoreList.setSelectedIndex(this.scoreIndex, true);

        return scoreList;
    }

    /**
     * Builds three lines per hole: a bold line with the hole and strokes, a line naming the
     * result, and a line with par and the best strokes for this mode. The hole range follows mode.
     * When hasScores is false, placeholders replace the record's values.
     */
    private Displayable buildHoleDetail(int position, boolean hasScores)
    {
        // First we must derive the player-name from the position in the
        // scoreList
        String pname = (hasScores) ? leaderboard[mode][position].name : "---";

        this.detailForm = new Form(pname);
        this.detailForm.deleteAll();

        StringItem si = null;

        Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);

        // The defaults cover 18 holes. Mode 1 stops at hole 9 and mode 2 starts at hole 10.
        int holestart = 1, holeend = 18;

        switch (mode)
        {
        case 1: // 9 out
            holeend = 9;
            break;
        case 2: // 9 back
            holestart = 10;
            break;
        default:
            break;
        }

        for (int hole = holestart; hole <= holeend; hole++)
        {
            if (hasScores)
            {
                int strokes = leaderboard[mode][position].strokes[hole - 1];
                int diff = leaderboard[mode][position].diffs[hole - 1];
                int msgKey = 0;

                // A hole in one takes precedence over the par-based label. For example, one stroke
                // on a par 3 (diff -2) shows the hole-in-one text, not the eagle text.
                if (strokes == 1)
                {
                    // Hole in one
                    msgKey = 16;
                }
                else
                {
                    // diff is the stored strokes-minus-par for the hole. Values below -3 or above
                    // 4 fall through to message 8.
                    switch (diff)
                    {
                    case -3:
                        // Albatross
                        msgKey = 14;
                        break;
                    case -2:
                        // Eagle
                        msgKey = 15;
                        break;
                    case -1:
                        // Birdie
                        msgKey = 9;
                        break;
                    case 0:
                        // Par
                        msgKey = 17;
                        break;
                    case 1:
                        // 1 over par
                        msgKey = 10;
                        break;
                    case 2:
                        // 2 over par
                        msgKey = 13;
                        break;
                    case 3:
                        // 3 over par
                        msgKey = 19;
                        break;
                    case 4:
                        // 4 over par
                        msgKey = 18;
                        break;
                    default:
                        msgKey = 8;
                        break;
                    }
                }

                si = new StringItem("", Messages.get(11, new String[]
                { hole + "", strokes + "" }) + "\n");
                si.setFont(boldFont);
                // Inserting at size() appends to the end of the form.
                detailForm.insert(this.detailForm.size(), si);

                si = new StringItem("", Messages.get(msgKey) + "\n");
                this.detailForm.insert(this.detailForm.size(), si);

                // Par comes from course data and the best value from bestStrokes for this mode and
                // hole.
                si = new StringItem("", Messages.get(12, new String[]
                { pars[hole - 1] + "", bestStrokes[mode][hole - 1] + "" }) + "\n");
                this.detailForm.insert(this.detailForm.size(), si);
            }
            else
            {
                si = new StringItem("", Messages.get(11, new String[]
                { hole + "", "---" }) + "\n");
                si.setFont(boldFont);
                detailForm.insert(this.detailForm.size(), si);

                si = new StringItem("", "---\n");
                this.detailForm.insert(this.detailForm.size(), si);

                si = new StringItem("", Messages.get(12, new String[]
                { pars[hole - 1] + "", "---" }) + "\n");
                this.detailForm.insert(this.detailForm.size(), si);
            }
        }

        this.detailForm.addCommand(new Command(Messages.get(55), Command.BACK, 2));
        this.detailForm.setCommandListener(this);

        return detailForm;
    }

    /**
     * The title follows the current mode, and index i in the list means i + 1 players.
     */
    private Displayable buildPlayerCountMenu()
    {
        playerCountMenu = new List("", List.IMPLICIT);
        this.playerCountMenu.deleteAll();

        switch (mode)
        {
        case 0:
            this.playerCountMenu.setTitle(Messages.get(52));
            break;
        case 1:
            this.playerCountMenu.setTitle(Messages.get(51));
            break;
        case 2:
            this.playerCountMenu.setTitle(Messages.get(50));
            break;
        default:
            break;
        }

        this.playerCountMenu.insert(0, Messages.get(46), null);
        this.playerCountMenu.insert(1, Messages.get(47), null);
        this.playerCountMenu.insert(2, Messages.get(48), null);
        this.playerCountMenu.insert(3, Messages.get(49), null);

        this.playerCountMenu.addCommand(new Command(Messages.get(55), Command.BACK, 2));
        this.playerCountMenu.setCommandListener(this);

        this.playerCountMenu.setSelectedIndex(this.playerCountIndex,
                true);
        return playerCountMenu;
    }

    /**
     * A read-only summary of the names for the chosen player count, each cut to 13 characters,
     * which is the same limit as the name-entry fields.
     */
    private Displayable buildSummaryForm()
    {
        String label = null;
        String text = null;

        this.summaryForm = new Form(Messages.get(53));
        this.summaryForm.deleteAll();

        for (int i = 1; i <= this.playerCount; i++)
        {
            label = Messages.get(3, new String[]
            {
                i + ""
            });
            text = this.playerNames[i - 1];
            // A 15-character name is shown as its first 13 characters, and shorter names are shown
            // in full.
            text = text.substring(0, Math.min(13, text.length()));
            this.summaryForm.insert(i - 1, new StringItem(label, text));
        }

        // commandAction dispatches on command type: OK starts the game, BACK goes back and SCREEN
        // opens name editing.
        this.summaryForm.addCommand(new Command(Messages.get(66), Command.OK, 1));
        this.summaryForm.addCommand(new Command(Messages.get(55), Command.BACK, 2));
        this.summaryForm.addCommand(new Command(Messages.get(57), Command.SCREEN, 3));
        this.summaryForm.setCommandListener(this);

        return summaryForm;
    }

    /**
     * Creates one TextField per active player, limited to 13 characters. The form has only a Back
     * command, and commandAction copies the fields through saveNames when it fires.
     */
    private Displayable buildNameForm()
    {
        String label = null;
        String text = null;

        this.nameEntryForm = new Form(Messages.get(1));
        this.nameEntryForm.deleteAll();

        for (int i = 1; i <= this.playerCount; i++)
        {
            label = Messages.get(3, new String[]
            {
                i + ""
            });
            text = this.playerNames[i - 1];
            text = text.substring(0, Math.min(13, text.length()));
            this.nameEntryForm.insert(i - 1, new TextField(label, text, 13,
                    TextField.ANY));
        }

        this.nameEntryForm.addCommand(new Command(Messages.get(55), Command.BACK, 1));
        this.nameEntryForm.setCommandListener(this);
        return nameEntryForm;
    }

    /**
     * Reads record 1 of "SETTINGS" in this order: 4 UTF names, 15 leaderboard records (3 modes by
     * 5 slots) and 54 ints (3 modes by 18 holes). The order must match saveSettings exactly.
     */
    private void loadSettings()
    {
        System.out.println("Loading settings");
        RecordStore recordStore = null;
        DataInputStream dis = null;
        boolean optionsLost = false;

        try
        {
            // With createIfNecessary false, a missing store throws a RecordStoreException, so the
            // first run falls through to the defaults below.
            recordStore = RecordStore.openRecordStore("SETTINGS", false);
            dis = new DataInputStream(new ByteArrayInputStream(recordStore
                    .getRecord(1)));

            for (int j = 0; j < 4; j++)
                playerNames[j] = dis.readUTF();
            for (int num = 0; num < 3; num++)
                for (int pos = 0; pos < 5; pos++)
                    leaderboard[num][pos].read(dis);
            for (int num = 0; num < 3; num++)
                for (int pos = 0; pos < 18; pos++)
                   bestStrokes[num][pos] = dis.readInt();
        }
        catch (RecordStoreException rse)
        {
            System.out.println("Loading failed");
            rse.printStackTrace();
            optionsLost = true;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            optionsLost = true;
        }
        finally
        {
            try
            {
                if (recordStore != null) recordStore.closeRecordStore();
                recordStore = null;
                if (dis != null) dis.close();
                dis = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Any failure resets everything, including parts that were already read. Best strokes
        // start at Integer.MAX_VALUE so that any real score lowers them in recordScores.
        if (optionsLost)
        {
            playerNames[0] = Messages.get(2, new String[]
            {
                "1"
            });
            playerNames[1] = Messages.get(2, new String[]
            {
                "2"
            });
            playerNames[2] = Messages.get(2, new String[]
            {
                "3"
            });
            playerNames[3] = Messages.get(2, new String[]
            {
                "4"
            });

            for (int num = 0; num < 3; num++)
            {
                for (int pos = 0; pos < 5; pos++)
                    leaderboard[num][pos].reset(pos + "");
                for (int pos = 0; pos < 18; pos++)
                    bestStrokes[num][pos] = Integer.MAX_VALUE;
            }
        }

    }

    /**
     * Replaces the whole store with a single record holding names, leaderboard and best strokes,
     * in the same layout loadSettings reads. Failures only queue an alert and print the error.
     */
    private void saveSettings()
    {
        System.out.println("Saving settings");
        RecordStore rs = null;
        DataOutputStream dos = null;

        try
        {
            // Deleting fails when the store does not exist yet, and that case is ignored.
            RecordStore.deleteRecordStore("SETTINGS");
        }
        catch (RecordStoreException e)
        {
        }

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            for (int j = 0; j < 4; j++)
                dos.writeUTF(this.playerNames[j]);
            for (int num = 0; num < 3; num++)
                for (int pos = 0; pos < 5; pos++)
                    leaderboard[num][pos].write(dos);
            for (int num = 0; num < 3; num++)
                for (int pos = 0; pos < 18; pos++)
                    dos.writeInt(bestStrokes[num][pos]);

            byte[] savedScores = baos.toByteArray();
            rs = RecordStore.openRecordStore("SETTINGS", true);
            // This is the first record in a newly created store, so it receives ID 1, which is the
            // record loadSettings reads.
            rs.addRecord(savedScores, 0, savedScores.length);
        }
        catch (RecordStoreFullException rsfe)
        {
            // The alert is only queued and appears at the next screen change.
            showAlert(Messages.get(58));
            System.out.println("Saving failed");
            rsfe.printStackTrace();
        }
        catch (RecordStoreException rse)
        {
            showAlert(Messages.get(58));
            System.out.println("Saving failed");
            rse.printStackTrace();
        }
        catch (IOException ioe)
        {
            showAlert(Messages.get(58));
            System.out.println("Saving failed");
            ioe.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null) rs.closeRecordStore();
                rs = null;
            }
            catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets savedGame to the contents of record 1 of "GAMESTATE", copied byte by byte. Any
     * exception leaves savedGame null, which hides the resume item.
     */
    private void loadGameState()
    {
        System.out.println("Loading gamestate");
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;
        RecordStore rs = null;

        // Cleared first so a failed load does not leave bytes from an earlier load.
        savedGame = null;

        try
        {
            rs = RecordStore.openRecordStore("GAMESTATE", false);
            bais = new ByteArrayInputStream(rs.getRecord(1));
            baos = new ByteArrayOutputStream();

            int data = bais.read();
            while (data >= 0)
            {
                baos.write(data);
                data = bais.read();
            }
            savedGame = baos.toByteArray();
        }
        catch (Exception e)
        {
            System.out.println("Loading failed");
        }
        finally
        {
            try
            {
                if (rs != null) rs.closeRecordStore();
                rs = null;
                if (bais != null) bais.close();
                bais = null;
                if (baos != null) baos.close();
                baos = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always deletes the old saved game first. It then stores whatever the canvas wrote to
     * gameStateOut, or nothing if there is no stream. The local savedGame shadows the field, so
     * the field is refreshed only when buildMainMenu next calls loadGameState.
     */
    private void writeGameState()
    {
        System.out.println("Saving gamestate");
        RecordStore rs = null;
        byte[] savedGame = null;

        // First we delete the old game
        try
        {
            RecordStore.deleteRecordStore("GAMESTATE");
        }
        catch (RecordStoreException e)
        {
        }

        // With no output stream, "GAMESTATE" stays deleted and no resume is offered.
        if (gameStateOut == null) return;

        try
        {
            rs = RecordStore.openRecordStore("GAMESTATE", true);
            savedGame = gameStateOut.toByteArray();
            rs.addRecord(savedGame, 0, savedGame.length);
        }
        catch (RecordStoreFullException rsfe)
        {
            showAlert(Messages.get(58));
            System.out.println("Saving failed");
            rsfe.printStackTrace();
        }
        catch (RecordStoreException rse)
        {
            showAlert(Messages.get(58));
            System.out.println("Saving failed");
            rse.printStackTrace();
        }
        finally
        {
            try
            {

                if (rs != null) rs.closeRecordStore();
                rs = null;
                if (gameStateOut != null) gameStateOut.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The stream is dropped, so a second call without a new game only deletes the stored
            // state.
            gameStateOut = null;
        }
    }

    /**
     * Public entry point that stores the state the canvas has written since the last startGame.
     */
    public void saveGameState()
    {
        writeGameState();
    }

    /**
     * Called once the final game score is known. Any saved game state is
     * deleted.
     */
    public Vector recordScores(Vector scorecards)
    {
        // First we delete the old game
        try
        {
            // A finished round removes any saved game, even when no scorecards are given.
            System.out.println("Deleting gamestate");
            RecordStore.deleteRecordStore("GAMESTATE");
        }
        catch (RecordStoreException e)
        {
        }

        // With null input the stored state is still deleted, and the method returns null.
        if (scorecards == null) return null;

        Enumeration e = scorecards.elements();
        while (e.hasMoreElements())
        {
            ScorecardSnapshot card = (ScorecardSnapshot) e.nextElement();

            // The card's scoring mode selects the leaderboard row.
            int position = card.getScoringMode();
            int totalStrokes = card.getTotalStrokes();

            // Finds the first slot whose total is higher or empty, so equal totals go after
            // existing ones. Example: totals 68, 72, 75, 0, 0 with a new 72 gives slot 2, 75 moves
            // to slot 3 and the old slot 3 moves to slot 4.
            for (int j = 0; j < 5; j++)
            {
                // If better score than best or (we have no score)

                if (totalStrokes < leaderboard[position][j].total || leaderboard[position][j].total == 0)
                {
                    // Make room for new score

                    System.out.println("Position = " + j);
                    // Shifting from the bottom up means each copy reads a slot that has not moved
                    // yet. The old last entry is dropped.
                    for (int k = 4; k > j; k--)
                    {
                        System.out.println("moving " + (k - 1) + " to " + k);
                        leaderboard[position][k].copyFrom(leaderboard[position][k - 1]);
                    }

                    System.out.println("Setting name and total-score");
                    leaderboard[position][j].name = card.getName();
                    leaderboard[position][j].total = totalStrokes;

                    for (int k = 0; k < 5; k++)
                    {
                        System.out.println("  " + (k + 1) + " = "
                                + leaderboard[position][k].name);
                    }

                    // Set the final scores
                    System.out.println("Setting hole score/strokes");
                    // All 18 holes are copied even in nine-hole modes, with card numbers queried
                    // from 1.
                    for (int holeNr = 0; holeNr < 18; holeNr++)
                    {
                        int diff = card.getDiff(holeNr + 1);
                        int strokes = card.getStrokes(holeNr + 1);
                        leaderboard[position][j].diffs[holeNr] = diff;
                        leaderboard[position][j].strokes[holeNr] = strokes;

                        // Best strokes are only lowered by cards that make the table.
                        if (strokes < bestStrokes[position][holeNr])
                            bestStrokes[position][holeNr] = strokes;
                    }

                    // Settings are saved after each insertion, so every new entry is persisted.
                    saveSettings();

                    // Stops the search so each card is inserted at most once.
                    break;
                }
            }
        }

        // The second pass runs after all cards are merged, so ranks take into account other
        // players from the same round.
        e = scorecards.elements();
        Vector ranks = new Vector();

        // Now we look up our position in the highscore
        while (e.hasMoreElements())
        {
            ScorecardSnapshot cardInList = (ScorecardSnapshot) e.nextElement();

            int position = cardInList.getScoringMode();

            for (int j = 0; j < 5; j++)
            {
                String name = leaderboard[position][j].name;
                int strokes = leaderboard[position][j].total;

                // This the right score (using total-strokes)

                if (cardInList.getTotalStrokes() == strokes)
                {
                    cardInList.setFinalRank(j);
                    break;
                }
            }

            ranks.addElement(cardInList);
        }

        return ranks;
    }

    /**
     * Only stores an info alert with a 3000 ms timeout. It is shown at the next showScreen or
     * goBack.
     */
    public void showAlert(String message)
    {
        alert = new Alert(null, message, null, AlertType.INFO);
        alert.setTimeout(3000);
    }

    /**
     * Copies the text fields back for the active players only, leaving unused names unchanged. It
     * then refills the summary form in place.
     */
    private void saveNames()
    {
        this.playerNames[0] = ((TextField) this.nameEntryForm.get(0))
                .getString();
        if (this.playerCount >= 2)
            this.playerNames[1] = ((TextField) this.nameEntryForm.get(1))
                    .getString();
        if (this.playerCount >= 3)
            this.playerNames[2] = ((TextField) this.nameEntryForm.get(2))
                    .getString();
        if (this.playerCount >= 4)
            this.playerNames[3] = ((TextField) this.nameEntryForm.get(3))
                    .getString();

        // This is the same summary form that was pushed when the name form opened, so the goBack
        // that follows shows the updated names.
        this.summaryForm.deleteAll();

        String label, text;

        for (int i = 1; i <= this.playerCount; i++)
        {
            label = Messages.get(3, new String[]
            {
                i + ""
            });
            text = this.playerNames[i - 1];
            this.summaryForm.insert(i - 1, new StringItem(label, text));
        }
    }
}
