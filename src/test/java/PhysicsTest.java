/*
 * Checks level 1 on the JBox2D world: each test parses the level, builds a fresh GameScreen
 * session, advances it with session.update and then inspects bodies, unit health, score and the
 * contact rules. Units live in world.level.units, with the static ground at index 0, the slingshot
 * at 1 and the level's event entries from index 2. The helpers find units by an inclusive type id
 * range (13–48 blocks, 49–54 pigs, 55–59 birds), pair two units in a contact that is never
 * evaluated, and walk a body's contact edges.
 */
import static org.junit.Assert.*;

import org.jbox2d.collision.Manifold;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.contacts.Contact;
import org.jbox2d.dynamics.contacts.ContactEdge;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game world on JBox2D: level bodies, a slingshot shot that breaks blocks, settling, and canCollide's rules. */
public class PhysicsTest {
	private GameScreen session;
	private GameWorld world;
	private LevelData level;

	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
		// Landscape size set once for the class; the fields are static and shared by every test.
		GameContext.screenW = 400;
		GameContext.screenH = 240;
	}

	/** Level 1 built as LevelScreen builds it: names filled and the level file parsed (onEnter), then the session. */
	@Before
	public void startLevel() {
		// The context, loader and input state are made before LevelScreen, which draws on
		// GameApp.canvas.
		GameApp.canvas = new GameContext();
		GameApp.canvas.hud = new Allocator();
		GameApp.canvas.renderer = new InputState();
		LevelScreen screen = new LevelScreen();
		// Level index 0 is level 1; onEnter parses its file into LevelData.loaded, read back below
		// after setupLevel.
		screen.selectLevel(0);
		screen.onEnter(0);
		session = new GameScreen();
		session.setupLevel(GameApp.canvas);
		level = LevelData.loaded;
		session.beginRound(level);
		world = session.world;
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			session.update();
		}
	}

	/**
	 * Returns the first non-null unit whose type id lies in [fromType, toType], or null; removed
	 * units leave null slots.
	 */
	private Creature firstOf(int fromType, int toType) {
		for (int i = 0; i < world.level.unitCount; i++) {
			Creature c = world.level.units[i];
			if (c != null && c.type.typeId >= fromType && c.type.typeId <= toType) {
				return c;
			}
		}
		return null;
	}

	private static Contact contact(Creature a, Creature b) {
		// The empty evaluate lets init link the two units' first fixtures without building a
		// manifold, so preSolve and canCollide can be called directly.
		Contact c = new Contact(null) {
			public void evaluate(Manifold manifold, Transform xfA, Transform xfB) {
			}
		};
		c.init(a.body.getFixtureList(), b.body.getFixtureList());
		return c;
	}

	/**
	 * True only when a's contact edges reach b's body through a contact that a world step has
	 * marked touching.
	 */
	private static boolean touching(Creature a, Creature b) {
		for (ContactEdge e = a.body.getContactList(); e != null; e = e.next) {
			if (e.other == b.body && e.contact.isTouching()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void levelFileBecomesJBox2DBodies() {
		// Ground, slingshot, then one unit for each event and each point entry.
		assertEquals(2 + level.eventCount + level.pointCount, world.level.unitCount);
		for (int i = 0; i < level.eventCount; i++) {
			Creature c = world.level.units[2 + i];
			assertEquals(level.eventIds[i], c.type.typeId);
			// An event's time and x fields become the body's x and y.
			assertEquals(level.eventTimes[i], c.body.getPosition().x, 0.001F);
			assertEquals(level.eventXs[i], c.body.getPosition().y, 0.001F);
		}
		int bodies = 0;
		// The body count equals unitCount and each body carries user data, so no body exists
		// without a unit.
		for (Body b = world.getPhysics().getBodyList(); b != null; b = b.getNext()) {
			bodies++;
			assertNotNull(b.getUserData());
		}
		assertEquals(world.level.unitCount, bodies);
		assertEquals(BodyType.STATIC, world.level.units[0].body.getType());
		assertEquals(BodyType.STATIC, world.level.units[1].body.getType());
		assertTrue(world.level.units[1].isSlingshot());
		Creature block = firstOf(13, 48);
		Creature pig = firstOf(49, 54);
		Creature bird = firstOf(55, 59);
		assertEquals(BodyType.DYNAMIC, block.body.getType());
		assertEquals(BodyType.DYNAMIC, pig.body.getType());
		assertEquals(BodyType.DYNAMIC, bird.body.getType());
		assertTrue(bird.body.isBullet());
		assertTrue(bird.stunned);
	}

	@Test
	public void launchedBirdBreaksBlocksThroughTheContactListener() {
		frames(60);
		// Units are snapshotted after 60 settling frames; removed units become null in units, but
		// before[] still holds them for the health check.
		Creature[] before = new Creature[world.level.unitCount];
		float[] health = new float[before.length];
		for (int i = 0; i < before.length; i++) {
			before[i] = world.level.units[i];
			health[i] = before[i].health;
		}
		Vec2 sling = world.level.units[1].body.getPosition();
		// Grab is retried once a frame, up to 300 frames, until a bird sits in the pouch.
		for (int i = 0; i < 300 && !world.slingshot.dragging; i++) {
			session.update();
			world.slingshot.grab(sling.x, sling.y);
		}
		assertTrue("bird in the pouch", world.slingshot.dragging);
		// Releasing 5 to the left of the sling launches the bird rightwards, hence x velocity
		// above 40.
		world.slingshot.release(sling.x - 5.0F, sling.y);
		session.update();
		Creature bird = world.level.units[world.level.selectedIndex];
		assertFalse(bird.stunned);
		assertTrue(bird.body.getLinearVelocity().x > 40.0F);
		frames(15);
		assertTrue("falls under gravity", bird.body.getLinearVelocity().y > 5.0F);
		frames(60);
		int hurtBlocks = 0;
		int removedPigs = 0;
		for (int i = 0; i < before.length; i++) {
			int typeId = before[i].type.typeId;
			if (typeId >= 13 && typeId <= 48 && before[i].health < health[i]) {
				hurtBlocks++;
			}
			if (typeId >= 49 && typeId <= 54 && world.level.units[i] == null) {
				removedPigs++;
			}
		}
		assertTrue("a block lost health", hurtBlocks > 0);
		assertTrue("a pig was removed", removedPigs > 0);
		assertTrue("score from damage and removal", world.gold > 0);
	}

	@Test
	public void droppedBodyComesToRestOnTheGround() {
		Creature block = firstOf(13, 48);
		int index = 0;
		while (world.level.units[index] != block) {
			index++;
		}
		// A block of the same type placed at (-12, -6); a positive y velocity means falling, so it
		// must end with y above -6.
		Creature dropped = world.level.replaceUnit(index, block.type.typeId, -12.0F, -6.0F);
		frames(5);
		assertTrue(dropped.body.getLinearVelocity().y > 1.0F);
		frames(120);
		assertSame(dropped, world.level.units[index]);
		assertTrue(dropped.body.getPosition().y > -6.0F);
		assertTrue(touching(dropped, world.level.units[0]));
		assertTrue(dropped.isSafeAt(1.0F));
	}

	/** Turns the first waiting bird into the given type, at rest, and taps for its power as GameWorld.onPress does. */
	private int tapBird(int typeId) {
		Creature waiting = firstOf(55, 59);
		int index = 0;
		while (world.level.units[index] != waiting) {
			index++;
		}
		Vec2 at = waiting.body.getPosition();
		// Velocity is zeroed so the power fires at rest; selection state 1 plus updateSelection
		// acts as the tap.
		world.level.replaceUnit(index, (short) typeId, at.x, at.y).body.setLinearVelocity(new Vec2(0.0F, 0.0F));
		world.level.selectedIndex = index;
		world.level.selectionState = 1;
		world.level.updateSelection();
		return index;
	}

	@Test
	public void birdPowersAtRest() {
		int before = world.level.unitCount;
		int index = tapBird(56);
		// Type 56 adds two units; every unit from the tapped index on must have a finite velocity.
		assertEquals("the blue bird splits", before + 2, world.level.unitCount);
		for (int i = index; i < world.level.unitCount; i++) {
			Vec2 v = world.level.units[i].body.getLinearVelocity();
			assertFalse("unit " + i, Float.isNaN(v.x) || Float.isNaN(v.y));
		}
		tapBird(58);
		// Type 58 appends its egg, type 60, as the last unit.
		Creature egg = world.level.units[world.level.unitCount - 1];
		assertEquals(60, egg.type.typeId);
		assertTrue("the white bird's egg starts whole", egg.isFullHealth());
	}

	@Test
	public void canCollideRules() {
		frames(30);
		Creature ground = world.level.units[0];
		Creature slingshot = world.level.units[1];
		Creature waiting = firstOf(55, 59);
		int i = 0;
		while (world.level.units[i] != waiting) {
			i++;
		}
		// The unit after the first waiting bird stands in as the launched one once stunned is
		// cleared.
		Creature launched = world.level.units[i + 1];
		launched.stunned = false;
		Contact through = contact(launched, waiting);
		// preSolve takes a null manifold here and disables the contact between launched and
		// waiting birds.
		world.preSolve(through, null);
		assertFalse("a waiting bird lets the launched one through", through.isEnabled());
		assertTrue("a waiting bird stands on the ground", UnitGroup.canCollide(contact(waiting, ground), false));
		assertFalse("birds pass the slingshot", UnitGroup.canCollide(contact(slingshot, launched), false));
		waiting.escaped = true;
		assertFalse("the bird in the pouch touches nothing", UnitGroup.canCollide(contact(waiting, ground), false));

		Creature block = firstOf(13, 48);
		float health = block.health;
		Contact resting = contact(block, ground);
		assertTrue("resting pairs still hold each other up", UnitGroup.canCollide(resting, false));
		// The second argument asks about damage: the resting pair still collides, but does no
		// harm.
		assertFalse("resting pairs do no damage", UnitGroup.canCollide(resting, true));
		UnitGroup.resolveCollision(resting);
		assertEquals(health, block.health, 0.0F);
		// With 30 units per second of downward velocity the same pair now costs the block health.
		block.body.setLinearVelocity(new Vec2(0.0F, 30.0F));
		UnitGroup.resolveCollision(resting);
		assertTrue("a moving block is hurt", block.health < health);
	}
}
