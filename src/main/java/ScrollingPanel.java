/**
 * Wraps ScrollController with page snapping that only works when a positive limit is set. hitTest
 * flags action 65, and once bounds3[0]/65536 falls below 4, update turns bounds2[0] into a page
 * index and scrolls to that page's centre. setPointer always forces mode 3. targets hold a minimum
 * magnitude for bounds3 on each axis.
 */
public final class ScrollingPanel extends ScrollController
{
	private boolean wasActive;
	
	private int limit;

	private int[] targets = new int[2];
	
	private ScrollingPanel()
	{
	}

	public ScrollingPanel(SceneNode scene)
	{
		super (scene);
	}

	public ScrollingPanel(SceneNode scene, int limit)
	{
		super (scene);
		this.limit = limit;
	}

	public final void setPointer(int x, int y, boolean down)
	{
		super.setPointer(x, y, down);
		mode = 3;
	}

	public final int hitTest(int action, int x, int y)
	{
		int id = super.hitTest(action, x, y);
		if (isEnabled2() && action == 65)
			wasActive = true;
		return id;
	}

	// scroll to section
	
	public final void scrollToIndex(int index, boolean immediate)
	{
		// centered value
		int value = (GameContext.screenW * ((index << 1) + 1)) / 2;
		// For index 2 on a 320-wide screen the value is 320*5/2=800, the centre of the third page;
		// the immediate path also copies offset into bounds2 so the view jumps.
		if (immediate)
		{
			setPointer(value, 0, true);
			bounds2[0] = offset[0];
			bounds2[1] = offset[1];
		}
		else
			setPointer(value, 0, true);
	}
	
	// input

	public final void update()
	{
		super.update();
		if (isEnabled2() && wasActive)
		{
			// snap to closest; inverse transform world position
			if (MathUtil.abs((bounds3[0] * 1.0F) / 65536.0F) < 4.0F)
			{
				wasActive = false;
				// Divides the position by 65536 and the screen width to give pages, then clamps
				// the index to limit-1.
				float factor = (bounds2[0] * (1.0F / (GameContext.screenW))) / 65536.0F;
				scrollToIndex(MathUtil.clampIndex(MathUtil.toIndex(factor), limit - 1), false);
			}
		}
		if (targets[0] != 0 || targets[1] != 0)
		{
			// While any minimum is set, mode 0 becomes 2, and smaller bounds3 magnitudes are
			// raised to the target.
			if (mode == 0)
				mode = 2;
			for (int i = 0; i < 2; ++i)
				if (MathUtil.abs(bounds3[i]) < targets[i])
					bounds3[i] = targets[i];
		}
	}

	public final void draw(int xOffset, int yOffset)
	{
		super.draw(xOffset, yOffset);
		Engine.requestRedraw();
	}

	// enabled when a limit is set
	private boolean isEnabled2()
	{
		if (limit > 0)
			return true;
		return false;
	}
	
	// sets the minimum for the second axis
	public final void resetLimits()
	{
		targets[1] = 32768;
	}
}
