/*
 * Holds the state of one round of play: the course, the current hole, the game and scoring modes
 * and one PlayerCard per player. The constructor fills it either from launch parameters or, for a
 * resumed game, from saved bytes that load() reads in the same order that save() writes them.
 * During play, callers advance holes and check allHoleComplete(). Once finish() has been called
 * and the first player has played enough holes, update(true) hands one score snapshot per player
 * to the menu. The returned records then back getFinalRank(), while getSortedPlayers() ranks the
 * cards by total strokes.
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

import quareza.common.CourseData;

public final class GameSession
{
	public Vector players;

	private Vector sortedPlayers;

	public int courseNum;

	public int currentHole;

	private AppFlow menuManager;

	private DataInputStream input;

	private DataOutputStream output;

	public boolean resumed = false;

	private int gameMode;

	private int scoringMode;

	private boolean loadError;

	public CourseData course;

	private Vector scores;

	private boolean scoresBuilt = false;

	public boolean finished = false;

	/**
	 * Launch parameters. They are held only while init runs and set to null at its end, so the
	 * get*Param helpers work only during construction.
	 */
	private Hashtable params;

	public Vec3 wind;

	public int windSpeed;

	public GameSession(Hashtable params)
	{
		init(params);
	}

	private void init(Hashtable params)
	{
		this.params = params;
		resumed = getBoolParam("resumed");
		// A save target exists only when the "saveout" parameter is given; without one, save()
		// returns at once.
		output = params.get("saveout") == null ? null
				: new DataOutputStream((ByteArrayOutputStream) params.get("saveout"));
		menuManager = (AppFlow) params.get("menumanager");

		if (!resumed)
		{
			courseNum = getIntParam("coursenum");
			currentHole = getIntParam("starthole");
			int playerCount = getIntParam("numplayers");
			players = new Vector(playerCount);

			for (int i = 1; i <= playerCount; i++)
			{
				String playerName = getParam("playername" + i);
				PlayerCard player = new PlayerCard(playerName);
				players.addElement(player);
			}

			String selectedGameMode = getParam("gamemode");
			// Any mode string other than "18", "9", "single" or "tutorial" leaves the mode at -1,
			// which then selects scoring mode 4 below.
			gameMode = -1;

			if (selectedGameMode.equals("18"))
			{
				gameMode = 18;
			}
			else if (selectedGameMode.equals("9"))
			{
				gameMode = 9;
			}
			else if (selectedGameMode.equals("single") || selectedGameMode.equals("tutorial"))
			{
				gameMode = 1;
			}

			// Scoring mode follows from mode and start hole: 1 for a nine-hole round from hole 1,
			// 2 for one from hole 10, 0 for eighteen holes and 3 for single or tutorial. Any other
			// mix, such as nine holes from hole 5, gets 4.
			if (gameMode == 1)
			{
				scoringMode = 3;
			}
			else if (currentHole == 1 && gameMode == 9)
			{
				scoringMode = 1;
			}
			else if (currentHole == 10 && gameMode == 9)
			{
				scoringMode = 2;
			}
			else if (gameMode == 18)
			{
				scoringMode = 0;
			}
			else {
				scoringMode = 4;
			}
		}
		else {
			input = new DataInputStream((ByteArrayInputStream) params.get("savein"));

			try
			{
				load();
			}
			catch (IOException e)
			{
				loadError = true;
			}
		}

		// Cleared after use so the launch parameters are not kept for the session's lifetime.
		this.params = null;
	}

	public final void nextHole()
	{
		currentHole++;
	}

	/**
	 * Indexes from 1, so getPlayer(1) returns the first card and getPlayer(0) throws.
	 */
	public final PlayerCard getPlayer(int index)
	{
		return (PlayerCard) players.elementAt(index - 1);
	}

	public final int getPlayerCount()
	{
		return players.size();
	}

	private int getIntParam(String paramName)
	{
		String value = (String) params.get(paramName);
		// A missing or non-numeric parameter makes parseInt throw NumberFormatException, which
		// aborts construction.
		return Integer.parseInt(value);
	}

	private String getParam(String paramName)
	{
		return (String) params.get(paramName);
	}

	private boolean getBoolParam(String paramName)
	{
		String value = getParam(paramName);

		if (value != null)
		{
			// Only the exact string "true" counts, so "TRUE" or "1" read as false, as does a
			// missing key.
			return value.equals("true");
		}

		return false;
	}

	public final void placeBalls(Vec32 position)
	{
		Enumeration e = players.elements();

		while (e.hasMoreElements())
		{
			PlayerCard player = (PlayerCard) e.nextElement();
			player.setCurrent(position);
			player.setPrevious(position);
		}
	}

	public final boolean allHoleComplete()
	{
		Enumeration e = players.elements();
		boolean result = true;

		while (e.hasMoreElements())
		{
			PlayerCard player = (PlayerCard) e.nextElement();
			// AND over all cards. An empty player list yields true.
			result &= player.isPlayed(currentHole);
		}

		return result;
	}

	/**
	 * Field order must match load() exactly. Coordinates are stored as truncated thousandths, so
	 * 12.3456 is written as 12345 and read back as 12.345. Without a course, zeros are written so
	 * the layout stays fixed.
	 */
	public final void save() throws Exception
	{
		if (output == null)
		{
			return;
		}
		else {
			output.writeInt(courseNum);
			output.writeInt(currentHole);
			output.writeInt(gameMode);
			output.writeInt(scoringMode);
			output.writeBoolean(finished);

			int speed = 0;
			Vec3 windDirection = null;

			if (course != null)
			{
				windDirection = new Vec3(course.getWindDirection());
				speed = course.getWindSpeed();
				// The wind is taken from the course here, while load() puts it into the wind and
				// windSpeed fields instead. A negative value truncates toward zero, so -0.5678 is
				// written as -567.
				output.writeInt((int)(windDirection.x * 1000));
				output.writeInt((int)(windDirection.y * 1000));
				output.writeInt((int)(windDirection.z * 1000));
				output.writeInt(speed);
			}
			else {
				output.writeInt(0);
				output.writeInt(0);
				output.writeInt(0);
				output.writeInt(speed);
			}

			int playerCount = players.size();
			output.writeInt(playerCount);

			for (int i = 0; i < playerCount; i++)
			{
				PlayerCard player = (PlayerCard) players.elementAt(i);
				player.write(output);
			}

			menuManager.saveGameState();
			// Handed on once, so a second save does not make saveGameState delete the stored game.
			output = null;
			return;
		}
	}

	private void load() throws IOException
	{
		courseNum = input.readInt();
		currentHole = input.readInt();
		gameMode = input.readInt();
		scoringMode = input.readInt();
		finished = input.readBoolean();

		// The three wind components are scaled back by 1000, so 12345 becomes 12.345.
		int x = input.readInt();
		int y = input.readInt();
		int z = input.readInt();
		wind = new Vec3(x / 1000.0F, y / 1000.0F, z / 1000.0F);
		windSpeed = input.readInt();

		int numPlayers = input.readInt();
		players = new Vector(numPlayers);
		boolean allPlayedHole = true;

		for (int i = 0; i < numPlayers; i++)
		{
			PlayerCard player = new PlayerCard("");
			player.read(input);
			players.addElement(player);
			allPlayedHole &= player.isPlayed(currentHole);
		}

		// If every loaded player has already played the saved hole, play resumes at the next one.
		// For example, a save made after all players finish hole 7 resumes on hole 8.
		if (allPlayedHole)
		{
			currentHole++;
		}

		System.out.println("currentHole " + currentHole);

		// A save made after hole 18 would advance to 19, so the hole is held at 18.
		if (currentHole > 18)
		{
			currentHole = 18;
		}
	}

	public final boolean isRoundOver()
	{
		return update(false);
	}

	public final boolean update(boolean recordScores)
	{
		// Needs at least one player, and only the first card's count is checked. In a nine-hole
		// game, the round is over once that player has played 9 holes.
		PlayerCard firstPlayer = (PlayerCard) players.elementAt(0);
		boolean roundOver = firstPlayer.countPlayed() >= gameMode;

		if (roundOver && finished)
		{
			Vector scoreCards = null;

			// Single-player scoring builds no snapshots, so recordScores receives null in that
			// mode.
			if (scoringMode != 3)
			{
				scoreCards = new Vector();
				Enumeration e = players.elements();

				while (e.hasMoreElements())
				{
					PlayerCard player = (PlayerCard) e.nextElement();
					ScorecardSnapshot card = new ScorecardSnapshot(player, scoringMode, courseNum);
					scoreCards.addElement(card);
				}
			}

			// Snapshots are rebuilt on each qualifying call, but scoresBuilt lets them reach
			// recordScores only once. isRoundOver passes false, so it never records.
			if (recordScores && !scoresBuilt)
			{
				scores = menuManager.recordScores(scoreCards);
				scoresBuilt = true;
			}
		}

		return roundOver;
	}

	public final Vector getSortedPlayers()
	{
		if (sortedPlayers == null)
		{
			// Built once and cached, so strokes added after the first call do not change the
			// order.
			long[] keys = new long[players.size()];

			for (int i = 0; i < players.size(); i++)
			{
				PlayerCard player = (PlayerCard) players.elementAt(i);
				// Adding 1000 keeps the score positive for totals above -1000, so the packed key
				// sorts by score.
				int score = player.getTotalStrokes() + 1000;
				// score in the upper bits, player index in the low 16 bits
				keys[i] = score << 16 | i;
			}

			LongSorter.sort(keys);
			sortedPlayers = new Vector();

			for (int i = 0; i < keys.length; i++)
			{
				// The low 16 bits recover the original list position, which limits this scheme to
				// 65536 players.
				int index = (int) keys[i] & 0xFFFF;
				PlayerCard player = (PlayerCard) players.elementAt(index);
				sortedPlayers.addElement(player);
			}
		}

		return sortedPlayers;
	}

	public final boolean isSinglePlayer()
	{
		return scoringMode == 3;
	}

	/**
	 * While the error is set, each call also hands null to the menu's recordScores, which deletes
	 * the saved game.
	 */
	public final boolean hasLoadError()
	{
		if (loadError)
		{
			menuManager.recordScores(null);
		}

		return loadError;
	}

	public final int getFinalRank(String playerName, int totalStrokes)
	{
		// No scores exist until update(true) has recorded them, so the rank is -1 before then.
		if (scores == null)
		{
			return -1;
		}

		Enumeration e = scores.elements();

		while (e.hasMoreElements())
		{
			ScorecardSnapshot card = (ScorecardSnapshot) e.nextElement();

			// A card matches only when both name and total agree, so two players with the same
			// name and total resolve to the first record.
			if (card.getName().equals(playerName) && card.getTotalStrokes() == totalStrokes)
			{
				return card.getFinalRank();
			}
		}

		return -1;
	}

	public final void finish()
	{
		// Besides completing the holes, update() needs this flag before it records scores. save()
		// also writes it out.
		finished = true;
	}
}
