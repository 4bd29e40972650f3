public final class AudioReset
{
	public static void resetAudio()
	{
		Engine.setArgbColor(-2147483584);
		TextUtil.resetClip();
		Engine.setColor(0);
	}
}
