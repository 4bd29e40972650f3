/*
 * Plays whole levels through the game's own classes in a JUnit run. startGame brings up the phone,
 * engine and entry table once, and open() repeats what selecting a level does. shoot() turns a
 * scripted angle and pull into pointer press, drag and release at screen points worked out from
 * the camera, and frames() advances the session one update per call. All tests share the static
 * context and level screen, so each test reopens its level first and reads GameWorld's static
 * gameOver and levelWon flags after a run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Gameplay through the game's own classes: LevelScreen opens a level file, GameScreen/GameWorld run it, shots go in as
 * pointer actions (64 press, 67 drag, 65 release) on the logical 400x240 screen, aimed from where GameCamera shows the
 * slingshot.
 */
public class GameplayTest {
	/**
	 * Set once in startGame and shared by every test.
	 */
	private static GameContext context;
	private static LevelScreen screen;

	/** One scripted shot per level (angle in degrees above the horizon, pull as a part of the longest pull, x at which to tap for the power or -1). */
	private static final float[][] WINNING_SHOTS = {
		{-5, 0.7f, -1}, {-5, 0.7f, -1}, {5, 0.9f, -1}, {-5, 0.7f, -1}, {-5, 0.8f, 14},
		{-5, 0.8f, -1}, {-5, 0.7f, 14}, {-5, 0.7f, 14}, {0, 1, 14}, {-5, 0.6f, -1},
		{-5, 0.5f, -1}, {-5, 0.8f, 14}, {5, 0.9f, -1}, {-5, 0.5f, -1}, {0, 0.9f, -1}};

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.start();
		// setTarget(0) here uses only the canvas Graphics, so this can run before Engine.init
		// creates the image store; the canvas is given as 240 wide and 400 high.
		Engine.setGraphics(Phone.canvas().getGraphics(), 240, 400);
		App.init(new GameMidlet(), 0);
		Resources.loadStrings();
		Engine.init();
		Graphics2.init();
		Engine.table.init();
		context = GameApp.canvas;
		// Slot 8 must hold the LevelScreen, or the cast throws ClassCastException.
		screen = (LevelScreen) context.getSceneAt(8);
	}

	/** Opens level index (0..14) as selecting it does: parse in onEnter, images loaded, session built in reset. */
	private static GameWorld open(int index) {
		// The same seed on every open makes random choices repeat, so a scripted shot plays out
		// the same way each run.
		RandomUtil.random.setSeed(7);
		// Emptied so that runToResult sees only the scene requests made after this open.
		context.renderer.previous.size = 0;
		context.renderer.changes.size = 0;
		screen.selectLevel(index);
		screen.onEnter(0);
		// Calls update until it returns a negative value, so every image onEnter asked for is
		// loaded before reset builds the session.
		while (context.hud.update() >= 0) {
		}
		screen.reset();
		return LevelScreen.session.world;
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// One session update is one game frame.
			LevelScreen.session.update();
		}
	}

	/** Runs until the last bird is gone, the camera has come to rest at the slingshot and the next bird is in the pouch. */
	private static boolean waitForBird(GameWorld world) {
		// Gives up after 900 frames and returns false.
		for (int i = 0; i < 900; i++) {
			float x = world.camera.curX;
			float zoom = world.camera.curZ;
			frames(1);
			// Counts as still when camera x and zoom together moved less than 0.0001 during this
			// frame.
			boolean still = Math.abs(world.camera.curX - x) + Math.abs(world.camera.curZ - zoom) < 0.0001f;
			if (still && world.level.selectedIndex < 0 && world.camera.progress == 0 && world.camera.mode == 0 && world.slingshot.launchedIndex >= 0) {
				frames(12);
				return true;
			}
		}
		return false;
	}

	private static int screenX(GameWorld world, float x) {
		// World to screen: 8 pixels per world unit times zoom, measured from the screen centre.
		// For example, with screenW 400, curX 12, zoom 1 and x 13, the result is 200 + 8 = 208.
		return Math.round(GameContext.screenW / 2 + (x - world.camera.curX) * 8 * world.camera.curZ);
	}

	private static int screenY(GameWorld world, float y) {
		return Math.round(GameContext.screenH / 2 + (y - world.camera.curY) * 8 * world.camera.curZ);
	}

	/** Presses on the pouch, pulls back opposite the aim and lets go; then taps when the bird passes tapX (if >= 0). */
	private static void shoot(GameWorld world, float[] shot) {
		assertTrue("a bird is in the slingshot", waitForBird(world));
		// Unit 1 is the slingshot pouch.
		org.jbox2d.common.Vec2 pouch = world.level.units[1].body.getPosition();
		int x = screenX(world, pouch.x - 0.1f);
		int y = screenY(world, pouch.y);
		double angle = Math.toRadians(shot[0]);
		// Pull length in pixels is the fraction times 40 times zoom; 0.7 at zoom 1 gives 28.
		float pull = shot[1] * 40 * world.camera.curZ;
		// The drag end lies opposite the aim. For angle -5 and pull 28, toX is x - 28 and toY
		// rounds to y - 2.
		int toX = Math.round(x - (float) Math.cos(angle) * pull);
		int toY = Math.round(y + (float) Math.sin(angle) * pull);
		screen.handleAction(64, x, y);
		frames(1);
		// Drags to the midpoint first, so the test can check that the bird is still held partway
		// through the pull.
		screen.handleAction(67, (x + toX) / 2, (y + toY) / 2);
		frames(1);
		assertTrue("the bird is still held while pulling", world.slingshot.dragging && world.level.selectedIndex < 0);
		screen.handleAction(67, toX, toY);
		frames(1);
		// Letting go at the full pull launches the bird.
		screen.handleAction(65, toX, toY);
		frames(1);
		assertTrue("the bird flies", world.level.selectedIndex >= 0);
		// Skipped when shot[2] is negative; otherwise waits up to 300 frames for the flying bird
		// to reach that x.
		for (int i = 0; i < 300 && shot[2] >= 0; i++) {
			frames(1);
			int bird = world.level.selectedIndex;
			if (bird >= 0 && world.level.units[bird].body.getPosition().x >= shot[2]) {
				// A press at the centre of the 400x240 logical screen triggers the bird's power.
				screen.handleAction(64, 200, 120);
				break;
			}
		}
	}

	private static int count(GameWorld world, boolean pigs) {
		int n = 0;
		for (int i = 0; i < world.level.unitCount; i++) {
			Creature unit = world.level.units[i];
			// Null slots are skipped; pigs picks pigs, otherwise projectiles (birds) are counted.
			if (unit != null && (pigs ? unit.isPig() : unit.type.isProjectile())) {
				n++;
			}
		}
		return n;
	}

	/** Runs until the result screen (scene 11) is asked for; true if it was. */
	private static boolean runToResult() {
		for (int i = 0; i < 3000; i++) {
			frames(1);
			for (int j = 0; j < context.renderer.changes.size; j++) {
				// Scene 11 is the result screen.
				if (context.renderer.changes.data[j] == 11) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void levelFileIsParsedIntoBirdsObjectsAndThresholds() {
		screen.selectLevel(0);
		screen.onEnter(0);
		LevelData level = LevelData.loaded;
		assertNotNull(level);
		assertEquals(3, level.pointCount);
		// Level 1 lists three birds, the first of type 55.
		assertEquals(55, level.pointIds[0]);
		assertEquals(-2.5f, level.pointXs[1], 0.001f);
		assertEquals(5, level.eventCount);
		int pigs = 0;
		for (int i = 0; i < level.eventCount; i++) {
			if (level.eventIds[i] == 49 || level.eventIds[i] == 50) {
				pigs++;
			}
		}
		assertEquals(2, pigs);
		// Level 1 sets its own star thresholds of 20000 and 31000.
		assertEquals(20000, level.getFirstTimeout());
		assertEquals(31000, level.getSecondTimeout());
		assertEquals(30f, level.originX, 0.001f);
		assertEquals(0f, level.firstX, 0.001f);
	}

	@Test
	public void brokenLevelFileIsRefused() {
		// Only the two names these files use are known; the finally block sets both statics back
		// to null.
		CreatureTypes.names = new String[94];
		CreatureTypes.names[49] = "PIG_BASIC_SMALL";
		CreatureTypes.names[55] = "BIRD_RED";
		try {
			String cameras = "{\"camera\": \"castle\", \"x\": 30, \"y\": -8, \"zoom\": 1.2},"
					+ "{\"camera\": \"slingshot\", \"x\": 12, \"y\": -8, \"zoom\": 1.0},";
			String bird = "{\"name\": \"BIRD_RED\", \"x\": 0, \"y\": -0.853},";
			// A good file parsed first, so loaded holds a known level for the check below.
			assertTrue(LevelData.parse("[" + cameras + bird + "{\"name\": \"PIG_BASIC_SMALL\", \"x\": 30, \"y\": -1}]"));
			LevelData good = LevelData.loaded;
			assertFalse("unknown object", LevelData.parse("[" + cameras + bird + "{\"name\": \"PIG_GIANT\", \"x\": 30, \"y\": -1}]"));
			assertFalse("no bird", LevelData.parse("[" + cameras + "{\"name\": \"PIG_BASIC_SMALL\", \"x\": 30, \"y\": -1}]"));
			assertFalse("no slingshot camera", LevelData.parse("[" + cameras.substring(0, cameras.indexOf("{\"camera\": \"sling")) + bird + "]"));
			assertFalse("not JSON", LevelData.parse("[" + cameras + bird + "{\"name\": }]"));
			// Each refused parse must leave loaded untouched.
			assertSame("a refused file leaves the last good level", good, LevelData.loaded);
		} finally {
			CreatureTypes.names = null;
			LevelData.loaded = null;
		}
	}

	@Test
	public void shotDestroysPigAndRaisesScore() {
		GameWorld world = open(0);
		assertEquals(2, count(world, true));
		shoot(world, WINNING_SHOTS[0]);
		frames(200);
		assertTrue("a pig is gone", count(world, true) < 2);
		assertTrue("the HUD score rose", LevelScreen.session.score > 0);
		// After 200 frames the shown score has caught up with the session score.
		assertEquals(world.shownGold, LevelScreen.session.score);
	}

	@Test
	public void levelIsWonWhenEveryPigIsGoneAndUnusedBirdsAdd10000Each() {
		GameWorld world = open(0);
		shoot(world, WINNING_SHOTS[0]);
		// Runs until every pig is gone and all is at rest, for at most 3000 frames.
		for (int i = 0; i < 3000 && !GameWorld.gameOver; i++) {
			frames(1);
		}
		assertTrue("every pig gone and all at rest", GameWorld.gameOver);
		int before = world.gold;
		assertEquals("the shot bird is gone, two wait", 2, count(world, false));
		assertTrue(runToResult());
		assertEquals(0, count(world, true));
		assertTrue(GameWorld.levelWon);
		assertTrue("result screen shows a win", ResultScreen.showDetails);
		// Both unused birds add 10000 each to the gold counted before the result.
		assertEquals(before + 2 * 10000, world.gold);
	}

	@Test
	public void levelIsLostWhenBirdsRunOutWithPigsLeft() {
		GameWorld world = open(0);
		for (int i = 0; i < 3; i++) {
			// Three weak, steep shots (-30 degrees, 0.3 pull) use up all three birds without
			// reaching either pig.
			shoot(world, new float[] {-30, 0.3f, -1});
		}
		assertTrue(runToResult());
		assertEquals(0, count(world, false));
		assertEquals(2, count(world, true));
		assertFalse(GameWorld.gameOver);
		assertFalse("result screen shows a loss", ResultScreen.showDetails);
	}

	@Test
	public void starsFollowTheLevelThresholds() {
		open(0);
		// Below 20000 gives one star, 20000 up to 30999 gives two, and 31000 or more gives three.
		int[][] scoreStars = {{0, 1}, {19999, 1}, {20000, 2}, {30999, 2}, {31000, 3}, {90000, 3}};
		for (int i = 0; i < scoreStars.length; i++) {
			LevelScreen.session.score = scoreStars[i][0];
			assertEquals("score " + scoreStars[i][0], scoreStars[i][1], LevelScreen.getStarRating());
		}
		// A LevelData with no file falls back to 40000 and 60000.
		LevelData plain = new LevelData();
		assertEquals(40000, plain.getFirstTimeout());
		assertEquals(60000, plain.getSecondTimeout());
	}

	@Test
	public void blueBirdSplitsIntoThreeOnTap() {
		GameWorld world = open(4);
		assertTrue(waitForBird(world));
		// Level 5 starts with type 56 in the pouch, the blue bird.
		assertEquals(56, world.level.units[world.slingshot.launchedIndex].type.typeId);
		// Taps for the power once the bird passes x = 10.
		shoot(world, new float[] {15, 0.6f, 10});
		frames(2);
		int blue = 0;
		for (int i = 0; i < world.level.unitCount; i++) {
			Creature unit = world.level.units[i];
			// After the split three type-56 units exist; stunned ones are not counted.
			if (unit != null && unit.type.typeId == 56 && !unit.stunned) {
				blue++;
			}
		}
		assertEquals(3, blue);
	}

	@Test
	public void everyLevelStandsStillAtStartAndIsWonByItsShot() {
		for (int index = 0; index < 15; index++) {
			GameWorld world = open(index);
			float[] x = new float[world.level.unitCount];
			float[] y = new float[world.level.unitCount];
			// Starts at 2, skipping unit 0 and the pouch (unit 1).
			for (int i = 2; i < world.level.unitCount; i++) {
				x[i] = world.level.units[i].body.getPosition().x;
				y[i] = world.level.units[i].body.getPosition().y;
			}
			assertTrue(waitForBird(world));
			for (int i = 2; i < world.level.unitCount; i++) {
				Creature unit = world.level.units[i];
				if (!unit.type.isProjectile()) {
					float moved = GameWorld.hypot(unit.body.getPosition().x - x[i], unit.body.getPosition().y - y[i]);
					// Any non-bird unit that drifts 0.05 world units or more before the first shot
					// fails the level.
					assertTrue("level " + (index + 1) + " unit " + i + " moved " + moved, moved < 0.05f);
				}
			}
			// No score may be counted before the first shot.
			assertEquals("level " + (index + 1) + " score at start", 0, world.gold);
			shoot(world, WINNING_SHOTS[index]);
			assertTrue("level " + (index + 1) + " ends", runToResult());
			assertTrue("level " + (index + 1) + " is won", GameWorld.levelWon);
		}
	}
}
