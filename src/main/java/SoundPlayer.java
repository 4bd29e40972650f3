/**
 * Controls the main sound channel.
 */
public final class SoundPlayer
{
	// allocated sound channel
	private static int handle = -1;
	
	// playing mode
	private static int currentMode;
	private static int pendingMode;
	
	public static void init()
	{
	}
	
	public static void startLow()
	{
		// may only play if enabled in settings; mode 0 stops playback
		if (PlayerData.musicOn)
			setMode(0);
	}
	
	public static void startHigh()
	{
		// may only play if enabled in settings
		if (PlayerData.musicOn)
			setMode(4);
	}
	
	public static void stopAll()
	{
		// only deallocate if not already
		if (handle != -1)
		{
			SoundPool.stop(handle);
			SoundPool.release(handle);
		}
		handle = -1;
		currentMode = 0;
	}
	
	private static void setMode(int mode)
	{
		// may only play if enabled in settings & sound isn't already in the correct clip
		if (!PlayerData.musicOn || currentMode == mode)
			return;
		// currentMode is set before stopAll runs, and stopAll resets it to 0, so a mode outside 1
		// to 33 ends as 0.
		currentMode = mode;
		// test if audio is currently playable
		if (mode > 0 && mode < 34)
		{
			if (handle == -1)
				handle = SoundPool.allocate();
			SoundPool.load(handle, currentMode);
			SoundPool.play(handle);
		}
		else
			stopAll();
	}
	
	// resumes the mode saved by savePending
	public static void resumePending()
	{
		// may only play if enabled in settings
		if (!PlayerData.musicOn || pendingMode == 0)
			return;
		setMode(pendingMode);
		// The pending mode is cleared, so it resumes only once.
		pendingMode = 0;
	}
	
	public static void savePending()
	{
		// The mode is captured before stopAll, because stopAll resets currentMode to 0.
		pendingMode = currentMode;
		stopAll();
	}
}
