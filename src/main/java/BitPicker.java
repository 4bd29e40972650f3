/**
 * Shows the bits of a mask one after another and unlocks them.
 */
public final class BitPicker extends Scene
{
	// button shown during animation
	private SceneNode view;

	// current bit by index
	private int mask, index;

	// sprite of the current bit
	private int timer;

	private boolean allowMulti;

	// sprite ids by bit index
	private static final int[] FRAMES = {247, 248, 249, 251, 250};

	public BitPicker()
	{
		super(12);
		view = Button.create(246, 66);
	}
	
	public final void onEnter(int previous)
	{
		LevelScreen.loadResources(super.context);
	}

	public final void reset()
	{
		view.layout();
		view.bounds[0] = 225;
		view.bounds[1] = 164;
	}

	// input

	public final void update()
	{
		releaseSound();
	}

	public final void handleAction(int action, int x, int y)
	{
		int id = view.hitTest(action, x, y);
		if (id == 66)
		{
			// release sprite & unlock current bit
			releaseSound();
			// index is 0 to 4 here, because setMask keeps only the low five bits of the mask.
			int flag = 1 << index;
			int mask;
			// The bit is saved only when it is newly set; an already unlocked bit writes nothing.
			if ((mask = (PlayerData.unlockMask | flag)) != PlayerData.unlockMask)
			{
				PlayerData.unlockMask = mask;
				PlayerData.save();
			}
			// scan for next bit
			index = nextBit(index);
			// end if all bits shown
			if (index < 0)
			{
				super.context.pushClear();
				// A second pushClear is issued only when setMask was called with multi set to
				// true.
				if (allowMulti)
					super.context.pushClear();
			}
		}
	}

	// other callbacks

	public final void tick()
	{
		view.update();
		// load sprite of the current bit
		if (timer == 0 && index >= 0)
		{
			// FRAMES has one entry for each of the five bits setMask keeps. A timer of 0 means no
			// sprite is loaded, so the sprite is loaded only once per bit.
			timer = BitPicker.FRAMES[index];
			Engine.images.load(timer);
		}
	}

	public final void draw()
	{
		super.context.getSceneAt(8).draw();
		Engine.setArgbColor(-2147483584);
		TextUtil.fillScreen();
		// draw current bit
		Engine.setColor(0);
		int x = (Engine.screenWidth() - 293) >> 1, y = (Engine.screenHeight() - 140) >> 1;
		if (Engine.images.isLoaded(timer))
			Engine.drawSprite(timer, x, y);
		view.draw(0, 0);
	}

	// action

	// sets mask value; true if any bit is set
	public final boolean setMask(int mask, boolean multi)
	{
		// look at base bits only
		this.mask = mask & 0x0000001F;
		// find first set bit in mask
		index = nextBit(-1);
		allowMulti = multi;
		// This returns false when none of the low five bits is set; for example, mask 0x20 leaves
		// index at -1.
		if (index >= 0)
			return true;
		return false;
	}

	// scans for next set bit
	private int nextBit(int bit)
	{
		++bit;
		for (; bit < 32; ++bit)
			if ((mask & (1 << bit)) != 0)
				return bit;
		// no more bits set
		return -1;
	}

	private void releaseSound()
	{
		// Unloads the current bit's sprite and resets timer to 0, so the next tick loads the
		// sprite for the new index.
		Engine.images.unload(timer);
		timer = 0;
	}
}
