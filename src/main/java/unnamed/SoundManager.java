/*
 * Loads short audio resources into a static cache of realized players keyed by sound name, then
 * plays them by name. preload picks the first format present, in the order MP3, WAV, MIDI, AMR,
 * and builds a player at volume 60 with a MIME type chosen by file extension. play starts the
 * cached player and remembers it so that stopLast can stop it. Failures are stored in lastError
 * and printed, not thrown.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
	static
	{
		new Hashtable();
	}

	private static Hashtable cache = new Hashtable();

	private static Player currentPlayer;

	private static String lastError;

	private static Player lastStarted = null;

	/**
	 * Caches only a non-null player. A second preload of the same name replaces the earlier entry.
	 */
	private static void loadAndCache(String path, String name)
	{
		Player player = createPlayer(path);

		if (player != null)
		{
			cache.put(name, player);
		}
	}

	public static void preload(String name)
	{
		// A sound with none of these four files is not cached, and a later play of it does
		// nothing.
		String path = "/audio/mp3/" + name + ".mp3";
		String path2 = "/audio/midi/" + name + ".mid";
		String path3 = "/audio/amr/" + name + ".amr";
		String path4 = "/audio/wav/" + name + ".wav";

		if (GameEngine.resourceExists(path))
		{
			loadAndCache(path, name);
		}
		else if (GameEngine.resourceExists(path4))
		{
			loadAndCache(path4, name);
		}
		else if (GameEngine.resourceExists(path2))
		{
			loadAndCache(path2, name);
		}
		else if (GameEngine.resourceExists(path3))
		{
			loadAndCache(path3, name);
		}
	}

	public static void play(String name)
	{
		startCached(name);
	}

	public static Player getCurrent()
	{
		return currentPlayer;
	}

	private static void startCached(String name)
	{
		try
		{
			Player player = (Player) cache.get(name);

			// An unknown or failed name is ignored quietly.
			if (player != null)
			{
				player.start();
				lastStarted = player;
			}
		}
		catch (Exception e)
		{
			lastError = e.getMessage();
			System.out.println(lastError);
		}
	}

	private static Player createPlayer(String path)
	{
		Player player = null;
		// The type defaults to WAV when the extension matches none of the four cases.
		String type = "audio/x-wav";

		if (path.endsWith(".wav"))
		{
			type = "audio/x-wav";
		}
		else if (path.endsWith(".mp3"))
		{
			type = "audio/mp3";
		}
		else if (path.endsWith(".amr"))
		{
			type = "audio/amr";
		}
		else if (path.endsWith(".mid"))
		{
			type = "audio/midi";
		}

		try
		{
			InputStream in = new Object().getClass().getResourceAsStream(path);
			player = Manager.createPlayer(in, type);

			if (player != null)
			{
				// The player is realized before its VolumeControl is requested, since controls are
				// looked up on a realized player. The level is set to 60 on the 0–100 scale.
				player.realize();
				int volume = 60;
				VolumeControl ctrl = (VolumeControl) player.getControl("VolumeControl");
				ctrl.setLevel(volume);
			}
		}
		catch (Exception e)
		{
			lastError = "SOUND ERROR problem loading: " + path + " " + e.getMessage();
			System.out.println(lastError);
		}

		return player;
	}

	public static void stopLast()
	{
		if (lastStarted != null)
		{
			try
			{
				lastStarted.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both resume and pause act on currentPlayer and swallow MediaException.
	 */
	public static void resume()
	{
		if (currentPlayer != null)
		{
			try
			{
				currentPlayer.start();
			}
			catch (MediaException e)
			{
			}
		}
	}

	public static void pause()
	{
		if (currentPlayer != null)
		{
			try
			{
				currentPlayer.stop();
			}
			catch (MediaException e)
			{
			}
		}
	}
}
