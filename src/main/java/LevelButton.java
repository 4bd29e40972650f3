public final class LevelButton extends Button
{
	// sprite shown when unlocked
	private final int unlockedImage;
	// displayed # on button
	private final int number;
	// group of level
	private final int group;
	// global level index
	private int levelIndex;

	public LevelButton(int id, int group, int relative)
	{
		// results only for levels in range
		super(209, relative < 15 ? relative + 100 : 0);
		unlockedImage = id;
		number = relative;
		this.group = group;
		// convert to global level index
		levelIndex += Motion.firstIndexOf(this.group) + relative;
		Button.setType(this);
	}

	public final void draw(int xOffset, int yOffset)
	{
		// draw only levels inside the range
		if (levelIndex < 15)
		{
			boolean unlocked = LevelProgress.isUnlocked(levelIndex);
			setImage(unlocked ? unlockedImage : 209);
			super.draw(xOffset, yOffset);
			// display text & stars of unlocked levels
			if (unlocked)
			{
				getBounds(ViewElement.scratchBounds, xOffset, yOffset);
				// The number label is laid out in the top 33 px of the button.
				ViewElement.scratchBounds[3] = 33;
				String label = Integer.toString(number + 1);
				int[] bounds = ViewElement.scratchBounds;
				Engine.drawString(2, label, bounds[0] + TileLayer.scaledDelta(bounds[2], Engine.stringWidth(2, label), 32768), bounds[1] + TileLayer.scaledDelta(bounds[3], Engine.fontHeight(2), 32768));
				int starCount;
				if ((starCount = LevelProgress.starsOf(levelIndex)) > 0)
				{
					// anchor to bottom of button
					getBounds(ViewElement.scratchBounds, xOffset, yOffset);
					// The star strip takes the bottom 7 px of the button.
					ViewElement.scratchBounds[1] += ViewElement.scratchBounds[3] - 7;
					ViewElement.scratchBounds[3] = 7;
					// show star rating
					TileLayer.paintTiles(210 + (starCount - 1), ViewElement.scratchBounds);
				}
			}
		}
		else
			Engine.requestRedraw();
	}
}
