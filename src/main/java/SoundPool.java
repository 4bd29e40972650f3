import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Pool of sound players addressed by int handles. Sound is optional: when a
 * sound cannot be loaded or played the game goes on silently.
 */
public final class SoundPool
{
	// players by handle; null while nothing is loaded
	private static Player[] players = new Player[8];
	/**
	 * A handle can be in use with no player; play, stop and isPlaying then do nothing.
	 */
	private static boolean[] used = new boolean[8];

	// returns a free handle, or -1 if all are in use
	public static int allocate()
	{
		for (int h = 0; h < used.length; h++)
		{
			if (!used[h])
			{
				used[h] = true;
				return h;
			}
		}
		// Callers may pass -1 on; every other method range-checks and ignores it.
		return -1;
	}

	// closes the handle's player and frees the handle
	public static void release(int h)
	{
		if (h < 0 || h >= used.length)
			return;
		close(h);
		used[h] = false;
	}

	// loads sound id into the handle, replacing its old sound
	public static void load(int h, int soundId)
	{
		if (h < 0 || h >= used.length)
			return;
		// Closes the old player first, so a handle never holds two.
		close(h);
		try
		{
			InputStream in = Resources.openStream(5, soundId);
			if (in == null)
				return;
			Player p = Manager.createPlayer(in, "audio/x-wav");
			// Stored before realize so a failure in realize or prefetch is closed by close(h).
			players[h] = p;
			p.realize();
			p.prefetch();
		}
		catch (IOException e)
		{
			close(h);
		}
		catch (MediaException e)
		{
			close(h);
		}
		// thrown by javax.sound when the host has no audio line
		catch (IllegalArgumentException e)
		{
			close(h);
		}
	}

	public static void play(int h)
	{
		if (h < 0 || h >= used.length || players[h] == null)
			return;
		try
		{
			players[h].start();
		}
		catch (MediaException e)
		{
			// A failed start closes the player; the handle stays in use but silent until loaded
			// again.
			close(h);
		}
	}

	public static void stop(int h)
	{
		if (h < 0 || h >= used.length || players[h] == null)
			return;
		try
		{
			players[h].stop();
		}
		catch (MediaException e)
		{
			close(h);
		}
	}

	public static boolean isPlaying(int h)
	{
		if (h < 0 || h >= used.length || players[h] == null)
			return false;
		return players[h].getState() == Player.STARTED;
	}

	private static void close(int h)
	{
		if (players[h] != null)
			players[h].close();
		players[h] = null;
	}
}
