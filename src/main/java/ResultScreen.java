public final class ResultScreen extends Scene
{
	// is it showing level stats?
	public static boolean showDetails;

	// horizontal button positions as fractions of the panel width
	private static final float[] positions = {0.22F, 0.5F, 0.78F};
	
	// panel layout
	private RelativeLayout scene;
	
	public ResultScreen()
	{
		super(11);
	}
	
	public final void onEnter(int previous)
	{
		LevelScreen.loadResources(super.context);
	}
	
	public final void reset()
	{
		LevelScreen board = ((LevelScreen) super.context.getSceneAt(8));
		boolean advanced = false;
		if (showDetails)
		{
			// tryAdvance runs only when details are shown, and its result decides whether marker
			// 19 appears.
			advanced = board.tryAdvance();
			SoundChannels.playOnFirst(30);
		}
		scene = new RelativeLayout();
		HudPanel panel = new HudPanel();
		scene.attachWithOffset(new BoundedElement(panel), 0, 0, 0, 0);
		// Buttons are centred at 22%, 50% and 78% of the 278 px panel, which is x 61, 139 and 216
		// at y 179.
		scene.attachBounded(Button.create(9, 71), 0, 0, 32768, 32768, (int) (278.0F * positions[0]), 179);
		scene.attachBounded(Button.create(11, 70), 0, 0, 32768, 32768, (int) (278.0F * positions[1]), 179);
		int current = board.getLevelIndex();
		Motion.isInRange(current);
		// finished means the current level is the last of group 0; for example, with 15 levels
		// that is index 14.
		boolean solved = LevelProgress.starsOf(current) > 0, finished = current - Motion.firstIndexOf(0) == LevelData.levelCounts[0] - 1;
		// the last level of the group gets the finish button instead
		if (!(showDetails || solved) || !finished)
		{
			if (board.hasNextLevel())
				scene.attachBounded(Button.create(17, 66), 0, 0, 32768, 32768, (int) (278.0F * positions[2]), 179);
		}
		else
			scene.attachBounded(Button.create(18, 74), 0, 0, 32768, 32768, (int) (278.0F * positions[2]), 179);
		String label = board.getLevelName();
		scene.attachBounded(new BoundedElement(new TextLabel(3, label)), 0, 0, 32768, 32768, 57, 26);
		if (showDetails)
		{
			label = Integer.toString(LevelScreen.getScore());
			// show current score
			scene.attachBounded(new BoundedElement(new TextLabel(2, label)), 0, 0, 32768, 32768, 76, 93);
			// show # stars earned this game
			scene.attachBounded(new ImageElement(20 + LevelScreen.getStarRating()), 0, 0, 32768, 32768, 76, 118);
			scene.attachBounded(new ImageElement(40), 0, 0, 32768, 32768, 185, 110);
			// show marker if advanced
			if (advanced)
				scene.attachBounded(new ImageElement(19), 0, 0, 32768, 32768, 253, 75);
			// show target score
			label = Integer.toString(board.getBestScore());
			scene.attachBounded(new BoundedElement(new TextLabel(2, label)), 0, 0, 65536, 65536, 207, 42);
			// show # stars for level target score
			scene.attachBounded(new ImageElement(24 + board.getBestStars()), 0, 0, 0, 65536, 217, 42);
		}
		else
			scene.attachBounded(new ImageElement(39), 0, 0, 32768, 32768, 143, 108);
		scene.setSize(278, 179);
		// The panel is laid out against the full screen.
		int[] bounds = {0, 0, GameContext.screenW, GameContext.screenH};
		scene.applyLayout(bounds);
	}

	public final void handleAction(int action, int x, int y)
	{
		int id = scene.hitTest(action, x, y);
		// back to game
		if (id == 70)
		{
			((LevelScreen) super.context.getSceneAt(8)).restartLevel();
			super.context.pushClear();
		}
		// back to level select
		else if (id == 71)
		{
			// Two clears return to level select. Next level uses the same two clears and then
			// calls advanceLevel.
			super.context.pushClear();
			super.context.pushClear();
		}
		// next level
		else if (id == 66)
		{
			super.context.pushClear();
			super.context.pushClear();
			((LevelScreen) super.context.getSceneAt(8)).advanceLevel();
		}
		// back to level select at current page
		else if (id == 74)
		{
			// This uses one more clear than the level select button.
			super.context.pushClear();
			super.context.pushClear();
			super.context.pushClear();
			// The group is read before configure runs.
			int group = LevelProgress.getCurrentLevel();
			ScrollScene.configure(LevelProgress.currentLevel, 1);
			// advance to next page if necessary
			if (group != 0)
				LevelProgress.setCurrentLevel(group + 1);
			super.context.pushSprite(5);
		}
	}
	
	public final void tick()
	{
		scene.update();
	}
	
	public final void draw()
	{
		// The game scene is drawn first and then dimmed behind the panel.
		super.context.getSceneAt(8).draw();
		Dimmer.dimScreen();
		scene.draw(0, 0);
	}
}
