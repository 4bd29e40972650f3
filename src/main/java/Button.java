public class Button extends ButtonWidget
{
	// sound played on release
	private int variant;
	
	// allocated sound channel
	private static int soundHandle = -1;

	public Button(int sprite, int result)
	{
		super(sprite, result);
	}

	public int hitTest(int action, int x, int y)
	{
		// the sound to be played
		int sound = -1;
		// Press gives sound 0, which is never played because only ids above 0 sound, so only a
		// release can make a sound.
		if (action == 65 && pressed)
			sound = 0;
		int id = super.hitTest(action, x, y);
		// pressed is read again after super.hitTest, which runs between the two checks.
		if (action == 64 && pressed)
		{
			// release plays the button's sound type
			sound = variant;
		}
		// play selected sound if enabled
		if (sound > 0 && PlayerData.musicOn)
			playSound(sound);
		return id;
	}
	
	// plays sound by id
	protected static void playSound(int id)
	{
		if (id > 0)
		{
			// attempt to allocate if necessary
			if (soundHandle < 0)
				soundHandle = SoundPool.allocate();
			SoundPool.load(soundHandle, id);
			SoundPool.play(soundHandle);
		}
	}
	
	public static Button create(int sprite, int result)
	{
		Button button;
		Button.setType(button = new Button(sprite, result));
		return button;
	}
	
	public static void setType(Button button)
	{
		// Result 67 gets variant 1 and 68 keeps its current variant; every other result gets 2.
		if (button.result == 67)
		{
			button.variant = 1;
			return;
		}
		// result 68 keeps its sound type
		if (button.result != 68)
			button.variant = 2;
	}
}
