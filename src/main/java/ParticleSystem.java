/**
 * Keeps a fixed pool of up to 250 Animation particles and spawns them from integer particle types.
 * Each type sets its own jitter, count, velocity, lifetime, spin and sprite frames. Callers add
 * particles with emit or emitText, step them with compact, and draw them in two passes split by
 * each particle's finished flag. A frame's trail particles are cleared with reset followed by
 * removeExpired. Every method shares the slot array and particleCount, the highest index that may
 * hold a particle, so loops run up to and including it.
 */
public final class ParticleSystem
{

	/**
	 * Moves every trail's last position far away, so the next emit of types 16 to 18 passes the
	 * distance check, and restarts each trail's frame cycle at its first sprite.
	 */
	public final void reset() {
		frame++;
		cycleA = 0;
		lastX16 = -10000.0F;
		lastY16 = -10000.0F;
		cycleB = 0;
		lastX17 = -10000.0F;
		lastY17 = -10000.0F;
		cycleC = 0;
		lastX18 = -10000.0F;
		lastY18 = -10000.0F;
	}

	/**
	 * After reset has incremented frame, frame - 1 is the counter's previous value, and particles
	 * whose layer equals it are cleared.
	 */
	public final void removeExpired() {
		for(int i = 0; i <= particleCount; i++)
			if(particles[i] != null && particles[i].layer == frame - 1) {
				removeAt(i);
			}

	}

	/**
	 * Steps each particle by 33 and frees those whose advance returns true; i ends at the highest
	 * surviving index, so particleCount shrinks to it, or to 0 when none remain.
	 */
	public final void compact() {
		int i = 0;
		for(int j = 0; j <= particleCount; j++) {
			if(particles[j] == null)
				continue;
			if(particles[j].advance(33)) {
				removeAt(j);
				continue;
			}
			i = j;
		}

		particleCount = i;
	}

	/**
	 * Draws only finished particles, and drawFront draws the rest, so calling both draws each
	 * particle once.
	 */
	public final void drawBehind() {
		for(int i = 0; i <= particleCount; i++)
			if(particles[i] != null && particles[i].finished) {
				particles[i].draw();
			}

	}

	public final void drawFront() {
		for(int i = 0; i <= particleCount; i++)
			if(particles[i] != null && !particles[i].finished) {
				particles[i].draw();
			}

	}

	/**
	 * Frees a slot without lowering particleCount; compact later shrinks that bound.
	 */
	private void removeAt(int frame)
	{
		if(particles[frame] != null) {
			Animation[] animations = particles;
		}
		particles[frame] = null;
	}

	/**
	 * Type 0 means nothing to emit.
	 */
	public final void emit(int particleType, float x, float y, float power, float scale)
	{
		if(particleType == 0)
			return;
		// trail types skip emission until the position has moved far enough
		if(particleType == 16) {
			float dx = x - lastX16;
			float dy = y - lastY16;
			// Compares the squared distance against 20, so a move of 3,3 gives 18 and is skipped,
			// while a move of 3,4 gives 25, emits and stores the new point.
			if((dx * dx + dy * dy) < 20.0F)
				return;
			lastX16 = x;
			lastY16 = y;
		}
		if(particleType == 17) {
			float dx = x - lastX17;
			float dy = y - lastY17;
			if((dx * dx + dy * dy) < 20.0F)
				return;
			lastX17 = x;
			lastY17 = y;
		}
		if(particleType == 18) {
			float dx = x - lastX18;
			float dy = y - lastY18;
			if((dx * dx + dy * dy) < 20.0F)
				return;
			lastX18 = x;
			lastY18 = y;
		}
		// Each search starts at the slot just filled, so one batch scans the array only once.
		int previousSlot = 0;
		float sqrt_power = (float)Math.sqrt(power);
		int count = 1;
		// Only sparks, bursts and types outside the named groups get extra particles, count = 1 +
		// (int)(power * scale * 0.4); power 5 and scale 1 give 1 + 2 = 3.
		if(!isSpecial(particleType) && !isGlow(particleType) && particleType != 11 && particleType != 12 && particleType != 20 && particleType != 16 && particleType != 17 && particleType != 18 && particleType != 19 && particleType != 0)
			count += (int)((power * scale * 0.40) * 1.0);
		for(int ci = 0; ci < count; ci++)
		{
			// When the pool is full, the rest of the batch is dropped.
			if((previousSlot = findFreeSlot(previousSlot)) < 0) {
				return;
			}
			// Scattered types spread by up to sqrt(power) on each axis; power 4 puts x anywhere in
			// [x - 2, x + 2).
			float x_prime = jitter(particleType, x, sqrt_power);
			float y_prime = jitter(particleType, y, sqrt_power);
			float start_rotation = 0.0F;
			float startVelX = 0.0F;
			float startVelY = 0.0F;
			float rot_velo = 0.0F;
			if(!isSpecial(particleType) && !isGlow(particleType) && particleType != 11 && particleType != 12 && particleType != 20 && particleType != 16 && particleType != 17 && particleType != 18 && particleType != 19 && particleType != 0)
				start_rotation = RandomUtil.random.nextFloat() * 6.28318548F;
			if(isSpark(particleType)) {
				// Spark velocity lies in [-1, 1) on each axis, while bursts below spread wider,
				// over [-2.5, 2.5) by [-2, 2).
				startVelX = -1F + RandomUtil.random.nextFloat() * 2.0F;
				startVelY = -1F + RandomUtil.random.nextFloat() * 2.0F;
			}
			if(isBurst(particleType)) {
				startVelX = -2.5F + RandomUtil.random.nextFloat() * 5.0F;
				startVelY = -2F + RandomUtil.random.nextFloat() * 4F;
			}
			if(isSpark(particleType) || isBurst(particleType))
				rot_velo = -1.57079637F + RandomUtil.random.nextFloat() * 3.14159274F;
			// Trail types and any unlisted type keep -1; a spark lives 1250 plus up to 250 *
			// scale.
			int lifetime = -1;
			if(isSpark(particleType))
				lifetime = (int)(1250F + RandomUtil.random.nextFloat() * 250F * scale);
			else
			if(isBurst(particleType))
				lifetime = 1500;
			else
			if(isSpecial(particleType))
				lifetime = 500;
			else
			if(particleType == 11)
				lifetime = 500;
			else
			if(particleType == 12)
				lifetime = 400;
			else
			if(isGlow(particleType))
				lifetime = 1000;
			else
			if(particleType == 20)
				lifetime = 350;
			else
			if(particleType == 16 || particleType == 17 || particleType == 18 || particleType == 19)
				lifetime = -1;
			float rotationScalar = 0.0F;
			if(isSpark(particleType))
				rotationScalar = 1.0F;
			else
			if(isGlow(particleType))
				rotationScalar = -5F;
			else
			if(particleType == 8)
				rotationScalar = 8F;
			else
			if(particleType == 7)
				rotationScalar = 6F;
			else
			if(particleType == 9)
				rotationScalar = 5F;
			boolean flag = particleType == 16 || particleType == 17 || particleType == 18 || particleType == 19 || isSpark(particleType);
			// Only trail types carry the current frame counter, and every other type passes -1.
			int stampFrame = particleType != 16 && particleType != 17 && particleType != 18 && particleType != 19 ? -1 : frame;
			int[] frames;
			if(isSpark(particleType)) {
				int baseFrame = 194;
				if(particleType == 2)
					baseFrame = 197;
				if(particleType == 5)
					baseFrame = 191;
				if(particleType == 3)
					baseFrame = 188;
				if(particleType == 4)
					baseFrame = 185;
				if(particleType == 6)
					baseFrame = 185;
				// Adds 0, 1 or 2 to the base, with types 4 and 6 sharing 185 and type 1 keeping
				// 194.
				int sparkFrame = (int)(baseFrame + RandomUtil.random.nextFloat() * 3F);
				// Two independent 10% checks send about 0.1 + 0.9 × 0.1 = 19% of sparks to frame
				// 168.
				if(RandomUtil.random.nextFloat() > 0.9)
					sparkFrame = 168;
				else
				if(RandomUtil.random.nextFloat() > 0.9)
					sparkFrame = 168;
				frames = new int[] {
					sparkFrame
				};
			} else
			if(isGlow(particleType)) {
				frames = new int[] {
					particleType == 27 ? 201 : 200
				};
			} else
			if(isSpecial(particleType)) {
				frames = new int[] {
					166, 167
				};
			} else
			if(particleType == 11) {
				frames = new int[] {
					166, 167
				};
			} else
			if(particleType == 12) {
				frames = new int[] {
					168
				};
			} else
			if(particleType == 20) {
				frames = new int[] {
					172, 173
				};
			} else
			if(isBurst(particleType)) {
				// Type 7 picks from 174 to 176, type 8 from 177 to 179, and type 9 from 180 to
				// 184.
				int burstFrame = 168;
				if(particleType == 7)
					burstFrame = (int)(174F + RandomUtil.random.nextFloat() * 3F);
				if(particleType == 8)
					burstFrame = (int)(177F + RandomUtil.random.nextFloat() * 3F);
				if(particleType == 9)
					burstFrame = (int)(180F + RandomUtil.random.nextFloat() * 5F);
				frames = new int[] {
					burstFrame
				};
			} else
			if(particleType == 16) {
				frames = new int[] {
					169 + cycleA
				};
				// Each trail type cycles 169, 170, 171 on its own counter, so consecutive trail
				// particles alternate sprites.
				cycleA = (cycleA + 1) % 3;
			} else
			if(particleType == 17) {
				frames = new int[] {
					169 + cycleB
				};
				cycleB = (cycleB + 1) % 3;
			} else
			if(particleType == 18) {
				frames = new int[] {
					169 + cycleC
				};
				cycleC = (cycleC + 1) % 3;
			} else {
				frames = new int[] {
					168
				};
			}
			// type 27 has its own frame and is not tinted from the palette
			particles[previousSlot] = new Animation(frames, isGlow(particleType) && particleType != 27 ? (0xff000000 | palette[particleType - 21]) : 0xffffffff, lifetime, x_prime, y_prime, start_rotation, startVelX, startVelY, rot_velo, rotationScalar, flag, stampFrame);
			// Raises the loop bound to cover the new slot.
			particleCount = MathUtil.max(particleCount, previousSlot);
		}

	}

	/**
	 * Places a text particle at the first free slot, or drops it when the pool is full.
	 */
	public final void emitText(String text, float x, float y)
	{
		int slot;
		if((slot = findFreeSlot(0)) < 0) {
			return;
		}else {
			particles[slot] = new Animation(text, x, y);
			particleCount = MathUtil.max(particleCount, slot);
			return;
		}
	}

	/**
	 * Fixed-position types return input unchanged, and the rest return a uniform value in [input -
	 * range, input + range).
	 */
	private static float jitter(int particleType, float input, float range) {
		if(isSpecial(particleType) || isGlow(particleType) || particleType == 11 || particleType == 12 || particleType == 20 || particleType == 16 || particleType == 17 || particleType == 18 || particleType == 19 || particleType == 0)
			return input;
		return input + -range + RandomUtil.random.nextFloat() * (2.0F * range);
	}

	private static boolean isSpecial(int particleType)
	{
		return particleType == 15 || particleType == 14 || particleType == 13;
	}

	private static boolean isSpark(int particleType)
	{
		return particleType == 1 || particleType == 5 || particleType == 3 || particleType == 6 || particleType == 4 || particleType == 2;
	}

	private static boolean isBurst(int particleType)
	{
		return particleType == 9 || particleType == 8 || particleType == 7;
	}

	private static boolean isGlow(int particleType)
	{
		return particleType == 26 || particleType == 22 || particleType == 25 || particleType == 21 || particleType == 24 || particleType == 23 || particleType == 27;
	}

	/**
	 * Scans linearly up to 250, the pool size, and returns -1 when every slot is taken.
	 */
	private final int findFreeSlot(int start) {
		for(; start < 250; start++)
			if(particles[start] == null)
				return start;

		return -1;
	}

	/**
	 * Keys 55 to 59 give glow types 21, 22, 23, 24 and 26; any other key gives 0, which emit
	 * ignores.
	 */
	public static int keyToType(int keyCode)
	{
		if(keyCode == 55)
			return 21;
		if(keyCode == 57)
			return 23;
		if(keyCode == 59)
			return 26;
		if(keyCode == 56)
			return 22;
		if(keyCode == 58)
			return 24;
		else
			return 0;
	}

	private Animation[] particles = new Animation[250];
	private int particleCount = 0;
	/**
	 * Advanced only by reset.
	 */
	private int frame = 0;
	private int cycleA;
	private int cycleB;
	private int cycleC;
	/**
	 * Last emitted point of each trail type, with each pair read and written only for its own
	 * type.
	 */
	private float lastX16;
	private float lastY16;
	private float lastX17;
	private float lastY17;
	private float lastX18;
	private float lastY18;
	/**
	 * Indexed by particle type minus 21.
	 */
	private static int[] palette = {
		0xff0000, 0x00bbff, 0xffdd00, 0xffffff, 0x11aa44, 0x555555
	};



}
