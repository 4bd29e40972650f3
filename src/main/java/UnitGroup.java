/*
 * Keeps every creature of a level in one array, builds them from level data, and runs their
 * per-tick behaviour: collision damage, velocity steering, timers, random cooldowns and sounds,
 * the selected unit's one-off ability, and delayed blasts. Physics contact code calls the static
 * canCollide and resolveCollision. resolveCollision only stores velocity offsets, which
 * applyVelocities later writes to the bodies and clears. update lowers timers by 33 per call, runs
 * updateSelection, then fires blasts that addEffect queued in a ten-slot array. Removal nulls a
 * slot without lowering unitCount, so every loop skips null entries.
 */
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.contacts.Contact;

public final class UnitGroup {
	public GameWorld world;
	/**
	 * addUnit fills slots in order and they are never compacted. A removed unit leaves null, and
	 * loops only visit indices below unitCount.
	 */
	public Creature[] units;
	public int unitCount;
	/**
	 * -1 when nothing is selected. updateSelection resets it to -1 when the selected slot is empty
	 * or its isPristineSprinter() is false.
	 */
	public int selectedIndex;
	/**
	 * Indices of the two units spawned by the tank split. Each stays set while emitTrail finds
	 * that unit at full health, then becomes -1.
	 */
	private int leftSpawnIndex;
	private int rightSpawnIndex;
	/**
	 * Value 1 makes the next updateSelection run the selected unit's ability once and then set 2.
	 * With any other value, a selected unit only emits particle 16 while it is at full health.
	 */
	public int selectionState;
	
	/**
	 * Pending blasts, at most ten, where a null slot is free. addEffect fills the first free slot,
	 * and update fires and clears each one when its timer runs out.
	 */
	private LevelConfig[] effects;
	// indices into collisionResults
	private static int slotB = 1;           
	private static int slotA = 2;           
	private static int slotC = 3;           
	private static int slotD = 4;
	private static int slotE = 5;
	private static int slotF = 6;
	private static int slotG = 7;
	private static int slotH = 8;
	private static int slotI = 9;
	private static int slotJ = 10;
	private static int slotK = 11;
	private static int slotL = 12;
	private static int slotM = 13;
	private static int slotN = 14;
	/**
	 * Static scratch storage shared by every resolveCollision call. Each call writes every entry
	 * before it reads it, so nothing carries over between contacts.
	 */
	private static float[] collisionResults = new float[15];

	public UnitGroup(GameWorld world, LevelData levelData) {
		this.world = world;
		units = new Creature[LevelData.totalCapacity];
		effects = new LevelConfig[10];
		unitCount = 0;
		// The leader always sits at index 0 and the boss at index 1, ahead of the event and point
		// units.
		addUnit((short) 0, 0.0f, 0.0f, 0.0f); //leader
		float offset = 0.0f;
		// The boss's y is raised by the posY of a TrackBuilder body chosen by the first point id.
		// Any other id leaves the offset at 0.
		if (levelData.pointIds[0] == 56)
		{
			offset = TrackBuilder.bodies[33].posY;
		}
		else if (levelData.pointIds[0] == 55)
		{
			offset = TrackBuilder.bodies[31].posY;
		}
		else if (levelData.pointIds[0] == 59)
		{
			offset = TrackBuilder.bodies[35].posY;
		}
		else if (levelData.pointIds[0] == 58)
		{
			offset = TrackBuilder.bodies[34].posY;
		}
		else if (levelData.pointIds[0] == 57)
		{
			offset = TrackBuilder.bodies[32].posY;
		}
		addUnit((short)1, levelData.firstX, levelData.firstY + offset, 0.0f); //boss
		for (int i = 0; i < levelData.eventCount; i++) {
			// Event entries with id -1, or whose id makes CreatureTypes.getType return null, add
			// no unit.
			if (levelData.eventIds [i] != -1) {
				short type;
				if (CreatureTypes.getType(type = levelData.eventIds[i]) != null) 
					addUnit(type, levelData.eventTimes[i], levelData.eventXs[i], levelData.eventYs[i] * 0.0174533f); //angle given in degrees
			}
		}
		// Every point entry adds a unit, with no type check and at angle 0.
		for (int j = 0; j < levelData.pointCount; j++)
		{
			addUnit(levelData.pointIds[j], levelData.pointXs[j], levelData.pointYs[j], 0.0f);
		}

		selectedIndex = -1;
		leftSpawnIndex = -1;
		rightSpawnIndex = -1;
		selectionState = 0;
	}
	
	private void addUnit(short index, float x, float y, float angle) {
		// Callers must keep unitCount below the array length; this method does not check it.
		units[unitCount] = new Creature(world.getPhysics(), index, x, y, angle);
		unitCount++;
	}
	
	/**
	 * Overwrites slot index without changing unitCount, so loops only see the new unit when index
	 * is below unitCount. Any existing unit is removed quietly first, so its body is destroyed
	 * with no score or effects.
	 */
	public final Creature replaceUnit(int index, short creatureIndex, float x, float y) {
		if (units[index] != null) {
			removeUnit(index, false);
			units[index] = null;
		}
		units[index] = new Creature(world.getPhysics(), creatureIndex, x, y, 0.0f);
		return units[index];
	}
	
	/**
	 * Returns false as soon as any unit fails isSafeAt(5). With seekHp, it also returns false when
	 * a projectile that is not stunned is below full health. An empty group returns true.
	 */
	public final boolean allUnitsReady(boolean seekHp) {
		for (int i = 0; i < unitCount; i++)
		{
			if (units[i] != null)
			{
				if (units[i].isSafeAt(5.0f) == false)
				{
					return false;
				}
				if (seekHp == true) {
					if (units[i].isProjectile() == true && units[i].stunned == false)
					{
						if (!units[i].isFullHealth())
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Trades damage between the two touching creatures in proportion to their momentum difference.
	 * When A's applyDamage result is at or below zero, B keeps a fraction of its velocity as an
	 * offset; the same rule applies with A and B swapped.
	 */
	public static void resolveCollision(Contact collision) {
		if (canCollide(collision, true) == false) {
			return;
		}
		
		Creature creatureA = (Creature)(collision.getFixtureA().getBody().getUserData());
		Creature creatureB = (Creature)(collision.getFixtureB().getBody().getUserData());
		collisionResults[0] = 1.0f;
		collisionResults[slotA] = 1.0f;
		collisionResults[slotB] = 1.0f;
		collisionResults[slotC] = 1.0f;
		collisionResults[0] = creatureA.getDamageMultiplier(creatureB.getStats());
		collisionResults[slotA] = creatureA.getSlowMultiplier(creatureB.getStats());
		collisionResults[slotB] = creatureB.getDamageMultiplier(creatureA.getStats());
		collisionResults[slotC] = creatureB.getSlowMultiplier(creatureA.getStats());
		
		// Difference of the two momentum vectors; its length divided by 10 is the base damage.
		// Example: masses 2 and 1 with velocities (3,0) and (-1,0) give (6 + 1, 0) = (7,0) and a
		// base of 0.7.
		collisionResults[slotE] = creatureA.body.getMass() * creatureA.body.getLinearVelocity().x - creatureB.body.getMass() * creatureB.body.getLinearVelocity().x;
		collisionResults[slotF] = creatureA.body.getMass() * creatureA.body.getLinearVelocity().y - creatureB.body.getMass() * creatureB.body.getLinearVelocity().y;
		collisionResults[slotD] = ((float)Math.sqrt(collisionResults[slotE] * collisionResults[slotE] + collisionResults[slotF] * collisionResults[slotF])) / 10.0f;
		
		// Each side's damage is its multiplier against the other's stats times the base: G goes to
		// B and H goes to A.
		collisionResults[slotG] = collisionResults[0] * collisionResults[slotD];
		collisionResults[slotH] = collisionResults[slotB] * collisionResults[slotD];
		// Health before the hit, floored at zero, is used below to measure how far the damage went
		// past it.
		collisionResults[slotI] = Math.max(0.0f, (float)creatureA.health);
		collisionResults[slotJ] = Math.max(0.0f, (float)creatureB.health);
		collisionResults[slotK] = creatureA.applyDamage(collisionResults[slotH], true, creatureB.isProjectile());
		collisionResults[slotL] = creatureB.applyDamage(collisionResults[slotG], true, creatureA.isProjectile());

		// Both creatures are flagged flipped on every contact that passes canCollide.
		creatureA.flipped = true;
		creatureB.flipped = true;
		if ((float)collisionResults[slotK] <= 0.0f)
		{
			// The share of A's damage that exceeded its health, times B's slow multiplier, capped
			// at 1. Example: H = 50, I = 20 and C = 1 give (50 - 20) / 50 = 0.6, so B's velocity
			// is set to 0.6 of its current value when applyVelocities next runs.
			collisionResults[slotN] = ((collisionResults[slotH] - collisionResults[slotI]) / collisionResults[slotH]) * collisionResults[slotC];
			if (collisionResults[slotN] > 1) collisionResults[slotN] = 1.0f;
			// An existing offset vector is reused instead of allocating a new one.
			if ((creatureB.offset != null))
			{
				creatureB.offset.coordX = creatureB.body.getLinearVelocity().x * collisionResults[slotN];
				creatureB.offset.coordY = creatureB.body.getLinearVelocity().y * collisionResults[slotN];
			}
			else 
				creatureB.offset = new Vector2(creatureB.body.getLinearVelocity().x * collisionResults[slotN], creatureB.body.getLinearVelocity().y * collisionResults[slotN]);
		}
		if ((float)collisionResults[slotL] <= 0.0f)
		{
			// Same rule with the roles swapped: damage past B's health, scaled by A's slow
			// multiplier, sets A's offset.
			collisionResults[slotM] = ((collisionResults[slotG] - collisionResults[slotJ]) / collisionResults[slotG]) * collisionResults[slotA];
			if (collisionResults[slotM] > 1) collisionResults[slotM] = 1.0f;
			if (creatureA.offset == null)
				creatureA.offset = new Vector2(creatureA.body.getLinearVelocity().x * collisionResults[slotM], creatureA.body.getLinearVelocity().y * collisionResults[slotM]);
			else
			{
				creatureA.offset.coordX = creatureA.body.getLinearVelocity().x * collisionResults[slotM];
				creatureA.offset.coordY = creatureA.body.getLinearVelocity().y * collisionResults[slotM];
			}
		}
	}
	
	/**
	 * Checks run in order and the first match rejects the contact. Null user data, an escaped
	 * creature, projectile–slingshot pairs, a projectile against a stunned creature, two
	 * full-health tanks, and scout–egg pairs never collide.
	 */
	public static boolean canCollide(Contact collision, boolean scanRange) {
		Creature creatureA = (Creature)(collision.getFixtureA().getBody().getUserData());
		Creature creatureB = (Creature)(collision.getFixtureB().getBody().getUserData());
		if (creatureA == null || creatureB == null) {
			return false;
		} else if (creatureA.escaped || creatureB.escaped) {
			return false;
		} else if (creatureA.isProjectile() && creatureB.isSlingshot()) {
			return false;
		} else if (creatureB.isProjectile() && creatureA.isSlingshot()) {
			return false;
		} else if (creatureA.isProjectile() && creatureB.stunned) {
			return false;
		} else if (creatureB.isProjectile() && creatureA.stunned) {
			return false;
		} else if (creatureA.isTank() && creatureB.isTank() && creatureA.isFullHealth() && creatureB.isFullHealth()) {
			return false;
		} else if ((creatureA.isScout() && creatureB.isEgg()) || (creatureB.isScout() && creatureA.isEgg())) {
			return false;
		} else if (scanRange == true) {
			if (creatureA.isSafeAt(10.0f) && creatureB.isSafeAt(10.0f)) {
				return false;
			}
			if (creatureA.isProjectile() && creatureB.isProjectile()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Removes units with health at or below zero, applies and clears offsets stored by
	 * resolveCollision, then nudges full-health units toward their target velocity.
	 */
	public final void applyVelocities() {
		for (int i = 0; i < unitCount; i++) {
			if (units[i] == null) continue;

			Creature creature = units[i];
			if (creature.health <= 0) {
				// This removal shows effects and adds score, so a unit killed in a collision is
				// scored when this method runs.
				removeUnit(i, true);
			} else {
				if (creature.offset != null) {
					// The offset replaces the whole velocity once and is then cleared, so it is
					// applied only once.
					creature.body.setLinearVelocity(new Vec2(creature.offset.coordX, creature.offset.coordY));
					creature.offset = null;
				}
				
				if (creature.isFullHealth()) {
					// steer the velocity towards the target values by a small step per tick
					if (creature.targetVelocityX != -99999.0f) {
						float targetX = creature.body.getLinearVelocity().x;
						if (creature.targetVelocityX < targetX)
						{
							targetX -= 0.002475f; 
							targetX = Math.max(creature.targetVelocityX, targetX);
						}
						else if (creature.targetVelocityX > targetX)
						{
							targetX += 0.002475f; 
							targetX = Math.min(creature.targetVelocityX, targetX);
						}
						// Writes straight into the vector returned by getLinearVelocity. In JBox2D
						// that vector is the body's own velocity, so no setter call is needed.
						creature.body.getLinearVelocity().x = targetX;
					}
					if (creature.targetVelocityY != -99999.0f) {
						float targetY = creature.body.getLinearVelocity().y;
						float changeY;
						// Negative targets use the larger step 0.002475; all others use 0.000495.
						if (creature.targetVelocityY < 0.0f)
						{
							changeY = 0.002475f;
						}
						else
						{
							changeY = 0.000495f;
						}
						// Only a y velocity above the target is changed: it moves down and is
						// clamped at the target.
						if (creature.targetVelocityY < targetY)
						{
							targetY -= changeY;
							targetY = Math.max(creature.targetVelocityY, targetY);
						}
						creature.body.getLinearVelocity().y = targetY;
					}
				}
			}
		}
	}
	
	public final void update() {
		//count all units that are in the air
		int airborne = 0;
		// Counts are taken before the main loop, so units removed during it still lower this
		// call's chances.
		for (int ai = 0; ai < unitCount; ++ai) {
			if (units[ai] != null) {
				if (units[ai].isPig()) {
					++airborne;
				}
			}
		}
		float a1f = (float)airborne;
		//count all units that are elite
		int elites = 0;
		for (int ai = 0; ai < unitCount; ++ai) {
			if (units[ai] != null) {
				if (units[ai].isProjectile()) {
					++elites;
				}
			}
		}
		float bossesf = (float)elites;
		for (int i = 0; i < unitCount; i++) {
			if (units[i] == null) continue;

			Creature creature = units[i];
			if (creature.isOutOfBounds() || creature.shouldFire()) {
				removeUnit(i, true);
				continue;
			}

			// Age grows by 33 per call until it reaches lifetime. A sprinter then queues blast
			// type 1 at its position before it is removed.
			if (creature.lifetime > 0) {
				creature.age += 33;
				if (creature.age >= creature.lifetime) {
					if (creature.isSprinter()) {
						Vector2 coordinates = new Vector2(creature.body.getPosition().x, creature.body.getPosition().y);
						addEffect(1, coordinates.coordX, coordinates.coordY);
					}
					// Setting the local to null skips the rest of the loop body for the removed
					// unit.
					creature = null;
					removeUnit(i, true);
				}
			}
			
			if (creature != null) {
				if (creature.isProjectile() && creature.isFullHealth() && i == selectedIndex) {
					creature.isScout();
				}
				// bonus and cooldown both count down by 33. The selected unit never counts its
				// cooldown down, but it may roll for a new one on every call.
				if (creature.bonus > 0) {
					creature.bonus -= 33;
				} else if (creature.cooldown <= 0 && i != selectedIndex) {
					// With n such units, the chance per call is 33 / (1000 (n + 1)); with two, it
					// is about 1.1 percent. More units make each one less likely to act.
					if (creature.isProjectile() && (RandomUtil.random.nextFloat() * 1000.0f * (bossesf + 1.0f) < 33.0f)) {
						creature.bonus = 300;
					} else if (creature.isPig() && (RandomUtil.random.nextFloat() * 1000.0f * (a1f + 1.0f) < 33.0f)) {
						creature.bonus = 300;
					}
				}
				if (creature.cooldown <= 0 || i == selectedIndex) {
					if (creature.bonus <= 0 && !GameWorld.gameOver) {
						// The cooldown of 750 is set either way. Projectiles play sound 3 only
						// while camera progress is at or below 0 and the slingshot is not
						// dragging. Pigs play it only when progress is at least 10000.
						if (creature.isProjectile() && creature.escaped == false && (RandomUtil.random.nextFloat() * 1500.0f * (bossesf + 1.0f) < 33.0f)) {
							creature.cooldown = 750;
							if (world.camera.progress <= 0.0f && world.slingshot.dragging == false)
							{
								creature.playSound((short) 3);
							}
						} else if (creature.isPig() && (RandomUtil.random.nextFloat() * 1500.0f * (a1f + 1.0f) < 33.0f)) {
							creature.cooldown = 750;
							if (world.camera.progress >= 10000.0f)
							{
								creature.playSound((short) 3);
							}
						}
					}
				} else {
					creature.cooldown -= 33;
				}
				// A stunned, unescaped, non-static projectile gets an impulse of mass times 10 to
				// 15 along negative y. The chance is 33/3000, about 1.1 percent per call.
				if (creature.isProjectile() && creature.stunned && creature.escaped == false) {
					if (creature.body.getType() != BodyType.STATIC) {
						if ((RandomUtil.random.nextFloat() * 3000.0f) < 33.0f) {
							float velocity = 10.0f + RandomUtil.random.nextFloat() * 5.0f;
							Vec2 force = new Vec2(0.0f, -velocity * creature.body.getMass());
							Vec2 point = creature.body.getPosition();
							creature.body.applyLinearImpulse(force, point);
						}
					}
				}
			}
		}
		// Selection runs after removals, so a selected unit removed this call is found null and
		// the selection is cleared.
		updateSelection();
		// count down pending blasts; on expiry push and damage the units nearby
		for (int e = 0; e < effects.length; e++) {
			if (effects[e] != null) {
				LevelConfig effect = effects[e];
				Creature[] u = units;
				boolean cont = true;
				// A blast fires on the call its timer reaches zero or below, and its slot is freed
				// on that same call.
				effect.timer -= 33.0f;
				if (effect.timer > 0) {
					cont = false;
				}
				
				if (cont) {
					for (int j = 0; j < u.length; j++) {
						Creature creature = u[j];
						if (creature != null) {
							// Stunned projectiles are neither pushed nor damaged by blasts.
							if (creature.isProjectile() && creature.stunned) continue;
							Vector2 coordinates = new Vector2(creature.body.getPosition().x, creature.body.getPosition().y);
							float dx = coordinates.coordX - effect.speedX;
							float dy = coordinates.coordY - effect.speedY;
							float dist = GameWorld.hypot(dx, dy);
							float maxDist = effect.jumpPower;
							float clipMax = effect.friction;
							// speedX and speedY are the blast centre; jumpPower is the push radius
							// and friction the damage radius.
							if (dist <= maxDist) {
								// Force falls off with the truncated distance, floored at 1:
								// distance 0.6 divides by 1, and 3.7 divides by 3. The impulse
								// points away from the centre and is applied at the centre point.
								float force = effect.gravity / Math.max(1.0f, (float)((int) dist));
								Vec2 vfx = new Vec2(force * (dx / dist), force * (dy / dist));
								Vec2 vSrc = new Vec2(effect.speedX, effect.speedY);
								creature.body.applyLinearImpulse(vfx, vSrc);
							}
							if (dist <= clipMax) {
								float dmg = effect.maxSpeed / Math.max(1.0f, (float) (int) dist);
								// Blast damage passes false for both flags, unlike collision
								// damage. It uses the same truncated-distance falloff.
								creature.applyDamage(dmg, false, false);
							}
						}
					}
				}
				if (cont)
				{
					// Each fired blast emits particle 20 at its centre and plays sound 32.
					world.effects.emit(20, effects[e].speedX, effects[e].speedY, 1.0f, 1.0f);
					int diff = effects[e].difficulty;
					SoundChannels.playRotating(32, true);
					effects[e] = null;
				}
			}
		}
	}
	
	/**
	 * Returns false and drops the blast when all ten slots are in use.
	 */
	private boolean addEffect(int effect, float x, float y) {
		int slot = -1;
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] == null) {
				slot = i;
				break;
			}
		}
		if (slot < 0) {
			return false;
		}
		effects[slot] = new LevelConfig(effect, x, y);
		return true;
	}
	

	/**
	 * With a selected unit whose isPristineSprinter() is true, state 1 runs its ability by type,
	 * then plays a sound and particle unless it is enraged, then moves to state 2. In other
	 * states, particle 16 is emitted at the unit while it is at full health. A missing or
	 * non-pristine selection is cleared and removeExpired is called.
	 */
	public final void updateSelection()
	{
		float x, y, velX, velY, lenForce, targetForce, contactX, contactY;
		if (selectedIndex >= 0)
		{
			if ((units[selectedIndex] != null) && units[selectedIndex].isPristineSprinter())
			{
				if (selectionState == 1) 
				{
					if (!units[selectedIndex].enraged || units[selectedIndex].isSprinter())
					{
						// A sprinter's remaining life is scaled to 100 while its progress is kept:
						// age 300 of lifetime 600 becomes age 50 of 100. With no lifetime, age
						// restarts at 0. Lifetimes from 1 to 100 are left unchanged.
						if (units[selectedIndex].isSprinter() && (units[selectedIndex].lifetime <= 0 || units[selectedIndex].lifetime > 100))
						{
							if (units[selectedIndex].lifetime > 0)
							{
								units[selectedIndex].age = 100 * units[selectedIndex].age / units[selectedIndex].lifetime;
							}
							else 
								units[selectedIndex].age = 0;
							units[selectedIndex].lifetime = 100;
						}
						else if (units[selectedIndex].isShielded())
						{
							units[selectedIndex].boostSpeed(46.25f);
						}
						else if (units[selectedIndex].isTank()) 
						{
							units[selectedIndex].boostSpeed(0.0f);
							velX = units[selectedIndex].body.getLinearVelocity().x; 
							velY = units[selectedIndex].body.getLinearVelocity().y; 
							lenForce = GameWorld.hypot(velX, velY);
							contactX = units[selectedIndex].body.getPosition().x;
							contactY = units[selectedIndex].body.getPosition().y;
							// Unit direction of the velocity, with x negated. The two new units
							// sit one unit to either side and get the velocity plus or minus 7 at
							// right angles to it. Example: velocity (3,4) gives x = -0.6 and y =
							// 0.8, spawn offsets (-0.8, 0.6) and (0.8, -0.6), and velocities
							// (-2.6, 8.2) and (8.6, -0.2). A zero velocity puts both at the same
							// point with zero velocity.
							x = lenForce > 0.0f ? -velX / lenForce : 0.0f; 
							y = lenForce > 0.0f ? velY / lenForce : 0.0f; 
							targetForce = 7.0f; 
							// split into two units thrown off sideways to the current velocity
							addUnit((short) 56, contactX - y, contactY - x, 0.0f);
							units[unitCount - 1].body.setLinearVelocity(new Vec2(velX - targetForce * y, velY - targetForce * x));
							units[unitCount - 1].stunned = false;
							units[unitCount - 1].body.setAwake(true);
							// Friction and restitution come from the new unit's stats fields fade
							// and drag.
							units[unitCount - 1].body.getFixtureList().setFriction(units[unitCount - 1].getStats().fade);
							units[unitCount - 1].body.getFixtureList().setRestitution(units[unitCount - 1].getStats().drag); 
							leftSpawnIndex = unitCount - 1;
							addUnit((short) 56, contactX + y, contactY + x, 0.0f); 
							units[unitCount - 1].body.setLinearVelocity(new Vec2(velX + targetForce * y, velY + targetForce * x));
							units[unitCount - 1].stunned = false;
							units[unitCount - 1].body.setAwake(true);
							units[unitCount - 1].body.getFixtureList().setFriction(units[unitCount - 1].getStats().fade);
							units[unitCount - 1].body.getFixtureList().setRestitution(units[unitCount - 1].getStats().drag); 
							rightSpawnIndex = unitCount - 1;
						}
						else if (units[selectedIndex].isScout()) 
						{
							// Spawns type 60 at +1 in y with velocity (0,100), kicks the scout
							// with an impulse applied 0.5 left of its centre, and moves the
							// selection to the new unit. The checks below therefore see the
							// spawned unit.
							addUnit((short) 60, units[selectedIndex].body.getPosition().x, units[selectedIndex].body.getPosition().y + 1.0f, 0.0f);
							units[unitCount - 1].body.setLinearVelocity(new Vec2(0, 100));
							units[selectedIndex].body.applyLinearImpulse(new Vec2(700.0f, -1400.0f), new Vec2(units[selectedIndex].body.getPosition().x - 0.5f, units[selectedIndex].body.getPosition().y));
							units[selectedIndex].enraged = true;
							selectedIndex = unitCount - 1;
						}
					}
					// Sound and particle 19 are skipped once the selected unit is enraged. Type 55
					// gets sound 19 but no particle.
					if (units[selectedIndex].enraged == false) {
						if (units[selectedIndex].isShielded())
						{
							SoundChannels.playRotating(23, true);
						}
						else if (units[selectedIndex].isScout())
						{
							SoundChannels.playRotating(25, true);
						}
						else if (units[selectedIndex].isTank())
						{
							SoundChannels.playRotating(21, true);
						}
						else if (units[selectedIndex].type.typeId == 55)
						{
							SoundChannels.playRotating(19, true);
						}
						if (units[selectedIndex].type.typeId != 55)
						{
							Vector2 contactPoint = new Vector2(units[selectedIndex].body.getPosition().x, units[selectedIndex].body.getPosition().y);
							world.effects.emit(19,
									contactPoint.coordX,
									contactPoint.coordY,
									1, 1.0f);
						}
					}
					// Projectiles are marked enraged after their ability, so a non-sprinter
					// projectile skips the ability branch if state 1 comes round again.
					if (units[selectedIndex].isProjectile())
					{
						units[selectedIndex].enraged = true;
					}
					selectionState = 2;
				}
				else
				{
					// In other states, a scout that is already enraged gets no particle.
					if (!units[selectedIndex].isScout() || !units[selectedIndex].enraged)
					{
						if (units[selectedIndex].isFullHealth())
						{
							Vector2 contactPoint = new Vector2(units[selectedIndex].body.getPosition().x, units[selectedIndex].body.getPosition().y);
							world.effects.emit(16, 
									contactPoint.coordX,
									contactPoint.coordY,
									1, 1.0f);
						}
					}
				}
			}
			else
			{
				selectedIndex = -1;
				selectionState = 0;
				world.effects.removeExpired();
			}
		}
		
		// Each trail continues on every call until emitTrail reports that its spawned unit is gone
		// or below full health.
		if (leftSpawnIndex != -1) 
		{
			leftSpawnIndex = emitTrail(leftSpawnIndex, 17);
		}
		
		if (rightSpawnIndex != -1)
		{
			rightSpawnIndex = emitTrail(rightSpawnIndex, 18);
		}
	}
	
	/**
	 * Returns index to keep the trail going, or -1 to stop it.
	 */
	private int emitTrail(int index, int particleType) {
		if (units[index] != null)
		{
			if (units[index].isFullHealth())
			{
				Vector2 contactPoint = new Vector2(units[index].body.getPosition().x, units[index].body.getPosition().y);
				world.effects.emit(particleType, 
						contactPoint.coordX,
						contactPoint.coordY,
						1, 1.0f);
				return index;
			}
		}
		return -1;
	}

	/**
	 * Requires a non-null unit at j. With showEffect, egg units queue blast 0 and tnt units queue
	 * blast 2, while other non-projectiles add their cost to the score. Death particles, pig and
	 * attacker extras, and sound 1 follow. The body is always destroyed and the slot nulled;
	 * unitCount stays the same.
	 */
	public final void removeUnit(int j, boolean showEffect) {
		if (showEffect) {
			if (units[j].isEgg())
			{
				Vector2 contactPoint = new Vector2(units[j].body.getPosition().x, units[j].body.getPosition().y);
				addEffect(0, 
						contactPoint.coordX,
						contactPoint.coordY);
			}
			else if (units[j].isTnt())
			{
				Vector2 contactPoint = new Vector2(units[j].body.getPosition().x, units[j].body.getPosition().y);
				addEffect(2, 
						contactPoint.coordX,
						contactPoint.coordY);
			}
			else if (!units[j].isProjectile())
			{
				world.screen.addScore(units[j].type.cost);
			}
			Vector2 contactPoint = new Vector2(units[j].body.getPosition().x, units[j].body.getPosition().y);
			// The particle kind comes from the unit's stats and is scaled by its maximum health.
			world.effects.emit(units[j].type.stats.kind,
					contactPoint.coordX,
					contactPoint.coordY,
					units[j].computeMaxHealth(),
					2.5f);
			if (units[j].isPig())
			{
				Vector2 effectTarget = new Vector2(units[j].body.getPosition().x, units[j].body.getPosition().y);
				world.effects.emit(27, 
						effectTarget.coordX,
						effectTarget.coordY - 2.0f,
						1, 1.0f);
			}
			if (units[j].isAttacker())
			{
				//spawn text above this
				Vector2 effectTarget = new Vector2(units[j].body.getPosition().x, units[j].body.getPosition().y);
				world.effects.emitText(units[j].type.cost+"", 
						effectTarget.coordX,
						effectTarget.coordY - 1.0f);
			}
			units[j].playSound((short) 1);
		}
		world.getPhysics().destroyBody(units[j].body);
		units[j] = null;
	}
	
	public final boolean hasPigs() {
		for (int i = 0; i < unitCount; i++)
		{
			if (units[i] != null)
			{
				if (units[i].isPig())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True while any unit is not yet safe at 5, or while any projectile remains.
	 */
	public final boolean hasAttackingUnit() {
		if (allUnitsReady(false) == false)
		{
			return true;
		}
		for (int i = 0; i < unitCount; i++)
		{
			if (units[i] != null)
			{
				if (units[i].isProjectile())
				{	
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets bit typeId - 55 for projectile types 55 to 59, so typeId 57 sets bit 2, value 4. Other
	 * types add no bit.
	 */
	public final int birdMask() {
		int elites = 0;
		for (int i = 0; i < unitCount; i++) {
			if (units[i] != null) {
				if (units[i].isProjectile()) {
					int index;
					if ((index = units[i].type.typeId - 55) >= 0 && index <= 4) {
						elites |= 1 << index;
					}
				}
			}
		}
		return elites;
	}

	/**
	 * Awards at most one stunned projectile per call. Setting fast stops the same unit from being
	 * awarded again, so callers can repeat the call until it returns false.
	 */
	public final boolean awardUnusedBird() {
		for (int i = 0; i < unitCount; i++) {
			if (units[i] != null) {
				if (units[i].isProjectile() && units[i].stunned && !units[i].fast) {
					units[i].fast = true;
					units[i].cooldown = 750;
					units[i].playSound((short) 3);
					world.screen.addScore(10000);
					//play effect above this
					Vector2 visualPoint = new Vector2(units[i].body.getPosition().x, units[i].body.getPosition().y);
					world.effects.emit(ParticleSystem.keyToType(units[i].type.typeId), visualPoint.coordX, visualPoint.coordY - 2.0f, 1, 1.0f);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes every unit quietly and drops the array. The group must not be used afterwards, since
	 * every other method reads units.
	 */
	public final void releaseAll() {
		for (int i = 0; i < unitCount; i++) {
			if (units[i] != null) {
				removeUnit(i, false);
			}
		}
		units = null;
	}
}
