/*
 * Runs the menu screens of a golf game with MIDP lcdui and keeps its data in RMS record stores. A
 * stack of Displayables records the path through the menus: showScreen pushes the screen being
 * left, and goBack pops it, building a fresh main menu when it reaches the main menu or finds the
 * stack empty. commandAction decides what to do from which screen is current. It collects
 * gameMode, startHole, playerCount and the player names, and startGame passes them to the game
 * view in a Hashtable and empties the stack. Settings are written at each game start and after
 * each leaderboard change. stop() stores the game view's saved state bytes, and recordScores
 * removes them once a game ends.
 */
package unnamed;

import quareza.common.CourseData;
import quareza.common.GameView;
import quareza.common.GolfTourMidlet;
import quareza.common.PlayerScore2;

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
 * Drives the menu screens and keeps two record stores. "SETTINGS" holds the player names, the
 * leaderboards and the best strokes. "GAMESTATE" holds one game that can be resumed. recordScores()
 * receives the results of a finished game.
 */
public final class GameMenu implements CommandListener, Processor {

	private GolfTourMidlet 	midlet 		= null;
	private GameView 		gameView 	= null;

	private Display 		display 	= null;
	/**
	 * Screens to return to; showScreen pushes, goBack pops, startGame empties it.
	 */
	private Stack 			screenStack = null;
	
	private List 			mainList		= null;	
	private List 			leaderboardList = null;
	private Form 			scorecardForm 	= null;
	private Form 			infoForm 		= null;	
	private List 			variantList 	= null;
	private List 			modeList		= null;
	private List 			playerCountList = null;
	private List 			startHoleList 	= null;
	private Form 			playersForm		= null;
	private Form 			nameEditForm	= null;
	private Alert 			alert 			= null;

	private int 			startHole;
	private int 			gameMode;
	private int 			playerCount;

	/**
	 * The screen commandAction compares by identity to decide what a command means; showScreen and
	 * goBack set it.
	 */
	private Displayable 	currentScreen;
	
	/**
	 * Selected row of the main list, counting the resume row when it is present; it is restored
	 * whenever the main menu is rebuilt.
	 */
	private int 	mainMenuIndex 	= 0;
	private int 	selectedRank	= 0;
	
	/**
	 * variantIndex, modeIndex and playerCountIndex remember list selections so each list reopens
	 * on the row last chosen.
	 */
	private int 	variantIndex	= 0;	
	private int 	modeIndex		= 0;
	private int 	playerCountIndex 	= 0;

	/**
	 * Always four entries; loadSettings fills them from the record or with default names, and
	 * startGame replaces empty ones.
	 */
	private String[] playerNames 	= new String[4];
	
	/**
	 * Bytes of a resumable game, or null; when it is non-null the main menu gains a resume row at
	 * index 0 and the other rows shift down by one.
	 */
	private byte[] 	savedGameState = null;
	/**
	 * Handed to the game view as "saveout"; stop() writes whatever it has collected to GAMESTATE.
	 */
	private ByteArrayOutputStream gameStateOut = null;

	/**
	 * One leaderboard per game mode 0..2, each with 5 slots; mode 3 has none. A slot whose total
	 * is 0 is empty.
	 */
	private SaveRecord[][] scores = new SaveRecord[3][5];
	/**
	 * Fewest strokes per hole, as [mode][hole-1]; Integer.MAX_VALUE marks a hole with no result,
	 * so any real stroke count is lower.
	 */
	private int[][] bestStrokes = new int[3][18];
	/**
	 * Par per hole, as [hole-1], taken from course 1, which is also the course startGame requests.
	 */
	private int[] holePars = new int[18];

	public GameMenu(GolfTourMidlet midlet) {
		screenStack = new Stack<Displayable>();		

		this.midlet = midlet;

		display = Display.getDisplay(this.midlet);

		// The slots must exist before loadSettings, because readFrom and reset fill existing
		// objects rather than creating them.
		for(int j=0; j<3; j++) {
			for (int i=0; i<5; i++) {
				scores[j][i] = new SaveRecord();
			}
		}

		CourseData coursedata = new CourseData(1);
		for (int i=0; i<18; i++) {
			holePars[i] = coursedata.getHolePar(i+1);
		}
		
		// Load saved settings from RMS
		loadSettings();
		
		// Create gameview
		gameView = new GameView(this);
		
		// Display main menu
		mainMenuIndex = 0;
		// The main menu waits on the stack while gameView is shown; the first goBack() pops it.
		screenStack.push(createMainMenu());
		// The game view is shown first and runs on its own thread; the menu waiting on the stack
		// appears only through goBack.
		display.setCurrent(gameView);
		new Thread(gameView).start();
	}
	
	/**
	 * Pushes display.getCurrent(), which is what is on screen at the moment, and not
	 * currentScreen.
	 */
	private void showScreen(Displayable newScreen, boolean pushCurrent) {
		if (pushCurrent) {
			screenStack.push(display.getCurrent());
		}
		currentScreen = newScreen;

		// A queued alert is shown first, and the display then moves on to the new screen; clearing
		// the field means it is shown only once.
		if (alert != null) {
			display.setCurrent(alert, currentScreen);
			alert = null;
		}
		else {
			display.setCurrent(currentScreen);
		}
	}

	
	/**
	 * Returns to the previous screen. A popped main menu is rebuilt rather than reused, so its
	 * resume row matches the current GAMESTATE store.
	 */
	public final void goBack() {
		Displayable prev = null;
		try {
			prev = (Displayable)screenStack.pop();
			if (prev == null || prev.getTitle().equals(Messages.get(45))) {
				prev = createMainMenu();
			}
		} catch (EmptyStackException e) {
			mainMenuIndex = 0;
			prev = createMainMenu();
		}
		currentScreen = prev;

		if (alert != null) {
			display.setCurrent(alert, currentScreen);
			alert = null;
		}
		else {
			display.setCurrent(prev);
		}
	}
	
	/**
	 * Builds the game view's settings and returns the view. Callers pass false only when
	 * savedGameState is non-null, because that array feeds "savein".
	 */
	private Displayable startGame(boolean newGame) {
		// Show gameview screen
		display.setCurrent(gameView);
		Screen.resetClip();
		Screen.clearScreen(0);
		Screen.flushGraphics();

		// Pop all screens off the stack
		try {
			// Popping until the stack throws empties it, so the next goBack from the game builds a
			// fresh main menu.
			while (true) {
				screenStack.pop();
			}
		} catch (EmptyStackException e) {
		}		

		Hashtable resourceTable = new Hashtable();

		// Mode 0 plays 18 holes, modes 1 and 2 play 9 holes (holes 1 to 9 and holes 10 to 18, as
		// startHole shows), and mode 3 plays a single hole.
		switch(gameMode) {
		case 0:
			resourceTable.put("gamemode", "18");
			break;
		case 1:
		case 2:
			resourceTable.put("gamemode", "9");
			break;
		case 3:
			resourceTable.put("gamemode", "single");
			break;
		default:
		}
		resourceTable.put("coursenum", "1");		
		resourceTable.put("starthole", ""+startHole);
		resourceTable.put("sound", "true");
		resourceTable.put("vibrate", "true");
		resourceTable.put("lights", "true");
		resourceTable.put("numplayers", ""+playerCount);
		if (gameMode == 3) {
			resourceTable.put("playername1", "");	// Don't send a name.
		}
		else {
			// All four names are sent whatever playerCount is. An empty name is replaced in
			// playerNames as well, so the default also gets saved, for example with format 2 and
			// "3" for the third player.
			for (int i=0; i<4; i++) {
				if (playerNames[i].length()==0) {
					playerNames[i] = Messages.format(2, new String[] {""+(i+1)});
				}
				resourceTable.put("playername"+(i+1), playerNames[i]);
			}
		}
		if (newGame) {
			resourceTable.put("resumed", "false");			
		}
		else {
			resourceTable.put("resumed", "true");
			resourceTable.put("savein", new ByteArrayInputStream(savedGameState));			
		}
		
		// Save the current settings
		saveSettings();

		// Add the output gamestate stream
		gameStateOut = new ByteArrayOutputStream();
		resourceTable.put("saveout", gameStateOut);
		
		resourceTable.put("menumanager", this);
		
		gameView.setResources(resourceTable);
		
		return gameView;
	}
	
	/**
	 * Handles commands for every menu screen. BACK and EXIT are handled first, and every other
	 * command is matched against currentScreen.
	 */
	public final void commandAction(Command c, Displayable d) {
		d.getTitle();		

		//  the screen that will be the children of this one
		Displayable nextScreen = null;

		// process command events
		int cmdType = c.getCommandType();
		if (cmdType == Command.BACK) {
			// Handle back command
			if (currentScreen == nameEditForm) {
				// If we're leaving the nameEditForm, save the values
				playerNames[0] = ((TextField)nameEditForm.get(0)).getString();
				if (playerCount >= 2)
					playerNames[1] = ((TextField)nameEditForm.get(1)).getString();
				if (playerCount >= 3)
					playerNames[2] = ((TextField)nameEditForm.get(2)).getString();
				if (playerCount >= 4)
					playerNames[3] = ((TextField)nameEditForm.get(3)).getString();
				
				// Update playersForm
				playersForm.deleteAll();
				for (int i=1; i<=playerCount; i++) {
					String label = Messages.format(3, new String[] {""+i});
					String contents = playerNames[i-1];
					playersForm.insert(i-1, new StringItem(label, contents));	
				}
			}
			
			goBack();
			return;
		} else if (cmdType == Command.EXIT) {
			midlet.notifyDestroyed();
			return;
		}

		// With a saved game, row 0 resumes it and the other rows are moved down by one; for
		// example, row 2 becomes index 1, the leaderboards.
		if (currentScreen == mainList) {
			mainMenuIndex = ((List)d).getSelectedIndex();
			int index = mainMenuIndex;
			
			// Check to see if the resume game command was selected
			if (savedGameState != null) {
				if (mainMenuIndex == 0) {
					// The game screen is not pushed; startGame has already emptied the stack.
					showScreen(startGame(false), false);
					return;
				}
				else {
					index--;
				}
			}
			switch (index) {
			case 0:
				// Play game
				variantIndex = 0;
				nextScreen = createVariantList();
				break;
			case 1:
				// Leaderboards
				modeIndex = 0;
				nextScreen = createModeList();
				break;
			case 2:
				// Info
				nextScreen = createInfoForm();
				break;
			default:
			}
			showScreen(nextScreen, true);
			return;
		} else if (currentScreen == variantList) {
			// The row index is the game mode itself: 0, 1 and 2 lead to a player count, and 3
			// leads to choosing a start hole.
			variantIndex = ((List)d).getSelectedIndex();
			gameMode = variantIndex;
			startHole = 1;
			playerCountIndex = 0;
			switch(gameMode) {
			case 0:
				startHole = 1;
				nextScreen = createPlayerCountList();
				break;
			case 1:
				startHole = 1;
				nextScreen = createPlayerCountList();
				break;
			case 2:
				// Mode 2 plays the second nine holes, so it starts at hole 10.
				startHole = 10;
				nextScreen = createPlayerCountList();
				break;
			case 3:	// Select start hole
				nextScreen = createStartHoleList();
				break;
			default:
			}
			showScreen(nextScreen, true);
			return;
		} else if (currentScreen == modeList) {
			// The mode list has only three rows, so the leaderboard mode is always 0..2, which
			// matches the size of scores.
			modeIndex = ((List)d).getSelectedIndex();
			gameMode = modeIndex;
			startHole = 1;
			
			System.out.println("selected index = "+modeIndex);

			selectedRank = 0;
			nextScreen = createLeaderboard();
			showScreen(nextScreen, true);
			return;
		} else if (currentScreen == leaderboardList) {
			selectedRank = ((List)d).getSelectedIndex();
			// A slot with a positive total shows its hole results; an empty slot shows a scorecard
			// of dashes.
			int level = scores[gameMode][selectedRank].total;
			nextScreen = createScorecard(selectedRank, level > 0);
			showScreen(nextScreen, true);
			return;
		} else if (currentScreen == startHoleList) {
			// Rows are holes 1..18, so the hole is the row index plus one; a single-hole game
			// always has one player.
			startHole = ((List)d).getSelectedIndex() + 1;
			playerCount = 1;
			showScreen(startGame(true), false);
			return;
		}	else if (currentScreen == playerCountList) {
			playerCountIndex = ((List)d).getSelectedIndex();
			// Rows are 1 to 4 players, so the count is the row index plus one.
			playerCount = playerCountIndex + 1;
			showScreen(createPlayersForm(), true);
			return;
		} else if (currentScreen == playersForm) {
			// The SCREEN command opens the name editor, and OK starts a new game.
			switch(c.getCommandType()) {
			case Command.SCREEN:
				showScreen(createNameEditForm(), true);
				break;
			case Command.OK:
				startGame(true);
				return;			
			default:
			}			
		}
	} 

	/**
	 * Reads GAMESTATE every time it is built, so the resume row reflects the store as it is now.
	 * mainMenuIndex must be a valid row: 0..3 with a saved game, 0..2 without.
	 */
	private Displayable createMainMenu() {
		mainList = new List(Messages.get(45), List.IMPLICIT);
		mainList.deleteAll();
		// Check for a saved game that can be resumed
		loadGameState();
		if (savedGameState != null) {
			mainList.append(Messages.get(56), null);
		}
		mainList.append(Messages.get(64), null);
		mainList.append(Messages.get(61), null);
		mainList.append(Messages.get(62), null);
		mainList.addCommand(new Command(Messages.get(59), Command.EXIT, 2));
		mainList.setCommandListener(this);
		mainList.setSelectedIndex(mainMenuIndex, true);
		return mainList;
	}
	
	/**
	 * Eighteen rows, one per hole. startHole is 1 whenever this list is reached from the variant
	 * list, so the first row is selected.
	 */
	private Displayable createStartHoleList() {
		startHoleList = new List(Messages.get(4), List.IMPLICIT);
		startHoleList.deleteAll();
		for (int i=0; i<18; i++) {
			String[] params = new String[] {""+(i+1)};
			startHoleList.insert(i, Messages.format(7, params), null);
		}
		startHoleList.setSelectedIndex(startHole-1, true);
		startHoleList.addCommand(new Command(Messages.get(55), Command.BACK, 2));
		startHoleList.setCommandListener(this);		
		return startHoleList;
	}
	
	/**
	 * Lists the five slots of the current mode. Equal totals share a rank: totals 70, 70, 72 show
	 * ranks 1, 1, 3.
	 */
	private Displayable createLeaderboard() {
		leaderboardList = new List("", List.IMPLICIT);
		leaderboardList.deleteAll();
		
		// Set list-title
		switch (gameMode) {
		case 0:
			leaderboardList.setTitle(Messages.get(52));
			break;
		case 1:
			leaderboardList.setTitle(Messages.get(51));
			break;
		case 2:
			leaderboardList.setTitle(Messages.get(50));
			break;
		}
		leaderboardList.setFitPolicy(List.TEXT_WRAP_ON);
		int rank = 1;
		// Starting from slot 0's total means the first filled slot keeps rank 1.
		int lastLevel = scores[gameMode][0].total;
		for (int i=0; i<5; i++) {
			if (scores[gameMode][i].total > 0) {
				if (lastLevel != scores[gameMode][i].total) {
					rank = i+1;
					lastLevel = scores[gameMode][i].total;
				}
				leaderboardList.insert(i, Messages.format(6, new String[] {""+rank,scores[gameMode][i].name,""+scores[gameMode][i].total}), null);
			}
			else {
				leaderboardList.insert(i, Messages.format(6, new String[] {""+(i+1),"---","---"}), null);
			}
		}
		leaderboardList.addCommand(new Command(Messages.get(55), Command.BACK, 2));
		leaderboardList.setCommandListener(this);
		leaderboardList.setSelectedIndex(selectedRank, true);
		return leaderboardList;
	}

	/**
	 * For mode 0 it lists holes 1..18, for mode 1 holes 1..9 and for mode 2 holes 10..18. Each
	 * hole adds three items: the strokes, a label for the score against par, and the par with the
	 * best strokes.
	 */
	private Displayable createScorecard(int rank, boolean filled) {
		String title;
		if (filled) {
			title = scores[gameMode][rank].name;
		}
		else {
			title = "---";
		}
		scorecardForm = new Form(title);
		scorecardForm.deleteAll();
		
		// Font.getFont(0,1,0) requests the system face, bold style and medium size.
		Font curFont = Font.getFont(0,1,0);
		int start = (gameMode == 2) ? 10 : 1;
		int end = (gameMode == 1) ? 9 : 18;

		for(int i=start; i<=end; i++) {
			String message;
			String relScoreStr;
			String parStr;

			if (filled) {
				int score = scores[gameMode][rank].scores[i-1];
				int relScore = scores[gameMode][rank].times[i-1];
				// Message id describing the score relative to par
				int relScoreMsgId;
				// A hole taken in one stroke gets its own label (16), whatever its score against
				// par. Otherwise times gives the difference; for example -1 selects 9, and
				// anything outside -3..4 falls back to 8.
				if (score == 1 ) {
					relScoreMsgId = 16;
				}
				else {
					switch(relScore) {
					case -3:
						relScoreMsgId = 14;
						break;
					case -2:
						relScoreMsgId = 15;
						break;
					case -1:
						relScoreMsgId = 9;
						break;
					case 0:
						relScoreMsgId = 17;
						break;
					case 1:
						relScoreMsgId = 10;
						break;
					case 2:
						relScoreMsgId = 13;
						break;
					case 3:
						relScoreMsgId = 19;
						break;
					case 4:
						relScoreMsgId = 18;
						break;
					default:
						relScoreMsgId = 8;
						break;
					}
				}
				
				message =  Messages.format(11, new String[] {""+i, ""+score}) + "\n";
				StringItem text = new StringItem("", message);
				text.setFont(curFont);
				scorecardForm.insert(scorecardForm.size(), text);

				relScoreStr = Messages.get(relScoreMsgId) + "\n";
				scorecardForm.insert(scorecardForm.size(),  new StringItem("", relScoreStr));

				parStr = Messages.format(12, new String[] {""+holePars[i-1], ""+bestStrokes[gameMode][i-1]}) + "\n";
				text = new StringItem("", parStr);
				scorecardForm.insert(scorecardForm.size(), text);
			}
			else {
				message =  Messages.format(11, new String[] {""+i, "---"}) + "\n";
				StringItem text = new StringItem("", message);
				text.setFont(curFont);
				scorecardForm.insert(scorecardForm.size(), text);
				
				relScoreStr = "---\n";
				scorecardForm.insert(scorecardForm.size(),  new StringItem("", relScoreStr));

				parStr = Messages.format(12, new String[] {""+holePars[i-1], "---"}) + "\n";
				text = new StringItem("", parStr);
				scorecardForm.insert(scorecardForm.size(), text);
			}
		}
		scorecardForm.addCommand(new Command(Messages.get(55), Command.BACK, 2));
		scorecardForm.setCommandListener(this);
		return scorecardForm;
	}
	
	/**
	 * Four rows whose indices are the game modes; the first three use the same texts as the
	 * leaderboard titles.
	 */
	private Displayable createVariantList() {
		variantList = new List(Messages.get(53), List.IMPLICIT);
		variantList.deleteAll();
		
		variantList.insert(0, Messages.get(52), null);
		variantList.insert(1, Messages.get(51), null);
		variantList.insert(2, Messages.get(50), null);
		variantList.insert(3, Messages.get(54), null);
		variantList.addCommand(new Command(Messages.get(55), Command.BACK, 2));
		variantList.setCommandListener(this);
		variantList.setSelectedIndex(variantIndex, true);
		return variantList;
	}
	
	/**
	 * Only modes 0..2 have leaderboards, so there are three rows.
	 */
	private Displayable createModeList() {
		modeList = new List(Messages.get(5), List.IMPLICIT);
		modeList.deleteAll();
		modeList.insert(0, Messages.get(52), null);
		modeList.insert(1, Messages.get(51), null);
		modeList.insert(2, Messages.get(50), null);
		modeList.addCommand(new Command(Messages.get(55), Command.BACK, 2));
		modeList.setCommandListener(this);
		modeList.setSelectedIndex(modeIndex, true);
		return modeList;
	}

	private Displayable createInfoForm() {
		infoForm = new Form(Messages.get(63));
		infoForm.deleteAll();
		// Message 0 is filled with seven fixed values.
		infoForm.append(Messages.format(0, new String[] {"4","6","5","5","2","8","7"}));
		infoForm.addCommand(new Command(Messages.get(55), Command.BACK, 2));
		infoForm.setCommandListener(this);
		return infoForm;
	}
	
	/**
	 * The title is set for modes 0..2 only; mode 3 goes to the start hole list instead of this
	 * one.
	 */
	private Displayable createPlayerCountList() {
		playerCountList = new List("", List.IMPLICIT);
		playerCountList.deleteAll();
		
		// Set list-title
		switch (gameMode) {
		case 0:
			playerCountList.setTitle(Messages.get(52));
			break;
		case 1:
			playerCountList.setTitle(Messages.get(51));
			break;
		case 2:
			playerCountList.setTitle(Messages.get(50));
			break;
		}

		playerCountList.insert(0, Messages.get(46), null);
		playerCountList.insert(1, Messages.get(47), null);
		playerCountList.insert(2, Messages.get(48), null);
		playerCountList.insert(3, Messages.get(49), null);
		playerCountList.addCommand(new Command(Messages.get(55), Command.BACK, 2));
		playerCountList.setCommandListener(this);
		playerCountList.setSelectedIndex(playerCountIndex, true);
		
		return playerCountList;
	}

	/**
	 * Shows one name per player, cut to 10 characters to match the limit of the editor's text
	 * fields.
	 */
	private Displayable createPlayersForm() {
		playersForm = new Form(Messages.get(53));
		playersForm.deleteAll();

		for (int i=1; i<=playerCount; i++) {
			String label = Messages.format(3, new String[] {""+i});
			String contents = playerNames[i-1].substring(0, Math.min(10, playerNames[i-1].length()));
			playersForm.insert(i-1, new StringItem(label, contents));
		}
		
		playersForm.addCommand(new Command(Messages.get(66), Command.OK, 1));
		playersForm.addCommand(new Command(Messages.get(55), Command.BACK, 2));
		playersForm.addCommand(new Command(Messages.get(57), Command.SCREEN, 3));
		playersForm.setCommandListener(this);
		
		return playersForm;
	}

	/**
	 * The edits are read back in commandAction's BACK branch, which relies on item i-1 holding
	 * player i.
	 */
	private Displayable createNameEditForm() {
		nameEditForm	= new Form(Messages.get(1));
		nameEditForm.deleteAll();
		for (int i=1; i<=playerCount; i++) {
			String label = Messages.format(3, new String[] {""+i});
			String contents = playerNames[i-1].substring(0, Math.min(10, playerNames[i-1].length()));
			
			nameEditForm.insert(i-1, new TextField(label, contents, 10, TextField.ANY));
		}
		nameEditForm.addCommand(new Command(Messages.get(55), Command.BACK, 1));
		nameEditForm.setCommandListener(this);
		return nameEditForm;
	}
	
	/**
	 * The record layout is four UTF names, then 3x5 leaderboard slots, then 3x18 best-stroke ints;
	 * saveSettings writes the same order, so the two must change together.
	 */
	private void loadSettings() {
		System.out.println("Loading settings");

		RecordStore rs = null;
		DataInputStream dis = null;
		boolean loadFailed = false;
		
		try {
			rs = RecordStore.openRecordStore("SETTINGS", false);
			// saveSettings recreates the store with a single record, so the data is always record
			// 1.
			dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			for (int i=0; i<4; i++) {
				playerNames[i] = dis.readUTF();
			}
			
			for (int j=0; j<3; j++) {
				for (int i=0; i<5; i++) {
					scores[j][i].readFrom(dis);
				}
			}

			for (int j=0; j<3; j++) {
				for (int i=0; i<18; i++) {
					bestStrokes[j][i] = dis.readInt();
				}
			}

		} catch (RecordStoreException e) {
			System.out.println("Loading failed");
			e.printStackTrace();
			loadFailed = true;
		} catch (IOException e) {
			e.printStackTrace();
			loadFailed = true;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
				if (dis != null) {
					dis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing store or short data resets everything, including values already read, to
		// default names, empty slots and MAX_VALUE best strokes.
		if (loadFailed) {
			playerNames[0] = Messages.format(2, new String[] {"1"});
			playerNames[1] = Messages.format(2, new String[] {"2"});
			playerNames[2] = Messages.format(2, new String[] {"3"});
			playerNames[3] = Messages.format(2, new String[] {"4"});
			for(int j=0; j<3; j++) {
				for (int i=0; i<5; i++) {
					scores[j][i].reset(""+i);
				}
				for (int i=0; i<18; i++) {
					bestStrokes[j][i] = Integer.MAX_VALUE;
				}
			}
		}
	}
	
	private void saveSettings() {
		System.out.println("Saving settings");
		RecordStore rs = null;
		
		try {
			// Deleting first means the next addRecord creates the only record, which is record 1;
			// a missing store is ignored.
			RecordStore.deleteRecordStore("SETTINGS");			
		} catch (RecordStoreException e) {}		

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			for (int i=0; i<4; i++) {
				dos.writeUTF(playerNames[i]);
			}
			
			for (int j=0; j<3; j++) {
				for (int i=0; i<5; i++) {
					scores[j][i].writeTo(dos);
				}
			}

			for (int j=0; j<3; j++) {
				for (int i=0; i<18; i++) {
					dos.writeInt(bestStrokes[j][i]);
				}
			}
			
			byte[] buffer = baos.toByteArray();
			rs = RecordStore.openRecordStore("SETTINGS", true);
			rs.addRecord(buffer, 0, buffer.length);
		} catch (RecordStoreFullException e) {
			// Each failure queues an alert, which the next screen change displays.
			showAlert(Messages.get(58));
			System.out.println("Saving failed");
			e.printStackTrace();			
		} catch (RecordStoreException e) {
			showAlert(Messages.get(58));
			System.out.println("Saving failed");
			e.printStackTrace();			
		} catch (IOException e) {
			showAlert(Messages.get(58));
			System.out.println("Saving failed");
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}		
	}

	private void loadGameState() {
		System.out.println("Loading gamestate");

		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		RecordStore rs = null;
		// Cleared first, so any failure leaves it null and the main menu shows no resume row.
		savedGameState = null;
		
		try {
			rs = RecordStore.openRecordStore("GAMESTATE", false);
			bais = new ByteArrayInputStream(rs.getRecord(1));
			baos = new ByteArrayOutputStream();
			// Copies record 1 byte by byte until read() returns -1.
			int b = bais.read();
			while (b >= 0) {				
				baos.write(b);
				b = bais.read();
			}
			savedGameState = baos.toByteArray();
		} catch (Exception e) {
			System.out.println("Loading failed");
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
				if (bais != null) {
					bais.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces GAMESTATE with the bytes the game view has written to gameStateOut. If no game has
	 * been started since the last save, the store is only deleted.
	 */
	public final void stop() {
		// Save the game state
		System.out.println("Saving gamestate");
		RecordStore rs = null;
		
		try {
			RecordStore.deleteRecordStore("GAMESTATE");			
		} catch (RecordStoreException e) {}		

		if (gameStateOut != null) {
			try {
				rs = RecordStore.openRecordStore("GAMESTATE", true);
	
				byte[] buffer = gameStateOut.toByteArray();
				rs.addRecord(buffer, 0, buffer.length);
			} catch (RecordStoreFullException e) {
				showAlert(Messages.get(58));
				System.out.println("Saving failed");
				e.printStackTrace();
			} catch (RecordStoreException e) {
				showAlert(Messages.get(58));
				System.out.println("Saving failed");
				e.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.closeRecordStore();
					}
					if (gameStateOut != null) {
						gameStateOut.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared so a later call does not write the same stream again.
				gameStateOut = null;
			} 
		}
	}

	/**
	 * Deleting GAMESTATE means a finished game cannot be resumed.
	 */
	public final Vector recordScores(Vector scoreList) {
		// Delete the saved game state
		try {
			System.out.println("Deleting gamestate");
			RecordStore.deleteRecordStore("GAMESTATE");			
		} catch (RecordStoreException e) {}		
		
		if (scoreList == null) {
			return null;
		}

		Enumeration e = scoreList.elements();
		while (e.hasMoreElements()) {
			PlayerScore2 ps = (PlayerScore2)e.nextElement();
			// getMode() is used as the leaderboard mode index (0..2).
			int mode = ps.getMode();
			int totalScore = ps.getTotalScore();
			int placeIndex;
			loop1:
			for (placeIndex=0; placeIndex<5; placeIndex++) {
				if (totalScore < scores[mode][placeIndex].total || scores[mode][placeIndex].total == 0) {
					break loop1;
				}
			}
			if (placeIndex < 5) {
				// Insert in leaderboard
				System.out.println("Position = "+placeIndex);
				// Shifts from the bottom up so that no slot is overwritten before it is copied;
				// the old slot 4 is dropped.
				for (int i=4; i>placeIndex; i--) {
					System.out.println("moving "+(i-1)+" to "+i);
					scores[mode][i].copyFrom(scores[mode][i-1]);
				}
				System.out.println("Setting name and total-score");
				scores[mode][placeIndex].name = ps.getPlayerName();
				scores[mode][placeIndex].total = totalScore;
				
				for (int i=0; i<5; i++) {
					System.out.println("  "+(i+1)+" = "+scores[mode][i].name);
				}
						
				// Save the hole scores and update the best strokes
				System.out.println("Setting hole score/strokes");
				for (int i=0; i<18; i++) {
					int holeDiff = ps.getHoleDiff(i+1);
					int strokes = ps.getHoleScore(i+1);
					// times stores the score relative to par (what getHoleDiff returns) and scores
					// stores the strokes, both for all 18 holes, whatever the mode.
					scores[mode][placeIndex].times[i] = holeDiff;
					scores[mode][placeIndex].scores[i] = strokes;

					// Check if strokes was best hole score
					if (strokes < bestStrokes[mode][i]) {
						bestStrokes[mode][i] = strokes;
					}
				}
				// Saved after each placed player, so the leaderboard is stored as soon as it
				// changes.
				saveSettings();
			}			
		}

		// Create a new vector with all the scores, and set the selected index
		// of each to point to its entry in the leaderboard
		Enumeration e2 = scoreList.elements();
		Vector resultList = new Vector();
		while(e2.hasMoreElements()) {
			PlayerScore2 ps = (PlayerScore2)e2.nextElement();
			int mode = ps.getMode();
			for (int i=0; i<5; i++) {	
				int totalScore = ps.getTotalScore();
				int score = scores[mode][i].total;
				// Marks the first slot with an equal total. If another entry has the same total,
				// that entry can be the one marked. Players who did not place are left unmarked
				// unless they tie a listed total.
				if (totalScore == score) {
					ps.setRank(i);
					break;
				}
			}
			resultList.addElement(ps);
		}
		return resultList;
	}

	private void showAlert(String msg) {
		// Shown by the next showScreen() or goBack(), then closes itself after 3000 ms.
		this.alert = new Alert(null, msg, null, AlertType.INFO);
		alert.setTimeout(3000);
	}
}
