/*
 * Drives the menu side of a golf MIDlet: it builds LCDUI lists and forms, reacts to their
 * commands, and starts play by handing a Hashtable of string settings to GolfCanvas.loadScene.
 * Navigation keeps a stack of earlier screens: showScreen pushes the screen on display and goBack
 * pops it, falling back to a freshly built main menu. Choices move through fields as the user goes
 * from the course list to the mode list, then to the player count list and names form, or to the
 * start-hole list for a single hole, and finally to the game. Two record stores persist data.
 * SETTINGS holds names, two top-five score boards and two best-stroke tables, in the fixed order
 * shared by loadSettings and saveSettings. GAMESTATE holds the bytes the game writes into
 * saveBuffer; recordScores merges finished rounds into the boards.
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

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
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

/**
 * Every screen built here registers this object as its listener, and commandAction tells screens
 * apart by comparing currentScreen with the stored screen fields, not by the displayable argument.
 */
public final class GolfMenu implements AppFlow, CommandListener {

	private GolfTourMidlet midlet = null;
	private GolfCanvas gameCanvas = null;
	private Display display = null;
	/**
	 * Holds earlier Displayables. showScreen(..., true) pushes and goBack pops; it is emptied when
	 * a game starts, so a later goBack finds it empty and rebuilds the main menu.
	 */
	private Stack history = null;

	private List mainMenu = null;
	private List scoreList = null;
	private Form holeForm = null;
	private Form helpForm = null;
	private List modeList = null;
	private List scoreModeList = null;
	private List playerCountList = null;
	private List startHoleList = null;
	private List courseList = null;
	private List scoreCourseList = null;
	private Form playerNamesForm = null;

	/**
	 * Pending alert set by showAlert. The next showScreen or goBack shows it in front of the
	 * target screen and then clears the field.
	 */
	private Alert alert = null;

	/**
	 * One-based course picked in courseList and sent to the game as "coursenum".
	 */
	private int courseNumber = 1; 
	private int boardType = 1; // 1 or 2, selects which score and stroke tables are used

	private int gameMode; // 0=18, 1=front9, 2=back9 or 3=single hole
	/**
	 * 1 to 4, taken from the player count list; the single-hole path forces it to 1.
	 */
	private int playerCount;
	/**
	 * One-based first hole: 1 for 18 holes and front 9, 10 for back 9, or the row picked in the
	 * start-hole list.
	 */
	private int startHole;

	private Displayable currentScreen;

	/**
	 * Remembered list positions, used to restore the highlighted row when a list is rebuilt.
	 */
	private int menuIndex = 0;
	private int rankIndex = 0;
	private int modeIndex = 0;
	private int scoreModeIndex = 0;
	private int playerIndex = 0;

	/**
	 * Four name slots stored in SETTINGS. Empty slots get a numbered default name when a game
	 * starts.
	 */
	private String[] playerNames = new String[4];

	/**
	 * Bytes of GAMESTATE record 1, reloaded whenever the main menu is built. Null hides the resume
	 * entry and skips the overwrite warning.
	 */
	private byte[] savedGame = null;
	/**
	 * Stream handed to the game as "saveout"; saveGameState copies its bytes into GAMESTATE and
	 * then drops it.
	 */
	private ByteArrayOutputStream saveBuffer = null;

	/**
	 * Each of these Vectors holds two entries, indexed by board number minus one: a
	 * ScoreCard[3][5] (mode by rank), an int[3][18] of best strokes per mode and hole, and an
	 * int[18] of CourseData2.getMeta values shown in the hole form.
	 */
	private Vector courseScoreTables;
	private Vector strokeTables;
	private Vector holeParTables;

	/**
	 * The more-games entry appears only when the property equals "on" ignoring case and the URL
	 * property is non-null.
	 */
	private boolean moreGamesEnabled;
	private String moreGamesUrl;

	/**
	 * The main menu decides what to do by comparing the chosen string with these labels. Indexes
	 * would not work, because the optional resume entry shifts the rows.
	 */
	private static final String RESUME_LABEL = Messages.get(14);
	private static final String COURSE_LABEL = Messages.get(6);
	private static final String SCORES_LABEL = Messages.get(10);
	private static final String HELP_LABEL = Messages.get(9);
	private static final String MORE_GAMES_LABEL = Messages.get(4);

	/**
	 * Order matters here. The tables must exist before loadSettings fills them, and the main menu
	 * is pushed so the first goBack from the canvas returns to it. The canvas is shown first and
	 * its thread is started last.
	 */
	public GolfMenu(GolfTourMidlet midlet) {
		this.history = new Stack();
		this.midlet = midlet;
		this.display = Display.getDisplay(this.midlet);

		initTables();

		moreGamesEnabled = "on".equalsIgnoreCase(this.midlet.getAppProperty("more_games_status"));
		moreGamesUrl = this.midlet.getAppProperty("more_games_url");

		loadSettings();

		gameCanvas = new GolfCanvas(this);
		menuIndex = 0;
		history.push(buildMainMenu());
		display.setCurrent(gameCanvas);
		gameCanvas.startThread();
	}

	/**
	 * Pops until the stack throws EmptyStackException; on an empty stack that exception is the
	 * normal way out.
	 */
	private void clearHistory() {
		try {
			while (true) {
				history.pop();
			}
		}
		catch (EmptyStackException e) {

		}
	}

	/**
	 * With save true, this pushes the Displayable currently on display, not the argument, so Back
	 * returns to the screen the user came from. Game screens pass false so they never enter
	 * history. A pending alert is shown first, with the screen as its follow-up.
	 */
	void showScreen(Displayable screen, boolean save) {
		if (save) {
			history.push(display.getCurrent());
		}

		currentScreen = screen;

		if (alert != null) {
			display.setCurrent(this.alert, currentScreen);
			this.alert = null;
			return;
		}

		this.display.setCurrent(screen);
	}

	/**
	 * A popped null, or a screen titled with the main menu title, is swapped for a new main menu
	 * so the resume entry reflects GAMESTATE now. An empty stack also resets the highlight to the
	 * first row.
	 */
	public final void goBack() {
		Displayable d = null;
		try {
			d = (Displayable)history.pop();
			if (d == null || d.getTitle().equals(Messages.get(26))) {
				d = buildMainMenu();
			}
		}
		catch (EmptyStackException e) {
			menuIndex = 0;
			d = buildMainMenu();
		}	

		currentScreen = d;
		if (alert != null) {
			display.setCurrent(this.alert, currentScreen);
			this.alert = null;
			return;
		}

		this.display.setCurrent(d);
	}

	/**
	 * Modes 1 and 2 both send "9"; the game tells them apart by starthole 1 or 10. Sound, vibrate
	 * and lights are always "true". The canvas is made current and cleared before the scene loads,
	 * and the history is emptied afterwards.
	 */
	Displayable buildGameScreen(boolean newGame) {
		display.setCurrent(gameCanvas);
		Renderer.drawLayers();
		Renderer.clearScreen();
		Renderer.flushScreen();
		Hashtable h = new Hashtable();
		switch (gameMode) {
		case 0:
			h.put("gamemode", "18");
			break;
		case 1:
		case 2:
			h.put("gamemode","9");
			break;
		case 3: 
			h.put("gamemode","single");
			break;
		}
		h.put("coursenum", ""+courseNumber);
		h.put("starthole", ""+startHole);
		h.put("sound", "true");
		h.put("vibrate", "true");
		h.put("lights", "true");
		h.put("numplayers", ""+playerCount);
		// A single hole sends one empty name instead of the stored names.
		if (gameMode == 3) {
			h.put("playername1", "");
		}
		else {
			// All four slots are sent whatever playerCount is. An empty slot at index 2, for
			// example, becomes message 69 formatted with "3".
			for (int i=0; i < 4; i++) {
				if (playerNames[i].length() == 0)
					playerNames[i] = Messages.format(69, new String[] { ""+(i+1) } );
				h.put("playername"+(i+1), playerNames[i]);
			}
		}

		// For a resume, "savein" reads savedGame. Callers pass false only after checking that
		// savedGame is non-null.
		if (newGame) {
			h.put("resumed", "false");
		}
		else {
			h.put("resumed", "true");
			h.put("savein", new ByteArrayInputStream(savedGame));
		}
		// Saving here keeps the names just typed, and the defaults filled in above, for the next
		// session.
		saveSettings();

		// Each game gets a fresh buffer, so bytes from an earlier game are never mixed in.
		this.saveBuffer = new ByteArrayOutputStream();
		h.put("saveout", this.saveBuffer);
		h.put("menumanager", this);

		gameCanvas.loadScene(h);

		// To get rid of menu history
		clearHistory();

		return gameCanvas;
	}

	/**
	 * BACK and EXIT are handled first, for every screen. Other commands reach the branch whose
	 * screen matches currentScreen, and each branch returns.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		int commandType = command.getCommandType();

		if (commandType == Command.BACK) {
			goBack();
			return;
		}

		if (commandType == Command.EXIT) {
			midlet.exitApp();
			return;
		}

		if (currentScreen == mainMenu) {
			int selectedIndex = ((List)displayable).getSelectedIndex();
			menuIndex = selectedIndex;
			String menuItem = mainMenu.getString(selectedIndex);
			Displayable nextScreen = null;

			// The resume entry is listed only when savedGame exists, and the check is repeated
			// here. The game screen is not pushed onto history.
			if (RESUME_LABEL.equals(menuItem)) {
				if (savedGame != null) {
					nextScreen = buildGameScreen(false);
					showScreen(nextScreen, false);
				}
				return;
			}

			// The course list is rebuilt on each visit. modeIndex is reset so the next mode list
			// highlights its first row.
			if (COURSE_LABEL.equals(menuItem)) {
				modeIndex = 0;
				// Two entries; the selected row plus 1 becomes courseNumber.
				String[] modes = { Tables.intToString(74), Tables.intToString(73) };
				courseList = new List(Tables.intToString(18), List.IMPLICIT);							
				courseList.setFitPolicy(List.TEXT_WRAP_ON);
				courseList.deleteAll();
				for (int i=0; i < modes.length; i++) {
					courseList.insert(i, modes[i], null);
				}
				courseList.addCommand(new Command(Messages.get(16), Command.BACK, 2));
				courseList.setCommandListener(this);
				courseList.setSelectedIndex(0, true);
				nextScreen = courseList;
			}

			else if (SCORES_LABEL.equals(menuItem)) {
				// Resets the highlight of the later score mode list to its first row.
				scoreModeIndex = 0;
				nextScreen = buildScoreCourseList();
			}

			else if (HELP_LABEL.equals(menuItem)) {
				helpForm = new Form(Messages.get(8));
				helpForm.deleteAll();

				helpForm.append(Messages.format(75, new String[] { "4", "6", "5", "5", "2", "8", "7", "9" }));

				helpForm.addCommand(new Command(Messages.get(16), Command.BACK, 2));
				helpForm.setCommandListener(this);
				nextScreen = helpForm;
			}

			else if (MORE_GAMES_LABEL.equals(menuItem)) {
				// Under MIDP, platformRequest returning true means the MIDlet must exit before the
				// request is served, so the app is destroyed. On false nothing changes; if no
				// handler exists, a rebuilt main menu is pushed.
				try {
					boolean success = midlet.platformRequest(moreGamesUrl);
					if (success) {
						midlet.destroyApp(false);
					}
				}
				catch (ConnectionNotFoundException cnfException) {
					nextScreen = buildMainMenu();
				}
			}

			if (nextScreen != null)
				showScreen(nextScreen, true);
			return;
		}

		// The four mode rows are in gameMode order, so the row index is used directly. Start hole
		// and player highlight are reset before branching.
		if (currentScreen == modeList) {
			int selectedIndex = ((List)displayable).getSelectedIndex();
			modeIndex = selectedIndex;
			gameMode = modeIndex;
			Displayable nextScreen = null;
			startHole = 1;
			playerIndex = 0;

			switch (gameMode) {
			case 0: // 18 holes
				startHole = 1;
				nextScreen = buildPlayerCountList();
				break;
			case 1: // Front 9
				startHole = 1;
				nextScreen = buildPlayerCountList();
				break;
			case 2: // Back 9
				startHole = 10;
				nextScreen = buildPlayerCountList();
				break;
			// A single hole skips the player count step and goes to the start-hole list.
			case 3: // Single hole
				nextScreen = buildStartHoleList();
				break;
			}
			showScreen(nextScreen, true);
			return;
		}

		// This list has only three rows, so gameMode stays 0..2 and can index the first dimension
		// of a score table.
		if (currentScreen == scoreModeList) {
			int selectedIndex = ((List)displayable).getSelectedIndex();
			scoreModeIndex = selectedIndex;
			gameMode = scoreModeIndex;
			startHole = 1;

			rankIndex = 0;
			Displayable scoreList = buildScoreList();
			showScreen(scoreList, true);
			return;
		}

		// A total above 0 marks a filled slot; reset leaves empty slots at 0, and those show
		// placeholders.
		if (currentScreen == scoreList) {
			int selectedIndex = ((List)displayable).getSelectedIndex();
			rankIndex = selectedIndex;

			boolean trackScore = false;
			if (currentScoreTable()[gameMode][rankIndex].total > 0)
				trackScore = true;

			Displayable scoreCard = buildHoleForm(rankIndex, trackScore);
			showScreen(scoreCard, true);
			return;
		}


		// Row 4, for example, gives hole 5. A single hole always has one player.
		if (currentScreen == startHoleList) {
			int selectedIndex = ((List)displayable).getSelectedIndex();
			startHole = selectedIndex+1;
			playerCount = 1;
			Displayable nextScreen = null;
			// An existing save prompts first. The alert is pushed over this list, so "no" and
			// goBack return here.
			if (savedGame != null) {
				Alert alert = new Alert(Messages.get(7), Messages.get(2), null, AlertType.WARNING);
				Command c1 = new Command(Messages.get(5), Command.OK, 1);
				Command c2 = new Command(Messages.get(15), Command.CANCEL, 1);
				alert.addCommand(c1);
				alert.addCommand(c2);
				alert.setCommandListener(new NewGameAlertListener(this, c1, c2));
				nextScreen = alert;
				showScreen(nextScreen, true);
				return;
			}
			else {
				nextScreen = buildGameScreen(true);
			}		
			showScreen(nextScreen, false);
			return;
		}

		if (currentScreen == playerCountList) {
			int selectedIndex = ((List)displayable).getSelectedIndex();
			playerIndex = selectedIndex;
			playerCount = playerIndex+1;
			Displayable nextScreen = null;
			nextScreen = buildPlayerNamesForm();
			showScreen(nextScreen, true);
			return;
		}

		// Only the first playerCount fields exist, and they map in order to name slots; the other
		// slots keep their stored values.
		if (currentScreen == playerNamesForm) {
			playerNames[0] = ((TextField)playerNamesForm.get(0)).getString();
			if (playerCount >= 2)
				playerNames[1] = ((TextField)playerNamesForm.get(1)).getString();
			if (playerCount >= 3)
				playerNames[2] = ((TextField)playerNamesForm.get(2)).getString();
			if (playerCount >= 4)
				playerNames[3] = ((TextField)playerNamesForm.get(3)).getString();

			// Any other non-BACK, non-EXIT command only stores the names; OK alone starts the game
			// or asks about the save.
			switch (command.getCommandType()) {
			case Command.OK:
				Displayable nextScreen = null;
				if (savedGame != null) {
					Alert alert = new Alert(Messages.get(7), Messages.get(2), null, AlertType.WARNING);
					Command c1 = new Command(Messages.get(5), Command.OK, 1);
					Command c2 = new Command(Messages.get(15), Command.CANCEL, 1);
					alert.addCommand(c1);
					alert.addCommand(c2);
					alert.setCommandListener(new PlayerNamesAlertListener(this, c1, c2));
					nextScreen = alert;
					showScreen(nextScreen, true);
					return;
				}
				else {
					nextScreen = buildGameScreen(true);
				}		
				showScreen(nextScreen, false);
				break;
			}
			return;
		}

		// courseNumber picks the mode list title. Unlike the score path, this list has a fourth,
		// single-hole row, and the earlier mode stays highlighted.
		if (currentScreen == courseList) {
			int selectedIndex = courseList.getSelectedIndex();
			courseNumber = selectedIndex+1;
			Displayable nextScreen = null;

			String[] courses = { Tables.intToString(72), Tables.intToString(71) };
			modeList = new List(courses[courseNumber-1], List.IMPLICIT);							
			modeList.setFitPolicy(List.TEXT_WRAP_ON);
			modeList.deleteAll();
			modeList.insert(0, Messages.get(19), null);
			modeList.insert(1, Messages.get(20), null);
			modeList.insert(2, Messages.get(21), null);
			modeList.insert(3, Messages.get(17), null);
			modeList.addCommand(new Command(Messages.get(16), Command.BACK, 2));
			modeList.setCommandListener(this);
			modeList.setSelectedIndex(modeIndex, true);
			nextScreen = modeList;
			showScreen(nextScreen, true);
			return;
		}

		// Chooses which score board the next lists read, through currentScoreTable.
		if (currentScreen == scoreCourseList) {
			int selectedIndex = scoreCourseList.getSelectedIndex();
			boardType = selectedIndex+1;
			Displayable nextScreen = null;

			String[] courses = { Tables.intToString(72), Tables.intToString(71) };
			scoreModeList = new List(courses[boardType-1], List.IMPLICIT);							
			scoreModeList.setFitPolicy(List.TEXT_WRAP_ON);
			scoreModeList.deleteAll();
			scoreModeList.insert(0, Messages.get(19), null);
			scoreModeList.insert(1, Messages.get(20), null);
			scoreModeList.insert(2, Messages.get(21), null);
			scoreModeList.addCommand(new Command(Messages.get(16), Command.BACK, 2));
			scoreModeList.setCommandListener(this);
			scoreModeList.setSelectedIndex(scoreModeIndex, true);
			nextScreen = scoreModeList;
			showScreen(nextScreen, true);
			return;
		}
	}

	/**
	 * Rebuilt on each visit. loadGameState runs first so that savedGame, and with it the resume
	 * entry, matches what is stored.
	 */
	private Displayable buildMainMenu() {
		mainMenu = new List(Messages.get(26), List.IMPLICIT);							
		mainMenu.setFitPolicy(List.TEXT_WRAP_ON);
		mainMenu.deleteAll();

		loadGameState();

		if (savedGame != null)
			mainMenu.append(RESUME_LABEL, null);
		mainMenu.append(COURSE_LABEL, null);
		mainMenu.append(SCORES_LABEL, null);
		mainMenu.append(HELP_LABEL, null);
		if (moreGamesEnabled && moreGamesUrl != null)
			mainMenu.append(MORE_GAMES_LABEL, null);
		mainMenu.addCommand(new Command(Messages.get(12), Command.EXIT, 2));
		mainMenu.setCommandListener(this);
		mainMenu.setSelectedIndex(menuIndex, true);

		return mainMenu;
	}

	/**
	 * Row i is hole i+1. The preselected row is startHole-1, which is row 0 when arriving from the
	 * mode list.
	 */
	private Displayable buildStartHoleList() {
		startHoleList = new List(Messages.get(67), List.IMPLICIT);							
		startHoleList.setFitPolicy(List.TEXT_WRAP_ON);
		startHoleList.deleteAll();

		for (int i=0; i < 18; i++) {
			startHoleList.insert(i, Messages.format(64, new String[] { ""+(i+1) }), null);
		}
		startHoleList.setSelectedIndex(startHole-1, true);
		startHoleList.addCommand(new Command(Messages.get(16), Command.BACK, 2));
		startHoleList.setCommandListener(this);
		return startHoleList;
	}

	private Displayable buildScoreCourseList() {
		scoreCourseList = new List(Tables.intToString(66), List.IMPLICIT);							
		scoreCourseList.setFitPolicy(List.TEXT_WRAP_ON);
		scoreCourseList.deleteAll();

		String[] modes = { Tables.intToString(74), Tables.intToString(73) };
		for (int i=0; i < modes.length; i++) {
			scoreCourseList.insert(i, modes[i], null);
		}

		scoreCourseList.addCommand(new Command(Messages.get(16), Command.BACK, 2));
		scoreCourseList.setCommandListener(this);
		return scoreCourseList;
	}

	/**
	 * Rows with equal totals share a rank, and the next different total takes its position number.
	 * Totals 70, 70, 72 show ranks 1, 1, 3: previousTotal starts as 70, so row 1 keeps rank 1, and
	 * at row 2 the change sets the rank to 3. All five rows are always listed.
	 */
	private Displayable buildScoreList() {
		scoreList = new List("", List.IMPLICIT);							
		scoreList.setFitPolicy(List.TEXT_WRAP_ON);
		scoreList.deleteAll();
		switch (gameMode) {
		case 0:
			scoreList.setTitle(Messages.get(19));
			break;
		case 1:
			scoreList.setTitle(Messages.get(20));
			break;
		case 2:
			scoreList.setTitle(Messages.get(21));
			break;
		}
		scoreList.setFitPolicy(List.TEXT_WRAP_ON);

		int ranking = 1;
		int previousTotal = currentScoreTable()[gameMode][0].total;
		for (int i=0; i < 5; i++) {
			if (currentScoreTable()[gameMode][i].total > 0) {
				if (previousTotal != currentScoreTable()[gameMode][i].total) {
					ranking = i+1;
					previousTotal = currentScoreTable()[gameMode][i].total;
				}
				scoreList.insert(i, Messages.format(65, new String[] {
						""+ranking,
						currentScoreTable()[gameMode][i].name,
						""+currentScoreTable()[gameMode][i].total
				} ), null);
			}
			else {
				scoreList.insert(i, Messages.format(65, new String[] { ""+(i+1), "---", "---" }), null);
			}
		}
		scoreList.addCommand(new Command(Messages.get(16), Command.BACK, 2));
		scoreList.setCommandListener(this);
		scoreList.setSelectedIndex(rankIndex, true);
		return scoreList;
	}

	/**
	 * Shows each hole of the mode's range as three items: hole and strokes in bold, a label chosen
	 * from the stored difference, then the per-hole course value and the best stroke for that
	 * mode. Per-hole arrays are indexed by hole minus 1.
	 */
	private Displayable buildHoleForm(int index, boolean trackScore) {
		String playerName = "";
		if (trackScore) {
			playerName = currentScoreTable()[gameMode][index].name;
		}
		else {
			playerName = "---";
		}
		holeForm = new Form(playerName);
		holeForm.deleteAll();

		Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		// This local hides the field of the same name, so the field is left as it was. Mode 2
		// covers holes 10 to 18, mode 1 holes 1 to 9, and the others 1 to 18.
		int startHole = 1;
		if (gameMode == 2) // back 9
			startHole = 10;
		int endHole = 18;
		if (gameMode == 1) // front 9
			endHole = 9; 

		for (int i=startHole; i <= endHole; i++) {
			StringItem si = null;
			if (trackScore) {	
				int stroke = currentScoreTable()[gameMode][index].counts[i-1];
				int diff = currentScoreTable()[gameMode][index].values[i-1];

				// A stroke count of 1 takes its own label, whatever the difference is. Differences
				// outside -3..4 fall to the default label.
				int label = -1;
				if (stroke == 1) 
					label = 55;
				else
					switch (diff) {
					case -3:
						label = 57;
						break;
					case -2:
						label = 56;
						break;
					case -1:
						label = 62;
						break;
					case 0:
						label = 54;
						break;
					case 1:
						label = 61;
						break;
					case 2:
						label = 58;
						break;
					case 3:
						label = 52;
						break;
					case 4:
						label = 53; 
						break;
					default:
						label = 63;
						break;
					}

				si = new StringItem("", 
						Messages.format(60, new String[] {
								""+i,
								""+stroke
						}) + "\n");
				si.setFont(boldFont);
				holeForm.insert(holeForm.size(), si);

				StringItem ssi = new StringItem("", Messages.get(label)+"\n");
				holeForm.insert(holeForm.size(), ssi);

				si = new StringItem("", Messages.format(59, new String[] {
						""+currentParTable()[i-1],
						""+currentStrokeTable()[gameMode][i-1]
				}) + "\n");
				holeForm.insert(holeForm.size(), si);
			}
			else {
				si = new StringItem("", 
						Messages.format(60, new String[] {
								""+i,
								"---"
						}) + "\n");
				si.setFont(boldFont);
				holeForm.insert(holeForm.size(), si);

				StringItem ssi = new StringItem("", "---"+"\n");
				holeForm.insert(holeForm.size(), ssi);

				si = new StringItem("", Messages.format(59, new String[] {
						""+currentParTable()[i-1],
						"---"
				}) + "\n");
				holeForm.insert(holeForm.size(), si);			
			}
		}

		holeForm.addCommand(new Command(Messages.get(16), Command.BACK, 2));
		holeForm.setCommandListener(this);
		return holeForm;
	}

	/**
	 * Row i means i+1 players. The title follows the mode, as in buildScoreList.
	 */
	private Displayable buildPlayerCountList() {
		playerCountList = new List("", List.IMPLICIT);							
		playerCountList.setFitPolicy(List.TEXT_WRAP_ON);
		playerCountList.deleteAll();

		switch (gameMode) {
		case 0:
			playerCountList.setTitle(Messages.get(19));
			break;
		case 1:
			playerCountList.setTitle(Messages.get(20));
			break;
		case 2:
			playerCountList.setTitle(Messages.get(21));
			break;
		}

		playerCountList.insert(0, Messages.get(25), null);
		playerCountList.insert(1, Messages.get(24), null);
		playerCountList.insert(2, Messages.get(23), null);
		playerCountList.insert(3, Messages.get(22), null);
		playerCountList.addCommand(new Command(Messages.get(16), Command.BACK, 2));
		playerCountList.setCommandListener(this);
		playerCountList.setSelectedIndex(playerIndex, true);
		return playerCountList;
	}

	/**
	 * Each field holds at most 13 characters, so stored names are cut to 13 first; a MIDP
	 * TextField rejects initial text longer than its maximum size. Fields are inserted at i-1 so
	 * that get(0) reads player 1.
	 */
	private Displayable buildPlayerNamesForm() {
		playerNamesForm = new Form(Messages.get(70));
		playerNamesForm.deleteAll();
		for (int i=1; i <= playerCount; i++) {
			String message = Messages.format(68, new String[] { ""+i } );
			String trimmed = playerNames[i-1].substring(0, Math.min(13, playerNames[i-1].length()));
			TextField tf = new TextField(message, trimmed, 13, TextField.ANY);
			playerNamesForm.insert(i-1, tf);
		}

		playerNamesForm.addCommand(new Command(Messages.get(0), Command.OK, 1));
		playerNamesForm.addCommand(new Command(Messages.get(16), Command.BACK, 2));
		playerNamesForm.setCommandListener(this);
		return playerNamesForm;
	}

	/**
	 * Reads record 1 in this order: four UTF names, board 1 ScoreCards mode by rank, board 2
	 * ScoreCards, stroke board 1 (3 by 18 ints), then stroke board 2. The order must match
	 * saveSettings exactly.
	 */
	private void loadSettings() {
		System.out.println("Loading settings");
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		boolean failedDeserialization = false;

		try {
			rs = RecordStore.openRecordStore("SETTINGS", false);
			bais = new ByteArrayInputStream(rs.getRecord(1));
			dis = new DataInputStream(bais);

			for (int i=0; i < 4; i++) {
				playerNames[i] = dis.readUTF();
			}

			for (int i=0; i < 3; i++) {
				for (int j=0; j < 5; j++) {
					getScoreTable(1)[i][j].read(dis);
				}
			}

			for (int i=0; i < 3; i++) {
				for (int j=0; j < 5; j++) {
					getScoreTable(2)[i][j].read(dis);
				}
			}

			for (int i=0; i < 3; i++) {
				for (int j=0; j < 18; j++) {
					getStrokeTable(1)[i][j] = dis.readInt(); // Read stroke board 1
				}
			}

			for (int i=0; i < 3; i++) {
				for (int j=0; j < 18; j++) {
					getStrokeTable(2)[i][j] = dis.readInt(); // Read stroke board 2
				}
			}

		}
		catch (RecordStoreException rsException) {
			System.out.println("Loading failed");
			rsException.printStackTrace();
			failedDeserialization = true;
		}
		catch (IOException ioException) {
			ioException.printStackTrace();
			failedDeserialization = true;
		}
		finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
				if (dis != null)
					dis.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A missing store or a short or corrupt record falls back to defaults. Anything read
		// before the failure is overwritten: names, strokes and every ScoreCard field.
		if (failedDeserialization) {
			playerNames[0] = Messages.format(69, new String[] { "1" } );
			playerNames[1] = Messages.format(69, new String[] { "2" } );
			playerNames[2] = Messages.format(69, new String[] { "3" } );
			playerNames[3] = Messages.format(69, new String[] { "4" } );

			for (int i=0; i < 3; i++) {
				for (int j=0; j < 5; j++) {
					// Placeholder names are the slot numbers 0..4. Reset clears the totals to 0,
					// so the slots show as empty.
					getScoreTable(1)[i][j].reset(""+j);
					getScoreTable(2)[i][j].reset(""+j);
				}

				for (int j=0; j < 18; j++) {
					// Starting at MAX_VALUE means the first real stroke count for a hole is always
					// lower, so recordScores stores it.
					getStrokeTable(1)[i][j] = Integer.MAX_VALUE;
					getStrokeTable(2)[i][j] = Integer.MAX_VALUE;
				}
			}
		}
	}

	/**
	 * The old store is deleted and recreated so the single addRecord becomes record 1, the first
	 * ID of a new MIDP store, which loadSettings reads. A failure only queues an alert, which
	 * appears with the next screen.
	 */
	private void saveSettings() {
		System.out.println("Saving settings");

		RecordStore rs = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;

		try {
			RecordStore.deleteRecordStore("SETTINGS"); 
		} 
		catch (RecordStoreException rsException) {
			//No record store to delete
		}

		try
		{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			// Same order as loadSettings: names, both score boards, then both stroke boards.
			for (int i=0; i < 4; i++) {
				dos.writeUTF(playerNames[i]);
			}	

			for (int i=0; i < 3; i++) {
				for (int j=0; j < 5; j++) {
					getScoreTable(1)[i][j].write(dos);
				}
			}

			for (int i=0; i < 3; i++) {
				for (int j=0; j < 5; j++) {
					getScoreTable(2)[i][j].write(dos);
				}
			}

			for (int i=0; i < 3; i++) {
				for (int j=0; j < 18; j++) {
					dos.writeInt(getStrokeTable(1)[i][j]); // Serialize stroke board 1
				}
			}

			for (int i=0; i < 3; i++) {
				for (int j=0; j < 18; j++) {
					dos.writeInt(getStrokeTable(2)[i][j]); // Serialize stroke board 2
				}
			}

			byte[] serializedBytes = baos.toByteArray();
			rs = RecordStore.openRecordStore("SETTINGS", true);
			rs.addRecord(serializedBytes, 0, serializedBytes.length);
		} 
		catch (RecordStoreFullException rsFullException) {
			showAlert(Messages.get(13));
			System.out.println("Saving failed");
			rsFullException.printStackTrace();
		}
		catch (RecordStoreException rsException) {
			showAlert(Messages.get(13));
			System.out.println("Saving failed");
			rsException.printStackTrace();
		} 
		catch (IOException ioException) {
			showAlert(Messages.get(13));
			System.out.println("Saving failed");
			ioException.printStackTrace();
		}
		finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} 
				catch (RecordStoreException rsException) {
					rsException.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies GAMESTATE record 1 byte by byte. Any exception, including a missing store, leaves
	 * savedGame null.
	 */
	private void loadGameState() {
		System.out.println("Loading gamestate");

		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		savedGame = null;

		try
		{
			rs = RecordStore.openRecordStore("GAMESTATE", false);
			bais = new ByteArrayInputStream(rs.getRecord(1));
			baos = new ByteArrayOutputStream();
			int c = bais.read();
			while (c >= 0) {
				baos.write(c);
				c = bais.read();
			}
			savedGame = baos.toByteArray();
		}
		catch (Exception e) {
			System.out.println("Loading failed");
		}
		finally {
			try	{
				if (rs != null)
					rs.closeRecordStore();
				if (bais != null)
					bais.close();
				if (baos != null)
					baos.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The old save is always deleted first, so with no buffer the saved game is just discarded.
	 * The buffer is closed and set to null at the end, so calling this again before a new game
	 * writes nothing.
	 */
	public final void saveGameState() {
		System.out.println("Saving gamestate");
		RecordStore rs = null;

		try {
			RecordStore.deleteRecordStore("GAMESTATE"); 
		} 
		catch (RecordStoreException rsException) {
			//No record store to delete
		}

		if (saveBuffer == null)
			return;

		try
		{
			rs = RecordStore.openRecordStore("GAMESTATE", true);
			byte[] serializedBytes = saveBuffer.toByteArray();
			rs.addRecord(serializedBytes, 0, serializedBytes.length);
		}
		catch (RecordStoreFullException rsFullException) {
			showAlert(Messages.get(13));
			System.out.println("Saving failed");
			rsFullException.printStackTrace();
		}
		catch (RecordStoreException rsException) {
			showAlert(Messages.get(13));
			System.out.println("Saving failed");
			rsException.printStackTrace();
		}
		finally {
			try	{
				if (rs != null)
					rs.closeRecordStore();
				if (saveBuffer != null)
					saveBuffer.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			saveBuffer = null;
		}
	}

	/**
	 * For each player, finds the first slot whose total is higher or empty (0) and shifts the
	 * slots below it down one, dropping the fifth. With totals 70, 72, 0, 0, 0 and a new total of
	 * 71: slot 1 is chosen, slots 2 to 4 copy from above, and slot 1 becomes 71. An equal total
	 * goes after the existing one.
	 */
	public final Vector recordScores(Vector scores) {
		try {
			System.out.println("Deleting gamestate");
			// The saved game is discarded before scoring, even when scores is null.
			RecordStore.deleteRecordStore("GAMESTATE"); 
		} 
		catch (RecordStoreException rsException) {
			//No record store to delete
		}

		if (scores == null)
			return null;

		Enumeration e = scores.elements();
		while (e.hasMoreElements()) {
			PlayerScore player = (PlayerScore)e.nextElement();
			// scoreMode indexes the mode dimension of the board and stroke tables.
			int position = player.scoreMode;
			int total = player.getTotalStrokes();
			// The player's courseNum selects the board for all currentScoreTable and
			// currentStrokeTable calls below. The field keeps the last player's value afterwards.
			boardType = player.courseNum;
			boolean replace = false;
			int toReplace = 0;
			for (int i=0; i < 5; i++) {
				int highScore = currentScoreTable()[position][i].total;
				if (total < highScore || highScore == 0) {
					replace = true;
					toReplace = i;
					break;
				}
			}
			if (replace) {
				System.out.println("Position = "+toReplace);
				for (int i=4; i > toReplace; i--) {
					System.out.println("moving "+(i-1)+" to "+i);
					currentScoreTable()[position][i].copyFrom(currentScoreTable()[position][i-1]);
				}
				System.out.println("Setting name and total-score");
				currentScoreTable()[position][toReplace].name = player.name;
				currentScoreTable()[position][toReplace].total = total;

				for (int i=0; i < 5; i++) {
					System.out.println("  "+(i+1)+" = "+currentScoreTable()[position][i].name);
				}
				// All 18 holes are copied whatever the mode. A hole's best stroke only changes
				// when this player entered the board.
				for (int i=0; i < 18; i++) {
					int p = player.scores[i];
					int s = player.strokes[i];
					currentScoreTable()[position][toReplace].values[i] = p;
					currentScoreTable()[position][toReplace].counts[i] = s;
					if (s < currentStrokeTable()[position][i]) {
						currentStrokeTable()[position][i] = s;
					}
				}
				// Settings are written after each insertion, so every board change is stored at
				// once.
				saveSettings();
			}
		}
		// The second pass runs after all insertions, so ranks reflect the final board.
		Enumeration updatedGame = scores.elements();
		Vector newCourseScore = new Vector();
		while (updatedGame.hasMoreElements()) {
			PlayerScore player = (PlayerScore)updatedGame.nextElement();
			int position = player.scoreMode;
			// Sets rank to the rank index of the first board entry whose total equals the
			// player's total. When totals are tied, that can be another player's entry.
			for (int i=0; i < 5; i++) {
				String name = currentScoreTable()[position][i].name;
				int total = currentScoreTable()[position][i].total;
				if (player.getTotalStrokes() == total) {
					player.rank = i;
					break;
				}
			}
			newCourseScore.addElement(player);
		}
		return newCourseScore;
	}

	/**
	 * Only stores the alert. The next showScreen or goBack displays it for 3000 milliseconds.
	 */
	private void showAlert(String message) {
		alert = new Alert(null, message, null, AlertType.INFO);
		alert.setTimeout(3000);
	}

	/**
	 * which is 1 or 2 and maps to Vector index which-1. The same mapping holds for the stroke and
	 * course-value tables.
	 */
	private ScoreCard[][] getScoreTable(int which) {
		return ((ScoreCard[][])courseScoreTables.elementAt(which-1));
	}

	private ScoreCard[][] currentScoreTable() {
		return getScoreTable(boardType);
	}

	/**
	 * Creates both boards filled with new ScoreCards. The stroke tables start at zero until
	 * loadSettings reads or resets them. Course values come from CourseData2.getMeta with
	 * one-based hole numbers.
	 */
	private void initTables() {
		this.courseScoreTables = new Vector();
		ScoreCard[][] scores1 = new ScoreCard[3][5];
		for (int i=0; i < 3; i++) 
			for (int j=0; j < 5; j++)
				scores1[i][j] = new ScoreCard();
		courseScoreTables.addElement(scores1);
		ScoreCard[][] scores2 = new ScoreCard[3][5];
		for (int i=0; i < 3; i++) 
			for (int j=0; j < 5; j++)
				scores2[i][j] = new ScoreCard();
		courseScoreTables.addElement(scores2);

		this.strokeTables = new Vector();
		strokeTables.addElement(new int[3][18]);
		strokeTables.addElement(new int[3][18]);

		this.holeParTables = new Vector();
		int[] p1 = new int[18];
		CourseData2 course1 = new CourseData2(1);
		for (int j=0; j < 18; j++)
			p1[j] = course1.getMeta(j+1);
		holeParTables.addElement(p1);
		int[] p2 = new int[18];
		CourseData2 course2 = new CourseData2(2);
		for (int j=0; j < 18; j++)
			p2[j] = course2.getMeta(j+1);
		holeParTables.addElement(p2);
	}

	private int[][] getStrokeTable(int which) {
		return (((int[][])strokeTables.elementAt(which-1)));
	}

	private int[][] currentStrokeTable() {
		return (getStrokeTable(boardType));
	}

	private int[] currentParTable() {
		return (((int[])holeParTables.elementAt(boardType-1)));
	}

	/**
	 * Serves the overwrite prompt on the single-hole path. Yes starts a new game without pushing
	 * it into history; No pops back to the start-hole list.
	 */
	static class NewGameAlertListener implements CommandListener {
		Command yes;
		Command no;
		GolfMenu menu;

		public NewGameAlertListener(GolfMenu menu, Command c1, Command c2) {
			this.yes = c1;
			this.no = c2;
			this.menu = menu;
		}

		public void commandAction(Command command, Displayable displayable) {
			if (command == yes) {
				Displayable nextScreen = menu.buildGameScreen(true);
				menu.showScreen(nextScreen, false);
			}
			if (command == no) {
				menu.goBack();
			}
		}
	}

	/**
	 * Serves the same prompt after the names form. Yes starts a new game; No returns to the names
	 * form with the typed names already stored.
	 */
	static class PlayerNamesAlertListener implements CommandListener {
		Command yes;
		Command no;
		GolfMenu menu;

		public PlayerNamesAlertListener(GolfMenu menu, Command c1, Command c2) {
			this.yes = c1;
			this.no = c2;
			this.menu = menu;
		}

		public void commandAction(Command command, Displayable displayable) {
			if (command == yes) {
				Displayable nextScreen = menu.buildGameScreen(true);
				menu.showScreen(nextScreen, false);
			}
			if (command == no) {
				menu.goBack();
			}
		}
	}

}
