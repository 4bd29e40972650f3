/**
 * Keeps four SoundPool channel handles, with -1 marking an unallocated slot. allocate fills the
 * empty slots and releaseAll frees them all. play uses the first idle channel; playRotating with
 * forceRotation can instead reuse channels in turn; playOnFirst frees channels 1 to 3 and plays
 * only on channel 0. None of them plays anything when the id is 0 or PlayerData.musicOn is false.
 */
public final class SoundChannels
{
	private static int[] channels = { -1, -1, -1, -1 };
	private static int nextChannel;
	
	public static void allocate()
	{
		for (int i = 0; i < 4; i++) {
			if (channels[i] < 0) {
				channels[i] = SoundPool.allocate();
			}
		}
	}
	
	public static void releaseAll()
	{
		for (int i = 0; i < 4; i++)
		{
			if (channels[i] >= 0) {
				SoundPool.release(channels[i]);
			}
			channels[i] = -1;
		}
	}
	
	public static final void playOnFirst(int id)
	{
		if ((id == 0) || (!PlayerData.musicOn)) {
			return;
		}
		for (int i = 1; i < 4; i++)
		{
			if (channels[i] >= 0) {
				SoundPool.release(channels[i]);
			}
			channels[i] = -1;
		}
		if (channels[0] >= 0)
		{
			SoundPool.load(channels[0], id);
			SoundPool.play(channels[0]);
		}
	}
	
	public static final void play(int id)
	{
		playRotating(id, false);
	}
	
	public static final void playRotating(int id, boolean forceRotation)
	{
		if ((id == 0) || (!PlayerData.musicOn)) {
			return;
		}
		for (int i = 0; i < 4; i++)
		{
			if ((channels[i] >= 0) && (!SoundPool.isPlaying(channels[i])))
			{
				SoundPool.load(channels[i], id);
				SoundPool.play(channels[i]);
				break;
			}
			// Reached only when no earlier channel was idle; forced sounds then take channels in
			// the order 0, 1, 2, 3, 0.
			if ((i == 3) && (forceRotation))
			{
				SoundPool.load(channels[nextChannel], id);
				SoundPool.play(channels[nextChannel]);
				nextChannel += 1;
				if (nextChannel == 4) {
					nextChannel = 0;
				}
			}
		}
	}
	
	public static void pauseAll()
	{
		for (int i = 0; i < 4; i++) {
			if (channels[i] >= 0) {
				SoundPool.stop(channels[i]);
			}
		}
	}
}
