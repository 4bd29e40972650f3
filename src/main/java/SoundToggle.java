/**
 * Flips PlayerData.musicOn when hit and saves it. Turning it on plays sound 3 and, when the
 * current Step value is 2, starts the music. Turning it off stops the player and pauses all
 * channels, and draw then overlays sprite 13.
 */
public final class SoundToggle extends Button
{
	public SoundToggle()
	{
		super(12, 68);
		Button.setType(this);
	}
	
	public final void draw(int xOffset, int yOffset)
	{
		super.draw(xOffset, yOffset);
		// overlay strikethrough
		if (!PlayerData.musicOn)
		{
			getBounds(ViewElement.scratchBounds, xOffset, yOffset);
			Engine.drawSprite(13, ViewElement.scratchBounds[0], ViewElement.scratchBounds[1]);
		}
	}
	
	public final int hitTest(int action, int x, int y)
	{
		int id;
		if ((id = super.hitTest(action, x, y)) == result)
		{
			// toggle setting
			PlayerData.musicOn = !PlayerData.musicOn;
			// stop audio entirely
			if (!PlayerData.musicOn)
				SoundPlayer.stopAll();
			PlayerData.save();
			// play a confirmation sound
			if (PlayerData.musicOn)
			{
				Button.playSound(3);
				// play in-game music
				if (((Step) (GameApp.canvas.getScene())).value == 2)
					SoundPlayer.startHigh();
			}
			else
			{
				SoundPlayer.stopAll();
				SoundChannels.pauseAll();
			}
		}
		return id;
	}
}
