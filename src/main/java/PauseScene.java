/**
 * Lays out a 110-px side menu of buttons and a sound toggle, plus a tap area sized to the rest of
 * the screen. It draws scene 8 beneath a dimmed overlay. handleAction routes hit ids: 64 exits the
 * app, 66 pops one entry, and 70 restarts the level and then pops. 71 pops two entries, and 72
 * opens the bit picker.
 */
public final class PauseScene extends Scene
{
	private RelativeLayout scene;
	
	public PauseScene()
	{
		super(9);
		scene = new RelativeLayout();
		RelativeLayout menuBackground = new RelativeLayout();
		menuBackground.setSize(110, GameContext.screenH);
		scene.attachWithOffset(new BoundedElement(new ArrayUtil(menuBackground)), 0, 0, 0, 0);
		BoundedElement menuTiles = new BoundedElement(new TileLayer(GameContext.screenH));
		scene.attachBounded(menuTiles, 0, 0, 32768, 32768, 110, GameContext.screenH / 2);
		scene.attachBounded(Button.create(10, 66), 0, 0, 32768, 32768, 110, GameContext.screenH / 2);
		scene.attachBounded(Button.create(11, 70), 0, 0, 32768, 32768, 49, 85);
		scene.attachBounded(Button.create(9, 71), 0, 0, 32768, 32768, 49, 150);
		scene.attachBounded(new SoundToggle(), 0, 0, 32768, 32768, 24, GameContext.screenH - 25);
		scene.attachBounded(Button.create(8, 72), 0, 0, 32768, 32768, 74, GameContext.screenH - 25);
		{
			TapDetector tapArea = new TapDetector();
			tapArea.setSnapMode();
			tapArea.setSize(GameContext.screenW - 110, GameContext.screenH);
			// The tap area is sized to the screen width minus the 110-px menu strip, so taps
			// beside the menu still reach a hit test.
			scene.attachAt(tapArea, 65536, 0);
		}
	}
	
	public final void onEnter(int previous)
	{
		LevelScreen.loadResources(super.context);
	}
	
	public final void reset()
	{
		scene.setSize(GameContext.screenW, GameContext.screenH);
	}
	
	public final void handleAction(int action, int x, int y)
	{
		int id = scene.hitTest(action, x, y);
		if (id == 64)
			RandomUtil.exitApp();
		// back/quit
		else if (id == 66)
			super.context.pushClear();
		// continue
		else if (id == 70)
		{
			((LevelScreen) super.context.getSceneAt(8)).restartLevel();
			// The level is restarted before this scene is popped, so the scene underneath is
			// already reset.
			super.context.pushClear();
		}
		// back
		else if (id == 71)
		{
			super.context.pushClear();
			// Pops two entries, one more than the resume path.
			super.context.pushClear();
		}
		// show bit picker
		else if (id == 72)
		{
			int flags = LevelScreen.getFlags(true);
			// Passing true makes the picker pop twice when its bits run out; the picker is pushed
			// only when the flags have one of their low five bits set.
			if (((BitPicker) super.context.getSceneAt(12)).setMask(flags, true))
				super.context.pushSprite(12);
		}
	}
	
	public final void tick()
	{
		scene.update();
	}

	public final void draw()
	{
		// Scene 8 is drawn first, then dimmed, then the menu, then the level name in a 105x50 box
		// at the top-left.
		super.context.getSceneAt(8).draw();
		Dimmer.dimScreen();
		scene.draw(0, 0);
		TextUtil.drawText(3, ((LevelScreen) super.context.getSceneAt(8)).getLevelName(), new int[]{0, 0, 105, 50}, 0, 0, 4096, 4096);
	}
}
