/**
 * Fills the screen with a fixed ARGB colour, then sets opaque black.
 */
public final class Dimmer
{
	public static void dimScreen()
	{
		Engine.setArgbColor(-2147483584);
		TextUtil.fillScreen();
		Engine.setColor(0);
	}
}
