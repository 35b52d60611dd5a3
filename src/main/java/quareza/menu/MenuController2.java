/*
 * Drives the golf game's menu screens on a MIDP Display and keeps player names, best-round tables,
 * per-hole best scores and an unfinished game in record stores. Each build method creates a fresh
 * screen with this object as its listener. commandAction routes a command by comparing
 * currentScreen with the screen fields, and showScreen and goBack use a stack for back navigation.
 * Choices gather in fields (course, mode, start hole, player count, names) until startGame packs
 * them into a Hashtable for the game view, handing it this object as menumanager. saveSettings and
 * loadSettings write and read the same field order; stop stores the game's output buffer, and
 * buildMainMenu reloads it to offer a continue item.
 */
package quareza.menu;

import quareza.common.Course;
import quareza.common.GolfTourMidlet;
import quareza.common.ScoreRecord;
import quareza.common.Strings;
import quareza.common.GameView;

import baselib.device.GameScreen;
import unnamed.Messages;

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

public class MenuController2 
implements CommandListener, MenuController    {
	
	private GolfTourMidlet midlet = null;
	private GameView gameView = null;
	private Display display = null;
	
	/**
	 * Holds the screens to return to: the constructor pushes the main menu, showScreen pushes the
	 * screen being left, goBack pops, and clearStack empties it when a game starts.
	 */
	private Stack screenStack = null;
	/**
	 * Each screen field is replaced by a new object whenever its build method runs, and
	 * commandAction matches by reference, so only the latest instance of each screen is routed.
	 */
	private List mainMenu = null;
	private List recordMenu = null;
	private Form holeDetailForm = null;
	private Form instructionsForm = null;
	private List gameModeList = null;
	private List statsModeList = null;
	private List playerCountList = null;
	private List holeList = null;
	private List courseList = null;
	private List statsCourseList = null;
	private Form nameReviewForm = null;
	private Form nameEditForm = null;
	/**
	 * Pending alert, shown once in front of the next screen and then dropped.
	 */
	private Alert alert = null;
	
	/**
	 * One-based course chosen on the new-game path; it picks the course sent to the game and the
	 * game mode list title.
	 */
	private int courseNumber = 1;
	/**
	 * One-based course whose tables currentCourse, currentScores and currentPar return; set on the
	 * statistics path and by recordScores.
	 */
	private int variant = 1;
	/**
	 * gameMode 0 is 18 holes, 1 is nine holes, 2 is the back nine from hole 10 and 3 is a single
	 * hole; the statistics path reuses it with only 0 to 2, as the row index of the record tables.
	 */
	private int startHole, gameMode, playerCount;
	
	private Displayable currentScreen;
	/**
	 * Main menu item restored as the selection whenever the menu is rebuilt.
	 */
	private int mainSelection = 0;
	
	/**
	 * Remembered list positions, used to preselect an entry when that list is built again.
	 */
	private int recordIndex = 0;
	private int modeIndex = 0;
	private int statsIndex = 0;
	private int playerCountIndex = 0;
	
	/**
	 * Always four entries, all written to the settings store, even when fewer players take part.
	 */
	private String[] playerNames = new String[4];
	
	/**
	 * Bytes of the GAMESTATE record, or null when there is none; when present the main menu gains
	 * a continue item at index 0 and every other item moves down one.
	 */
	private byte[] savedGame = null;
	/**
	 * Buffer handed to the game view as saveout; saveGameState writes its bytes to GAMESTATE, then
	 * closes and clears it.
	 */
	private ByteArrayOutputStream saveBuffer = null;
	
	public MenuController2(GolfTourMidlet midlet)   {
		
		super();
		this.screenStack = new Stack();
		this.midlet = midlet;
		this.display = Display.getDisplay(midlet);
		
		// initData must run first, because loadSettings reads into the tables it creates; the game
		// view is made after the settings are in place.
		initData();
		loadSettings();
		gameView = new GameView(this);
		
		mainSelection = 0;
		
		// The main menu waits on the stack while the game view is shown; the first goBack call
		// pops it.
		screenStack.push(buildMainMenu()); 
		display.setCurrent(gameView);
		
		// The game view runs on its own thread while the menus run on the display's event thread.
		new Thread(gameView).start();
	}
	
	/**
	 * Pops until Stack.pop throws EmptyStackException, which marks the stack as empty.
	 */
	private void clearStack()   {
		try {
			while(true) screenStack.pop();
		}
		catch (EmptyStackException e) { }
	}
	
	private void showScreen(Displayable screen, boolean push)   {
		if (push)   {
			// Pushes the screen being left, so a BACK command, handled by goBack, returns to it.
			screenStack.push(display.getCurrent());
		}
		
		currentScreen = screen;
		
		// With an alert pending, the alert is shown first and the new screen follows when it times
		// out; clearing the field keeps it from showing twice.
		if (alert != null)  {
			display.setCurrent(alert, currentScreen);
			alert = null;
		}
		else    {
			display.setCurrent(screen);
		}
	}
	
	public void goBack()	{
		
		Displayable d = null;
		
		try {
			d = (Displayable)screenStack.pop();

			// A null entry, or one titled with text 50 (the main menu title set in buildMainMenu),
			// is swapped for a freshly built main menu so the continue item matches the current
			// GAMESTATE record.
			if (d == null || d.getTitle().equals(Messages.getText(50))) d = buildMainMenu();	
		}
		catch (EmptyStackException e)   {
			// Nothing left to go back to, so the main menu is shown with its first item selected.
			mainSelection = 0;
			d = buildMainMenu();
		}
		
		currentScreen = d;
		
		if (alert != null)  {
			display.setCurrent(alert, currentScreen);
			alert = null;
		}
		else    {
			display.setCurrent(d);
		}
	}
	
	private Displayable startGame(boolean newGame)    { //game details, counts, etc
		
		// The game view is made current before the Display draws anything, then the screen is
		// cleared and flushed.
		display.setCurrent(gameView);
			
		GameScreen.resetClip();
		GameScreen.clearScreen(0);
		GameScreen.flushGraphics();
		
		// Options passed to gameView.setResources; all values are strings except savein, saveout and
		// menumanager.
		Hashtable props = new Hashtable();
		//gamemode
		switch (gameMode)   {
			case 0 :
				props.put("gamemode","18");
					
				break;
				
			// Modes 1 and 2 both send "9"; the game view tells them apart by starthole, 1 or 10,
			// set in onGameModeSelected.
			case 1 : 
			case 2 :
				props.put("gamemode","9");
				
				break;
				
			case 3 :
				props.put("gamemode","single");
				break;
		}
		
		//course
		props.put("coursenum", "" + courseNumber);
		
		//start hole
		props.put("starthole", "" + startHole);
		
		//sound/vibrate/lights
		props.put("sound","true");
		props.put("vibrate", "true");
		props.put("lights", "true");
		
		//player names etc
		props.put("numplayers","" + playerCount);
		// Single-hole play sends one empty name, and onStartHoleSelected has set the player count
		// to 1.
		if (gameMode == 3)    { //single player
			props.put("playername1", "");
		}
		else    {
			for (int j=0;j<4;j++)  {
				
				// An empty name is replaced by text 6 with the player number and stored back, so
				// the saveSettings call below persists the default.
				if (playerNames[j].length() == 0)   {
					playerNames[j] = Messages.formatText(6, new String[]{"" + (j+1)});
				}
					
				props.put("playername" + (j+1), playerNames[j]);
			}
		}
		
		if (newGame) props.put("resumed","false");
		else    {
			// Resuming passes the bytes that buildMainMenu loaded from GAMESTATE.
			props.put("resumed","true");
			props.put("savein", new ByteArrayInputStream(savedGame));
		}
		
		// Settings are saved before the game so the names just entered survive even if the round
		// never ends.
		saveSettings();
		
		// A new buffer for each game; stop later copies whatever the game wrote here into
		// GAMESTATE.
		saveBuffer = new ByteArrayOutputStream();
		props.put("saveout", saveBuffer);
		props.put("menumanager", this);
		
		gameView.setResources(props);
		
		// Emptied so that goBack, finding no stale menus, builds the main menu after the round.
		clearStack();
		return gameView;
	}
	
	public void commandAction(Command c, Displayable d) {
		
		d.getTitle();
		
		// Dispatch goes by which screen is current. The choice on playerCountList sets the player
		// count, the one on courseList sets the course number, and the one on statsCourseList
		// sets variant.
		int type = c.getCommandType();
		
		// BACK is handled the same on every screen, and EXIT is only added to the main menu; any
		// other command goes to the handler for the current screen.
		if (type == Command.BACK)   {
			// Names are read back from the edit form's text fields before leaving it. goBack then
			// pops the review form, which saveNames has just refreshed.
			if (currentScreen == nameEditForm)
				saveNames();
			
			goBack();
		}
		else
			if (type == Command.EXIT)
				midlet.exitApp();
			else
				if (currentScreen ==  mainMenu)
					onMainMenuSelected(c, d);       
				else if (currentScreen == gameModeList)	
					onGameModeSelected(c,d);
				else
					if (currentScreen == statsModeList)	
						onStatsModeSelected(c,d);
					else
						if (currentScreen ==  recordMenu)	
							onRoundSelected(c,d);
						else if (currentScreen ==  holeList)	
							onStartHoleSelected(c,d);
						else if (currentScreen == playerCountList)	
							onPlayerCountSelected(c,d);
						else
							if (currentScreen == nameReviewForm)
								onNameReviewCommand(c,d);
							else
								if (currentScreen == courseList)
									onCourseNumberSelected(c,d);
								else
									if (currentScreen == statsCourseList)
										onStatsCourseSelected(c,d);
	}
	
	private void onMainMenuSelected(Command c, Displayable d)   {
		
		Displayable disp = null;
		// With a saved game the items are continue, new game, holes and scores, instructions;
		// choosing index 2 gives sel 1 after the decrement, which opens the statistics path.
		// Without a saved game, index 2 is instructions.
		mainSelection = ((List)d).getSelectedIndex();
		
		int sel = mainSelection;
		
		if (savedGame != null)  {
			if (mainSelection == 0)	{
				
				disp = startGame(false);
				// Not pushed: the game view replaces the menus, and startGame has already emptied
				// the stack.
				showScreen(disp,false);
				
				return;
			}
			
			sel--;
		}
		
		switch (sel)    {
		
		case 0: //new game
			
			modeIndex = 0;
			disp = buildCourseList();
			
			break;    
			
		case 1: //holes and scores
			statsIndex = 0;
			disp = buildStatsCourseList();
			
			break;   
			
		case 2: //instructions
			
			disp = buildInstructionsForm();
			break;    
		}
		
		showScreen(disp, true);
	}
	
	
	private void onGameModeSelected(Command c, Displayable d)   {
		Displayable d1 = null;
		// Stored so the list reopens on the same mode if the player backs out to it.
		modeIndex = ((List)d).getSelectedIndex();
		
		gameMode = modeIndex;
		startHole = 1;
		// A new mode choice restarts the player count list at one player.
		playerCountIndex = 0;
		
		switch (gameMode)   {
		case 0 :   //18 holes
			startHole = 1;
			d1 = buildPlayerCountList();
			break;

		case 1 :   //9 holes
			startHole = 1;
			d1 = buildPlayerCountList();
			break;

		case 2 :   //back 9, starting at hole 10
			startHole = 10;
			d1 = buildPlayerCountList();
			break;

		case 3 :    //Single Hole Play
			// Single-hole play skips the player count and name screens; onStartHoleSelected starts
			// the game directly.
			d1 = buildHoleList();
			break;
			
		}

		showScreen(d1, true);
	}
	
	private void onStatsModeSelected(Command c, Displayable d)   {
		statsIndex = ((List)d).getSelectedIndex();
		
		// The chosen row 0 to 2 picks the record table row that buildRecordMenu and
		// buildHoleDetail read.
		gameMode = statsIndex;
		startHole = 1;
		recordIndex = 0;
		
		d = buildRecordMenu();     
		
		showScreen(d, true);
	}
	
	private void onRoundSelected(Command c, Displayable d)	{
		
		recordIndex = ((List)d).getSelectedIndex();
		
		//display details of hole for given round
		int score = currentCourse()[gameMode][recordIndex].score;
		
		d = buildHoleDetail(recordIndex, score > 0);
		showScreen(d,true);
	}
	
	
	private void onStartHoleSelected(Command c, Displayable d)	{	
		// List index 0 to 17 becomes hole 1 to 18.
		startHole = ((List)d).getSelectedIndex() + 1;
		playerCount = 1;
		
		d = startGame(true);
		
		showScreen(d, false);				
	}
	
	
	private void onPlayerCountSelected(Command c, Displayable d)	{
		
		Displayable disp = null;
		playerCountIndex = ((List)d).getSelectedIndex();
		
		// List index 0 to 3 becomes one to four players.
		playerCount = playerCountIndex + 1;
		
		disp = buildNameReview();
		showScreen(disp, true);
	}
	
	private void onCourseNumberSelected(Command c, Displayable d) {
		
		Displayable disp = null;
		// Index 0 or 1 becomes course 1 or 2, which also picks the title in buildGameModeList.
		courseNumber = courseList.getSelectedIndex() + 1;
		
		disp = buildGameModeList();
		showScreen(disp, true);
	}
	
	private void onStatsCourseSelected(Command c, Displayable d)   {	
		
		Displayable disp = null;
		// From here the statistics screens read the tables of this course through the current
		// accessors.
		variant = statsCourseList.getSelectedIndex() + 1;
		
		disp = buildStatsModeList();
		showScreen(disp, true);
	}
	
	private void onNameReviewCommand(Command c, Displayable d) {
		// SCREEN opens the name editor and OK starts a new game; BACK never gets here, since
		// commandAction handles it first.
		switch (c.getCommandType()) {
		
			case Command.SCREEN :
				Displayable disp = buildNameEdit();
				showScreen(disp, true);
				break;
				
			case Command.OK :
				disp = startGame(true);
				showScreen(disp, false);
				break;
		}
	}
	
	private void saveNames()    {
		// Only the first playerCount fields exist, because buildNameEdit adds one per player; the
		// remaining names keep their old values.
		playerNames[0] = ((TextField)nameEditForm.get(0)).getString();
		
		if (playerCount >= 2)
			playerNames[1] = ((TextField)nameEditForm.get(1)).getString();
		
		if (playerCount >= 3)
			playerNames[2] = ((TextField)nameEditForm.get(2)).getString();
		
		if (playerCount >= 4)
			playerNames[3] = ((TextField)nameEditForm.get(3)).getString();
		
		// The review form is refilled in place, so the same object, which goBack pops next, shows
		// the edited names.
		nameReviewForm.deleteAll();
		
		for (int j=1;j<=playerCount;j++)  {
			String caption = Messages.formatText(7, new String[]{"" + j});
			String name = playerNames[j-1];
			nameReviewForm.insert(j-1, new StringItem(caption,name));
		}
	}
	
	private Displayable buildMainMenu()   {
		mainMenu = new List(Messages.getText(50), List.IMPLICIT);
		mainMenu.setFitPolicy(Choice.TEXT_WRAP_ON);
		
		mainMenu.deleteAll();
		
		/* Show "continue game" option if a game is in progress */
		
		loadGameState();
		
		if (savedGame != null)
			mainMenu.append(Messages.getText(61), null);
		
		mainMenu.append(Messages.getText(69), null);
		mainMenu.append(Messages.getText(66), null);
		mainMenu.append(Messages.getText(67), null);   
		
		mainMenu.addCommand(new Command(Messages.getText(64),Command.EXIT,2));  
		
		mainMenu.setCommandListener(this);
		
		mainMenu.setSelectedIndex(mainSelection, true);
		
		return mainMenu;
	}
	
	private Displayable buildInstructionsForm() {
		instructionsForm = new Form(Messages.getText(68));
		
		instructionsForm.deleteAll();
		instructionsForm.append(Messages.formatText(0, new String[]{"4","6","5","5","2","8",
		"7"}));
		
		instructionsForm.addCommand(new Command(Messages.getText(60), Command.BACK, 2));
		instructionsForm.setCommandListener(this);
		
		return instructionsForm;
	}
	
	private Displayable buildHoleList()   {
		// Eighteen entries, one per hole; index plus one is the start hole.
		holeList = new List(Messages.getText(8), List.IMPLICIT);
		holeList.setFitPolicy(Choice.TEXT_WRAP_ON);
		
		holeList.deleteAll();
		for (int j=0;j<18;j++)  {
			holeList.insert(j, Messages.formatText(11, new String[]{"" + (j+1)}), null);
		}
		
		// onGameModeSelected sets startHole to 1 just before this, so the first hole is
		// preselected.
		holeList.setSelectedIndex(startHole-1, true);
		
		holeList.addCommand(new Command(Messages.getText(60),Command.BACK,2));  
		
		holeList.setCommandListener(this);
		return holeList;  
	}
	
	private Displayable buildGameModeList()   {
		
		String[] courses = {Strings.getString(1),Strings.getString(2)};
		
		// Title is string 1 or 2 by course number; the four entries below are in gameMode order,
		// so the selected index is the mode.
		gameModeList = new List(courses[courseNumber-1], List.IMPLICIT);
		gameModeList.setFitPolicy(Choice.TEXT_WRAP_ON);
		
		gameModeList.deleteAll();
		gameModeList.insert(0,Messages.getText(57), null);
		gameModeList.insert(1,Messages.getText(56), null);
		gameModeList.insert(2,Messages.getText(55), null);
		gameModeList.insert(3,Messages.getText(59), null);
		
		gameModeList.addCommand(new Command(Messages.getText(60),Command.BACK,2));
		
		gameModeList.setCommandListener(this);
		gameModeList.setSelectedIndex(modeIndex, true);
		
		return gameModeList;
	}
	
	private Displayable buildCourseList() {
		courseList = new List(Strings.getString(58), List.IMPLICIT);
		courseList.setFitPolicy(Choice.TEXT_WRAP_ON);
		
		courseList.deleteAll();
		
		String[] courses = {Strings.getString(3),Strings.getString(4)};
		
		for (int j=0;j<courses.length;j++)  {
			courseList.insert(j,courses[j], null);
		}
		
		courseList.addCommand(new Command(Messages.getText(60),Command.BACK,2));		
		courseList.setCommandListener(this);
		// Always opens on the first course, unlike the other lists that remember the last choice.
		courseList.setSelectedIndex(0, true);
		
		return courseList;
	}
	
	private Displayable buildStatsCourseList()   {
		statsCourseList = new List(Strings.getString(9), List.IMPLICIT);
		statsCourseList.setFitPolicy(Choice.TEXT_WRAP_ON);
		
		statsCourseList.deleteAll();
		
		String[] courses = {Strings.getString(3),Strings.getString(4)};
		
		// Index 0 or 1 becomes variant 1 or 2 in onStatsCourseSelected; this list sets no
		// preselection.
		for (int j=0;j<courses.length;j++)
			statsCourseList.insert(j,courses[j], null);
		
		statsCourseList.addCommand(new Command(Messages.getText(60),Command.BACK,2));
		
		statsCourseList.setCommandListener(this);
		return statsCourseList;
	}
	
	private Displayable buildStatsModeList()    {
		
		String[] courses = {Strings.getString(1),Strings.getString(2)};
		
		statsModeList = new List(courses[variant-1],List.IMPLICIT);
		statsModeList.setFitPolicy(Choice.TEXT_WRAP_ON);
		
		statsModeList.deleteAll();
		// Only the three modes that have record tables; single-hole play has none.
		statsModeList.insert(0,Messages.getText(57), null);
		statsModeList.insert(1,Messages.getText(56), null);
		statsModeList.insert(2,Messages.getText(55), null);
		
		statsModeList.addCommand(new Command(Messages.getText(60),Command.BACK,2));
		
		statsModeList.setCommandListener(this);
		statsModeList.setSelectedIndex(statsIndex, true);
		
		return statsModeList;
	}
	
	private Displayable buildRecordMenu() {
		
		recordMenu = new List("",List.IMPLICIT);
		recordMenu.setFitPolicy(Choice.TEXT_WRAP_ON);
		
		recordMenu.deleteAll();
		
		// gameMode is 0 to 2 here, set from the statistics mode list.
		switch (gameMode)   {
		case 0 :
			recordMenu.setTitle(Messages.getText(57));
			break;
			
		case 1 :
			recordMenu.setTitle(Messages.getText(56));
			break;
			
		case 2 :
			recordMenu.setTitle(Messages.getText(55));
			break;
		}
		recordMenu.setFitPolicy(Choice.TEXT_WRAP_ON);
		
		//list max 5 records ascending sort
		int pos = 1;
		// Starting from the first slot's score makes the first row rank 1.
		int lastScore = currentCourse()[gameMode][0].score;
		
		// Tied scores share a rank and the next different score takes its row number: scores 70,
		// 70, 72, 0, 0 give ranks 1, 1, 3, then rows 4 and 5 shown as dashes.
		for (int j=0;j<5;j++)   {
			
			if (currentCourse()[gameMode][j].score > 0) {
				
				if (lastScore != currentCourse()[gameMode][j].score)    {
					pos = j+1;
					lastScore = currentCourse()[gameMode][j].score;
				}
				recordMenu.insert(j,Messages.formatText(10, new String[]{"" + pos, currentCourse()[gameMode][j].name,
					"" + currentCourse()[gameMode][j].score}),null);
			}
			else    {
				recordMenu.insert(j,Messages.formatText(10, new String[]{""+(j+1),"---","---"}),null);
			}
		}
		
		recordMenu.addCommand(new Command(Messages.getText(60),Command.BACK,2));
		
		recordMenu.setCommandListener(this);
		recordMenu.setSelectedIndex(recordIndex, true);
		
		return recordMenu;
	}
	
	private Displayable buildHoleDetail(int entryNumber, boolean noBlank )   {
		
		String title = noBlank ? currentCourse()[gameMode][entryNumber].name : "---";
		holeDetailForm = new Form(title);
		
		holeDetailForm.deleteAll();
		
		// These locals hide the field of the same name; mode 0 shows holes 1 to 18, mode 1 holes 1
		// to 9, mode 2 holes 10 to 18.
		int startHole = 1;
		int endHole = 18;
		
		Font semiBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		if (gameMode == 2) startHole = 10;
		if (gameMode == 1) endHole = 9;
		
		for (int j=startHole;j<=endHole;j++)  {
			
			if (noBlank)    {
				
				// Arrays run from 0 while holes run from 1, so hole 10 reads index 9.
				int hscore = currentCourse()[gameMode][entryNumber].scoreValues[j - 1];
				// vs comes from relativeScores, filled from ScoreRecord.getRelativeScore: strokes minus par.
				int vs = currentCourse()[gameMode][entryNumber].relativeScores[j - 1];
				
				//text id describing the hole result relative to par
				int iconId = 12;
				
				// One stroke is checked before the par difference, so its text wins over the
				// relative result.
				if (hscore == 1)
					iconId = 20;
				else	{
					
					switch (vs)  {   
					case -3:
						iconId = 18;
						break;
						
					case -2:
						iconId = 19;
						break;
						
					case -1:
						iconId = 13;
						break;
						
					case 1:
						iconId = 14;
						break;
						
					case 2:
						iconId = 17;
						break;
						
					case 0:
						iconId = 21;
						break;
						
					case 3:    
						iconId = 23;
						break;
						
					case 4:    
						iconId = 22;
						break;
					}
				}

				String scoreStr, parStr;
				StringItem item;
				
				// Each hole adds three items in turn: the bold hole and score line, the result
				// text, then the par and the best score on record for that hole.
				scoreStr = Messages.formatText(15, new String[]{"" + j,"" + currentCourse()[gameMode][entryNumber].scoreValues[j-1]});
				
				item = new StringItem("",scoreStr + "\n");
				item.setFont(semiBold);
				
				holeDetailForm.insert(holeDetailForm.size(),item);
				
				item = new StringItem("",Messages.getText(iconId) + "\n");
				
				holeDetailForm.insert(holeDetailForm.size(),item);
				
				parStr = Messages.formatText(16, new String[]{"" + currentPar()[j-1],"" + currentScores()[gameMode][j - 1]});
				item = new StringItem("", parStr + "\n");
				
				holeDetailForm.insert(holeDetailForm.size(),item);
			}
			else    {
				String scoreStr;
				// Empty slot: the same three lines with dashes in place of the round's values,
				// keeping only the par.
				scoreStr = Messages.formatText(15, new String[]{"" + j,"---"});
				StringItem item = new StringItem("",scoreStr + "\n");
				item.setFont(semiBold);
				
				holeDetailForm.insert(holeDetailForm.size(), item);
				
				item = new StringItem("","---\n");
				holeDetailForm.insert(holeDetailForm.size(),item);
				
				scoreStr = Messages.formatText(16, new String[]{"" + currentPar()[j - 1],"---"});
				
				item = new StringItem("", scoreStr + "\n");
				holeDetailForm.insert(holeDetailForm.size(),item);
			}
		}
		
		holeDetailForm.addCommand(new Command(Messages.getText(60),Command.BACK,2));
		
		holeDetailForm.setCommandListener(this);
		return holeDetailForm;
	}
	
	private Displayable buildPlayerCountList() {
		playerCountList = new List("",List.IMPLICIT);
		playerCountList.setFitPolicy(Choice.TEXT_WRAP_ON);
		
		playerCountList.deleteAll();
		
		// Only modes 0 to 2 get here, since single-hole play goes to the hole list instead.
		switch (gameMode)   {
		case 0 :
			playerCountList.setTitle(Messages.getText(57));
			break;
			
		case 1 :
			playerCountList.setTitle(Messages.getText(56));
			break;
			
		case 2 :
			playerCountList.setTitle(Messages.getText(55));
			break;
		}
		
		// Four entries in order, so index plus one is the player count.
		playerCountList.insert(0, Messages.getText(51), null);
		playerCountList.insert(1, Messages.getText(52), null);
		playerCountList.insert(2, Messages.getText(53), null);
		playerCountList.insert(3, Messages.getText(54), null);
		
		playerCountList.addCommand(new Command(Messages.getText(60),Command.BACK,2));
		
		playerCountList.setCommandListener(this);
		playerCountList.setSelectedIndex(playerCountIndex, true);
		
		return playerCountList;    
	}
	
	private Displayable buildNameReview() {
		
		nameReviewForm = new Form(Messages.getText(58));
		nameReviewForm.deleteAll();
		
		for (int j=1;j<=playerCount;j++)  {
			String caption = Messages.formatText(7, new String[]{"" + j});
			// Cut to 13 characters, the same limit as the text fields in buildNameEdit; a longer
			// initial text would make the MIDP TextField constructor throw
			// IllegalArgumentException.
			String name = playerNames[j-1].substring(0,Math.min(13,playerNames[j-1].length()));
			nameReviewForm.insert(j-1, new StringItem(caption,name));
		}
		
		// OK starts the game and SCREEN opens the editor, as routed by onNameReviewCommand.
		nameReviewForm.addCommand(new Command(Messages.getText(71),Command.OK,1));
		nameReviewForm.addCommand(new Command(Messages.getText(60),Command.BACK,2));
		nameReviewForm.addCommand(new Command(Messages.getText(62),Command.SCREEN,3));
		nameReviewForm.setCommandListener(this);
		
		return nameReviewForm;
	}
	
	private Displayable buildNameEdit()   {
		
		nameEditForm = new Form(Messages.getText(5));
		nameEditForm.deleteAll();
		
		for (int j=1;j<=playerCount;j++)  {
			String caption = Messages.formatText(7, new String[]{"" + j});
			String name = playerNames[j-1].substring(0,Math.min(13, playerNames[j-1].length()));
			
			nameEditForm.insert(j-1, new TextField(caption,name,13,TextField.ANY));
		}
		
		// The only command is BACK, on which commandAction calls saveNames before goBack.
		nameEditForm.addCommand(new Command(Messages.getText(60), Command.BACK, 1));			
		nameEditForm.setCommandListener(this);
		
		return nameEditForm;
	}
	
	private void loadSettings()	{
		System.out.println("Loading settings");
		RecordStore rs = null;
		DataInputStream stream = null;
		
		boolean toDefault = false;
		
		try  {	
			// Opening without create throws a RecordStoreException subclass when the store does
			// not exist, which leads to the defaults below.
			rs = RecordStore.openRecordStore("SETTINGS",false);
			stream = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));

			// Record 1 holds four UTF names, then 15 records for course 1 (3 modes times 5 slots),
			// 15 for course 2, then 3 times 18 ints of hole best scores per course, in the order
			// saveSettings writes.
			int j, k;
			for (j = 0;j < 4;j++)
				playerNames[j] = stream.readUTF();	
				
			for (j=0;j<3;j++)
				for (k=0;k<5;k++)  {
					getCourse(1)[j][k].readFrom(stream);
				}
				
			for (j=0;j<3;j++)
				for (k=0;k<5;k++)  {
					getCourse(2)[j][k].readFrom(stream);
				}
				
			for (j=0;j<3;j++)
				for (k=0;k<18;k++)	
					getScores(1)[j][k] = stream.readInt();
				
			for (j=0;j<3;j++)
				for (k=0;k<18;k++)	
					getScores(2)[j][k] = stream.readInt();
				
		}
		catch (RecordStoreException e)  {
			System.out.println("Loading failed");
			e.printStackTrace();
			
			toDefault = true;
		}
		catch (IOException e)  {
			e.printStackTrace();
			
			toDefault = true;
		}
		finally	{
			try  {
				if (rs != null) rs.closeRecordStore();
				if (stream != null) stream.close();
			}
			catch (Exception e)    {
				e.printStackTrace();
			}

			rs = null;
			stream = null;
		}
		// After any failure, even midway through the read, the names and all tables are reset,
		// overwriting anything already read.
		if (toDefault) {
			playerNames[0] = Messages.formatText(6, new String[]{"1"});	
			playerNames[1] = Messages.formatText(6, new String[]{"2"});	
			playerNames[2] = Messages.formatText(6, new String[]{"3"});	
			playerNames[3] = Messages.formatText(6, new String[]{"4"});	
				
			for (int j=0;j<3;j++)	{
				for (int k=0;k<5;k++)  {
					getCourse(1)[j][k].reset("" + k);
					getCourse(2)[j][k].reset("" + k);
				}
					
				for (int k=0;k<18;k++)  {
					// MAX_VALUE means no best score yet, so the first finished score for a hole
					// always replaces it in recordScores.
					getScores(1)[j][k]=Integer.MAX_VALUE;
					getScores(2)[j][k]=Integer.MAX_VALUE;
				}
			}
		}
	}
	
	private void saveSettings()	{
		System.out.println("Saving settings");
		RecordStore rs = null;
		ByteArrayOutputStream stream = null;
		DataOutputStream outStream = null;
		
		try {
			// The store is deleted and rebuilt so the single snapshot is record 1 of a new store,
			// the ID loadSettings reads; the delete fails harmlessly when no store exists.
			RecordStore.deleteRecordStore("SETTINGS");
		}
		catch (RecordStoreException e)   {   }

		try   {
			stream = new ByteArrayOutputStream();
			outStream = new DataOutputStream(stream);
			
			for (int j=0;j<4;j++)
				outStream.writeUTF(playerNames[j]);
			
			for (int j=0;j<3;j++)
				for (int k=0;k<5;k++)  {
					getCourse(1)[j][k].writeTo(outStream);
				}
					
			for (int j=0;j<3;j++)
				for (int k=0;k<5;k++)  {
					getCourse(2)[j][k].writeTo(outStream);
				}
					
			for (int j=0;j<3;j++)
				for (int k=0;k<18;k++)	
					outStream.writeInt(getScores(1)[j][k]);
				
			for (int j=0;j<3;j++)
				for (int k=0;k<18;k++)	
					outStream.writeInt(getScores(2)[j][k]);
				
			// Serialized in full before the store is opened, so a write error leaves no partial
			// record.
			byte[] bytes = stream.toByteArray();
				
			rs = RecordStore.openRecordStore("SETTINGS", true);
			rs.addRecord(bytes, 0, bytes.length);
		}
		catch (RecordStoreFullException e)   {
			// The alert is only queued; it appears before the next screen shown by showScreen or
			// goBack.
			showAlert(Messages.getText(63));
			
			System.out.println("Saving failed");
			e.printStackTrace();
		}
		catch (RecordStoreException e)  {
			showAlert(Messages.getText(63));

			System.out.println("Saving failed");
			e.printStackTrace();
		}
		catch (IOException e)   {
			showAlert(Messages.getText(63));
			
			System.out.println("Saving failed");
			e.printStackTrace();
		}
		finally {
			if (rs != null)  {
				try   {
					rs.closeRecordStore();
				}
				catch (RecordStoreException e)    {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void loadGameState()	{
		System.out.println("Loading gamestate");
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		RecordStore rs = null;
		
		// Cleared first so a missing or unreadable store leaves no continue option.
		savedGame = null;
		
		try   {
			rs = RecordStore.openRecordStore("GAMESTATE", false);
			bais = new ByteArrayInputStream(rs.getRecord(1));
			baos = new ByteArrayOutputStream();
			
			// Copies byte by byte until read returns -1 at the end of the record.
			for (int i = bais.read(); i >= 0; i = bais.read()) {
				baos.write(i);
			}
			
			savedGame = baos.toByteArray();
		}				
			
		catch (Exception e)  {
			System.out.println("Loading failed");
			
		}
		finally 	{
			
			try  {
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
			
			rs = null;
			bais = null;
			baos = null;
		}
	}
	
	private void saveGameState()    {
		
		System.out.println("Saving gamestate");
		RecordStore rs = null;
		
		try {
			// Deleted before the null check, so a call with no buffer still removes the old saved
			// game.
			RecordStore.deleteRecordStore("GAMESTATE");
		}
		catch (RecordStoreException e)   { }
		
		if (saveBuffer == null) return;
		
		try   {		
				
			// The new store's first record gets ID 1, the record loadGameState reads.
			rs = RecordStore.openRecordStore("GAMESTATE",true);
				
			byte[] buffer = saveBuffer.toByteArray();
			rs.addRecord(buffer, 0, buffer.length);
		}
		catch (RecordStoreFullException e)   {
			showAlert(Messages.getText(63));
			
			
			System.out.println("Saving failed");
			e.printStackTrace();
		}
		
		catch (RecordStoreException e)   {
			showAlert(Messages.getText(63));
			
			
			System.out.println("Saving failed");
			e.printStackTrace();
		}
		finally  {
			try  {
			
				if (rs  != null) 	rs.closeRecordStore();
				if (saveBuffer  != null) saveBuffer.close();
			}
			catch (Exception e)    {
				e.printStackTrace();
			}
			
			rs = null;
			// Cleared so a later call without a new game deletes the store and writes nothing.
			saveBuffer = null;
		}
	}
	
	public void stop()	{
		saveGameState();
	}
	
	/**
	 * Takes one ScoreRecord per player of a finished round, enters each into the top five for its
	 * course and mode and into the per-hole bests, then gives every record its rank.
	 */
	public Vector recordScores(Vector scores)	{
		
		try   {
			System.out.println("Deleting gamestate");
			// The round is over, so the saved game is dropped and the main menu loses its continue
			// item.
			RecordStore.deleteRecordStore("GAMESTATE");
		} catch (RecordStoreException e)  {  }
		
		if (scores == null) return null;
		
		Enumeration e = scores.elements();
		ScoreRecord record;
		
		while (e.hasMoreElements()) {
			int gameMode, totalScore;
			
			record = (ScoreRecord)e.nextElement();
			
			gameMode = record.getMode();
			totalScore = record.getTotal();
			
			// Points the current accessors at this record's course; the field keeps the value
			// afterwards.
			variant = record.getCourseNum();
			
			for (int position=0;position<5;position++)   {
				int otherScore = currentCourse()[gameMode][position].score;
				
				// The strict comparison puts an equal total below the existing one. For example,
				// slots 68, 70, 75, 0, 0 and a total of 72 stop at position 2 and become 68, 70,
				// 72, 75, 0.
				if (totalScore < otherScore || otherScore == 0)  {
					
					System.out.println("Position = " + position);
					
					// Moves lower entries down one slot from the bottom up, so the fifth entry is
					// dropped and none is overwritten before it is copied.
					for (int j=4;j>position;j--)  {
						System.out.println("moving " + (j-1) + " to " + j);
						currentCourse()[gameMode][j].copyFrom(currentCourse()[gameMode][j-1]);
					}
					
					System.out.println("Setting name and total-score");
					currentCourse()[gameMode][position].name = record.getName();
					currentCourse()[gameMode][position].score = totalScore;
					
					for (int j=0;j<5;j++)
						System.out.println("  " + (j+1) + " = " + currentCourse()[gameMode][j].name);
					
					for (int j=0;j<18;j++)   {
						int relativeScore = record.getRelativeScore(j+1);
						int score = record.getScore(j+1);
						currentCourse()[gameMode][position].relativeScores[j] = relativeScore;
						currentCourse()[gameMode][position].scoreValues[j] = score;
						
						// A stroke count below the stored best replaces it; the MAX_VALUE default
						// always gives way to the first count.
						if (score < currentScores()[gameMode][j]) currentScores()[gameMode][j] = score;
					}
					
					// Saved for each record that enters a table, and the break stops at its first
					// fitting slot.
					saveSettings();
					break;
				}
			}
		}
		
		//set ranks
		
		e = scores.elements();
		Vector items = new Vector();
		while (e.hasMoreElements()) {
			
			record = (ScoreRecord)e.nextElement();
			int gameMode = record.getMode();
			
			// Ranks use the tables of the current variant, which the first pass left at the last
			// record's course; a record takes the first slot with the same total, so tied players
			// share the lowest index.
			for (int i=0;i<5;i++)	{   
				
				String name = currentCourse()[gameMode][i].name;
				int score = currentCourse()[gameMode][i].score;
				
				if (record.getTotal() == score) {
					
					/* Position starts from 0 */
					record.setPosition(i);
					break;
				}
			}
			
			items.addElement(record);
		}
		
		return items;    
	}
	
	public void showAlert(String text)   {
		// Kept until the next showScreen or goBack, which shows it once and then clears it.
		alert = new Alert(null,text,null,AlertType.INFO);
		// Timeout in milliseconds.
		alert.setTimeout(3000);
	}
	
	/**
	 * Two entries, for courses 1 and 2, each a 3 by 5 ProgressRecord table indexed by mode and
	 * slot.
	 */
	private Vector courseTables;
	/**
	 * Two 3 by 18 int tables of best strokes per mode and hole, one per course.
	 */
	private Vector scoreTables;
	/**
	 * Two 18-entry par arrays, one per course, filled once from Course in initData.
	 */
	private Vector parTables;
	
	public ProgressRecord[][] getCourse(int number)    {
		// Course numbers are one-based, so course 1 is element 0.
		return (ProgressRecord[][])(courseTables.elementAt(number - 1));
	}
	
	public ProgressRecord[][] currentCourse()    {
		return getCourse(variant);
	}
	
	/**
	 * Builds the record, best-score and par tables for both courses; the constructor runs it
	 * before loadSettings fills them.
	 */
	private void initData() {
		ProgressRecord[][] table;
		int j,k;
		
		courseTables = new Vector();
		
		table = new ProgressRecord[3][5];
		
		for (j=0;j<3;j++)
			for (k=0;k<5;k++)
				table[j][k] = new ProgressRecord();
			
		courseTables.addElement(table);
		
		table = new ProgressRecord[3][5];
		
		for (j=0;j<3;j++)
			for (k=0;k<5;k++)
				table[j][k] = new ProgressRecord();
			
		courseTables.addElement(table);
		
		scoreTables = new Vector();
		scoreTables.addElement(new int[3][18]);
		scoreTables.addElement(new int[3][18]);
		
		parTables = new Vector();
		int [] pars;
		
		pars = new int[18];
		Course c = new Course(1);
		
		for (j=0;j<18;j++)
			pars[j] = c.getPar(j+1);
		
		parTables.addElement(pars);
		
		pars = new int[18];
		c = new Course(2);
		
		for (j=0;j<18;j++)
			pars[j] = c.getPar(j+1);
		
		parTables.addElement(pars);
	}
	
	private int[][] getScores(int number)    {
		return (int[][])(scoreTables.elementAt(number - 1));
	}
	
	private int[][] currentScores()    {
		return getScores(variant);
	}
	
	private int[] getPar(int number)	{
		return (int[])(parTables.elementAt(number - 1));
	}
	
	private int[] currentPar()    {
		return getPar(variant);
	}
}
