/**
 * Runs one level of play. On entry it reads the level's resource bytes, parses them into LevelData
 * and stores whether that worked in levelReady. reset builds a fresh GameScreen session from the
 * parsed data when a load has been requested, and tick, handleAction and draw pass work to that
 * session only when hasState is set. The static session field is also read by the static score and
 * flag helpers, so those need a reset with a pending load to have run first. selectLevel,
 * advanceLevel and restartLevel only set loadPending, and the new session is built at the next
 * reset.
 */
public final class LevelScreen extends Scene
{
	/**
	 * Zero-based level number; onEnter reads resource slot levelIndex + 7, and the progress
	 * methods only treat indices below 15 as a next level.
	 */
	private int levelIndex;
	/**
	 * Set by selectLevel and restartLevel and consumed by reset, so each request rebuilds the
	 * session exactly once.
	 */
	private boolean loadPending;
	/**
	 * Set when reset begins a round; the first tick afterwards clears it and may push scene 12.
	 */
	private boolean needsResume;
	/**
	 * Copy of levelReady taken in reset; gates input, drawing and the first-step setup.
	 */
	private boolean hasState;
	/**
	 * Cleared by each rebuild; tick uses the first call after it for setup and only steps the
	 * session on later calls.
	 */
	private boolean stepped;
	private RelativeLayout boardView;
	/**
	 * Static so the static score and flag helpers can read it; null until the first reset with a
	 * pending load.
	 */
	public static GameScreen session;
	/**
	 * True only when the level bytes were read and LevelData.parse returned true; also read by the
	 * static loadResources.
	 */
	private static boolean levelReady;
	
	public LevelScreen()
	{
		super(8);
	}
	
	/**
	 * The same 33 that Slingshot subtracts from its timers on each update.
	 */
	public final int getStepTime()
	{
		return 33;
	}
	
	public final void onEnter(int levelSlot)
	{
		SoundPlayer.stopAll();
		// The name table is filled only for the parse below and set back to null straight
		// afterwards.
		if (CreatureTypes.names == null)
		{
			CreatureTypes.names = new String[94];
			
			CreatureTypes.names[0] = "GROUND_HILLS";
			CreatureTypes.names[1] = "SLINGSHOT";
			CreatureTypes.names[2] = "TERRAIN_TEXTURED_HILLS_1X1";
			CreatureTypes.names[3] = "TERRAIN_TEXTURED_HILLS_5X2";
			CreatureTypes.names[4] = "TERRAIN_TEXTURED_HILLS_5X5";
			CreatureTypes.names[5] = "TERRAIN_TEXTURED_HILLS_10X2";
			CreatureTypes.names[6] = "TERRAIN_TEXTURED_HILLS_10X10";
			CreatureTypes.names[7] = "TERRAIN_TEXTURED_HILLS_32X2";
			CreatureTypes.names[8] = "MISC_ESTRADE_7X2";
			CreatureTypes.names[9] = "MISC_ESTRADE_9X3";
			CreatureTypes.names[10] = "MISC_ESTRADE_11X3";
			CreatureTypes.names[11] = "MISC_ESTRADE_1X2";
			CreatureTypes.names[12] = "MISC_ESTRADE_2X2";
			CreatureTypes.names[13] = "WOOD_BLOCK_1X1";
			CreatureTypes.names[14] = "WOOD_BLOCK_2X1";
			CreatureTypes.names[15] = "WOOD_BLOCK_2X2";
			CreatureTypes.names[16] = "WOOD_BLOCK_4X1";
			CreatureTypes.names[17] = "WOOD_BLOCK_4X2";
			CreatureTypes.names[18] = "WOOD_BLOCK_8X1";
			CreatureTypes.names[19] = "WOOD_BLOCK_10X1";
			CreatureTypes.names[20] = "WOOD_BLOCK_4X4_HOLLOW";
			CreatureTypes.names[21] = "WOOD_CIRCLE_2X2";
			CreatureTypes.names[22] = "WOOD_CIRCLE_4X4";
			CreatureTypes.names[23] = "WOOD_TRIANGLE_4X4";
			CreatureTypes.names[24] = "WOOD_TRIANGLE_4X4_HOLLOW";
			CreatureTypes.names[25] = "STONE_BLOCK_1X1";
			CreatureTypes.names[26] = "STONE_BLOCK_2X1";
			CreatureTypes.names[27] = "STONE_BLOCK_2X2";
			CreatureTypes.names[28] = "STONE_BLOCK_4X1";
			CreatureTypes.names[29] = "STONE_BLOCK_4X2";
			CreatureTypes.names[30] = "STONE_BLOCK_8X1";
			CreatureTypes.names[31] = "STONE_BLOCK_10X1";
			CreatureTypes.names[32] = "STONE_BLOCK_4X4_HOLLOW";
			CreatureTypes.names[33] = "STONE_CIRCLE_2X2";
			CreatureTypes.names[34] = "STONE_CIRCLE_4X4";
			CreatureTypes.names[35] = "STONE_TRIANGLE_4X4";
			CreatureTypes.names[36] = "STONE_TRIANGLE_4X4_HOLLOW";
			CreatureTypes.names[37] = "ICE_BLOCK_1X1";
			CreatureTypes.names[38] = "ICE_BLOCK_2X1";
			CreatureTypes.names[39] = "ICE_BLOCK_2X2";
			CreatureTypes.names[40] = "ICE_BLOCK_4X1";
			CreatureTypes.names[41] = "ICE_BLOCK_4X2";
			CreatureTypes.names[42] = "ICE_BLOCK_8X1";
			CreatureTypes.names[43] = "ICE_BLOCK_10X1";
			CreatureTypes.names[44] = "ICE_BLOCK_4X4_HOLLOW";
			CreatureTypes.names[45] = "ICE_CIRCLE_2X2";
			CreatureTypes.names[46] = "ICE_CIRCLE_4X4";
			CreatureTypes.names[47] = "ICE_TRIANGLE_4X4";
			CreatureTypes.names[48] = "ICE_TRIANGLE_4X4_HOLLOW";
			CreatureTypes.names[49] = "PIG_BASIC_SMALL";
			CreatureTypes.names[50] = "PIG_BASIC_MEDIUM";
			CreatureTypes.names[51] = "PIG_BASIC_BIG";
			CreatureTypes.names[52] = "PIG_HELMET";
			CreatureTypes.names[53] = "PIG_MUSTACHE";
			CreatureTypes.names[54] = "PIG_KING";
			CreatureTypes.names[55] = "BIRD_RED";
			CreatureTypes.names[57] = "BIRD_YELLOW";
			CreatureTypes.names[56] = "BIRD_BLUE";
			CreatureTypes.names[58] = "BIRD_WHITE";
			CreatureTypes.names[59] = "BIRD_BLACK";
			CreatureTypes.names[60] = "MISC_FOOD_EGG";
			CreatureTypes.names[61] = "MISC_FOOD_APPLE";
			CreatureTypes.names[62] = "MISC_FOOD_BANANA";
			CreatureTypes.names[63] = "MISC_FOOD_STRAWBERRY";
			CreatureTypes.names[64] = "MISC_FOOD_WATERMELON";
			CreatureTypes.names[65] = "MISC_FOOD_DONUT";
			CreatureTypes.names[66] = "MISC_FOOD_HAM";
			CreatureTypes.names[67] = "MISC_BALLOON_YELLOW";
			CreatureTypes.names[68] = "MISC_BALLOON_BLUE";
			CreatureTypes.names[69] = "MISC_BALLOON_RED";
			CreatureTypes.names[70] = "BREAKABLE_STATIC_BLOCK_1X1";
			CreatureTypes.names[71] = "BREAKABLE_STATIC_BLOCK_32X2";
			CreatureTypes.names[72] = "BREAKABLE_STATIC_BLOCK_32X1";
			CreatureTypes.names[73] = "BREAKABLE_STATIC_BLOCK_INVISIBLE";
			CreatureTypes.names[74] = "MISC_RUBBER_DUCK";
			CreatureTypes.names[75] = "MISC_RUBBER_TRAMPOLINE";
			CreatureTypes.names[76] = "MISC_METAL_BALL_GREY";
			CreatureTypes.names[77] = "MISC_METAL_BALL_RED";
			CreatureTypes.names[78] = "MISC_METAL_DIAMOND";
			CreatureTypes.names[79] = "MISC_METAL_HOLYGRAIL";
			CreatureTypes.names[80] = "MISC_METAL_PILLAR";
			CreatureTypes.names[81] = "MISC_METAL_TIRE_2X2";
			CreatureTypes.names[82] = "MISC_METAL_TIRE_3X3";
			CreatureTypes.names[83] = "MISC_METAL_TIRE_4X4";
			CreatureTypes.names[84] = "MISC_METAL_TOILET";
			CreatureTypes.names[85] = "MISC_METAL_CHEST";
			CreatureTypes.names[86] = "MISC_EXPLOSIVE_TNT";
			CreatureTypes.names[87] = "MISC_BEACHBALL";
			CreatureTypes.names[88] = "MISC_ROPE_THICK";
			CreatureTypes.names[89] = "MISC_HELMET_SMALL";
			CreatureTypes.names[90] = "MISC_HELMET_BIG";
			CreatureTypes.names[91] = "MISC_HELMET_BOSS";
			CreatureTypes.names[92] = "MISC_EGG_SUPER_BOWL";
			CreatureTypes.names[93] = "MISC_PROP_WHITE_EGG";
		}
		levelReady = false;
		// Example: levelIndex 0 reads resource 7 and levelIndex 14 reads 21; an index of 15 or
		// more gives slot 22 or higher and leaves ready false without reading anything.
		int slot = levelIndex + 7;
		boolean ready = false;
		if (slot < 22)
		{
			byte[] rawBytes = Resources.loadBytes(slot);
			char[] chars = new char[rawBytes.length];
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char)rawBytes[i];
			}
			ready = LevelData.parse(new String(chars));
		}
		// levelReady was cleared before the load, so a failed or out-of-range load leaves it
		// false.
		levelReady = ready;
		CreatureTypes.names = null;
		// loadResources reads levelReady, so it must run after the parse result has been stored.
		loadResources(super.context);
		boardView = new RelativeLayout();
		// handleAction hit-tests this button first and pushes scene 9 when it reports id 73.
		Button btn = Button.create(7, 73);
		boardView.attachAt(btn, 0, 0);
	}
	
	/**
	 * Sends four fixed HUD notifications, then also loads the level-select resources when the last
	 * level parsed.
	 */
	public static void loadResources(GameContext g)
	{
		g.notifyHud(2);
		g.notifyHud(25);
		g.notifyHud(16);
		g.notifyHud(26);
		if (levelReady) {
			LevelSelect.loadResources(g);
		}
	}
	
	public final void reset()
	{
		// Runs on every reset, even with no load pending, so the layout always matches the current
		// screen size.
		boardView.setSize(GameContext.screenW, GameContext.screenH);
		
		GameScene.spawner = null;
		SoundPlayer.startLow();
		// With no pending request the existing session and its state stay as they are.
		if (!loadPending) {
			return;
		}
		loadPending = false;
		LevelScreen this_ = this;
		this_.stepped = false;
		// A session is created even when parsing failed; hasState then stays false and input and
		// drawing skip it.
		session = new GameScreen();
		session.setupLevel(this_.context);
		if (levelReady)
		{
			session.beginRound(LevelData.loaded);
			this_.needsResume = true;
		}
		// The parsed level is handed to the session once and then dropped.
		LevelData.loaded = null;
		this_.hasState = levelReady;
		// Pairs with the saveZoom call in restartLevel, which runs before the rebuild it requests.
		if ((session != null) && (session.world != null) && (session.world.camera != null)) {
			session.world.camera.restoreZoom();
		}
	}
	
	public final void update()
	{
		int sceneId = -1;
		GameApp scenes = super.context.scene;
		// Reads the first entry of the scene change list; with an empty list sceneId stays -1.
		Step scene = scenes.indexPool.changes.size > 0 ? scenes.getEntry(scenes.indexPool.changes.data[0]) : null;
		if (scene != null) {
			sceneId = scene.value;
		}
		// Scene 12 keeps all sound; scene 11 stops SoundPlayer but leaves the channels running;
		// any other id, including -1, stops both.
		if (sceneId != 12)
		{
			SoundPlayer.stopAll();
    		if (sceneId != 11) {
    			SoundChannels.pauseAll();
    		}
		}
	}
	
	public final void onPointer(int x, int y) {}
	
	public final void handleAction(int action, int x, int y)
	{
		// The button layer claims each input first; any nonzero result consumes the event, even
		// when it is not 73.
		int result = boardView.hitTest(action, x, y);
		if (result != 0)
		{
			if (result == 73) {
				super.context.pushSprite(9);
			}
			return;
		}
		// Input gets past the buttons to the session only when a level was loaded.
		if (!hasState) {
			return;
		}
		session.handleAction(action, x, y);
	}
	
	public final void tick()
	{
		// The first call after each rebuild does one-time work and returns without stepping the
		// session.
		if (!stepped)
		{
			stepped = true;
			LevelScreen this_ = this;
			// When the level failed to load, this first step asks the context for pushClear.
			if (!this_.hasState)
			{
				IntList stack;
				int count = (stack = this_.context.renderer.current).size;
    			for (int i = 0; (i < count) && (stack.data[i] != 6); i++) {}
    			this_.context.pushClear();
    			return;
			}
    		if (this_.needsResume)
    		{
    			this_.needsResume = false;
    			// Scene 12 is given the session's birds not yet in PlayerData.unlockMask, and it
    			// is pushed only when setMask returns true.
    			BitPicker picker = (BitPicker)this_.context.getSceneAt(12);
    			if (picker.setMask(getFlags(false), false)) {
    				this_.context.pushSprite(12);
    			}
    		}
    		return;
		}
		session.update();
	}
	
	public final void draw()
	{
		if (!hasState) {
			return;
		}
		session.render();
		// The session is drawn whenever a level is loaded; the button and the score text appear
		// only while this scene is current.
		boolean hasFocus = super.context.getScene() == this;
		if (hasFocus)
		{
			boardView.draw(0, 0);
			String s = Integer.toString(session.score);
			TextUtil.drawText(2, s, null, -3, 3, 8192, 0);
		}
	}
	
	/**
	 * Records the level and requests a rebuild, then pushes scene 8; when the index equals
	 * Motion.firstIndexOf(0) it also configures ScrollScene and pushes scene 5.
	 */
	public final void selectLevel(int index)
	{
		levelIndex = index;
		loadPending = true;
		super.context.pushSprite(8);
		if (index - Motion.firstIndexOf(0) != 0) {
			return;
		}
		ScrollScene.configure(0, 0);
		super.context.pushSprite(5);
	}
	
	public final boolean tryAdvance()
	{
		// Saves this level's score and star count and returns that call's result; below index 14
		// it also records score 0 with 0 stars for the following level.
		boolean result = LevelProgress.recordScore(levelIndex, session.score, getStarRating());
		if (levelIndex + 1 < 15) {
			LevelProgress.recordScore(levelIndex + 1, 0, 0);
		}
		return result;
	}
	
	public final int getLevelIndex()
	{
		// Negative indices are reported as 0.
		return MathUtil.max(0, levelIndex);
	}
	
	public final int getIndexInGroup()
	{
		// Offset from the first index of the current group, e.g. index 7 with a group starting at
		// 5 gives 2.
		return getLevelIndex() - Motion.firstIndexOf(LevelProgress.currentLevel);
	}
	
	public final boolean hasNextLevel()
	{
		int next = levelIndex + 1;
		// A next level exists only below 15 and only when starsOf returns a non-negative value for
		// it.
		if (next < 15)
		{
			int stars = LevelProgress.starsOf(next);
			if (stars >= 0) {
				return true;
			}
		}
		return false;
	}
	
	public final void advanceLevel()
	{
		int next = levelIndex + 1;
		// On the last level this does nothing.
		if (next < 15) {
			selectLevel(next);
		}
	}
	
	final String getLevelName()
	{
		return LevelProgress.levelName(levelIndex);
	}
	
	static int getScore()
	{
		return session.score;
	}
	
	static int getStarRating()
	{
		// Example: with thresholds 30000 and 20000, a score of 25000 gives 2 stars and 10000 gives
		// 1; the result is never below 1.
		if (session.score >= session.threeStarScore) {
			return 3;
		}
		if (session.score >= session.twoStarScore) {
			return 2;
		}
		return 1;
	}
	
	final int getBestScore()
	{
		int result = LevelProgress.scoreOf(levelIndex);
		return result;
	}
	
	final int getBestStars()
	{
		int result = LevelProgress.starsOf(levelIndex);
		return result;
	}
	
	/**
	 * With full set, returns every bird in either mask; otherwise only the session's birds missing
	 * from unlockMask, e.g. 0b0110 with unlockMask 0b0010 gives 0b0100.
	 */
	static int getFlags(boolean full)
	{
		if (full) {
			return session.birdMask | PlayerData.unlockMask;
		}
		return session.birdMask & ~PlayerData.unlockMask;
	}
	
	final void restartLevel()
	{
		// The zoom saved here is restored by reset once the new session exists.
		session.world.camera.saveZoom();
		loadPending = true;
	}
	
	public final void onPause()
	{
		// The null checks allow pausing before any session exists; scene 9 is pushed in either
		// case.
		if ((session != null) && (session.world != null)) {
			session.world.slingshot.reset();
		}
		super.context.pushSprite(9);
	}
}
