/*
 * Holds one creature at a time in a slingshot pouch and launches it as a new physics unit. While
 * the pouch is empty, update counts down, then picks the first stunned unit and glides it from
 * where it lies into the pouch over returnDuration; after that released is set and grab, moveDrag
 * and release can pull the pouch. The next update after release replaces the held unit with a
 * fresh one whose velocity grows with the pull, then empties the pouch and restarts the countdown.
 * offsetX and offsetY, the pouch position relative to the slingshot body, are eased toward their
 * targets each update and are what the band drawing follows.
 */
import org.jbox2d.common.Vec2;

public final class Slingshot
{
	private static int outlineColor = 0xFF301608;
	private Creature unit;
	/**
	 * Index into world.level.units of the held creature, or -1 when the pouch is empty.
	 */
	public int launchedIndex;
	private GameWorld world;
	/**
	 * Set once no stunned unit is found; update then stops searching.
	 */
	private boolean noBirdsLeft;
	/**
	 * True once the held creature has reached the pouch; only then can grab start a drag, and it
	 * decides whether update pins or glides the creature.
	 */
	private boolean released;
	/**
	 * Lowered by 33 on each update while the pouch is empty; at zero the next creature is picked.
	 * Starts at 30000 and is 1000 after each launch.
	 */
	public int countdown;
	private float targetX;
	private float targetY;
	/**
	 * Runs from returnDuration down to 0 while the picked creature glides into the pouch.
	 */
	private float returnTimer;
	private static int returnDuration = 300;
	/**
	 * Pouch position relative to the slingshot body in world units; its negation is the launch
	 * direction.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * update moves offsetX and offsetY toward these by at most 0.33 per axis per step.
	 */
	private float targetOffsetX;
	private float targetOffsetY;
	/**
	 * 0.9 times the held shape's radius; it moves the band end past the creature's centre and
	 * lowers the highest pouch position moveDrag allows.
	 */
	private float birdRadius;
	private float slack;
	public boolean dragging;
	/**
	 * Longest allowed pull; launch speed scales linearly up to 46.25 at this length.
	 */
	private static float maxPull = 5.0F;
	/**
	 * Set by release; the next update performs the launch.
	 */
	private boolean releasing;
	/**
	 * Spaces out the stretch sound in moveDrag; lowered by 33 on each update while a creature is
	 * in the pouch.
	 */
	private float cooldown = 0.0F;
	
	public Slingshot(GameWorld world, Creature unit)
	{
		this.world = world;
		this.unit = unit;
		launchedIndex = -1;
		noBirdsLeft = false;
		released = false;
		dragging = false;
		releasing = false;
		setOffset(0.0F, 0.0F, false);
		// resetOffset only sets a rest target of (-0.1, 0.01), so the offset starts at 0 and eases
		// there.
		resetOffset();
		countdown = 30000;
	}
	
	public final void update()
	{
		Creature bird;
		if (launchedIndex >= 0)
		{
			if (released)
			{
				cooldown -= 33.0F;
				bird = world.level.units[launchedIndex];
				Vec2 position = new Vec2(this.unit.body.getPosition().x + this.offsetX, this.unit.body.getPosition().y + this.offsetY);
				// Move the held creature's physics body into the pouch
				bird.body.setTransform(position, 0.0F);
				Vector2 v = new Vector2(-offsetX, -offsetY);
				if (releasing)
				{
        			float offsetX = -this.offsetX;
        			float offsetY = -this.offsetY;
        			float length = GameWorld.hypot(offsetX, offsetY);
        			float cardSum = 46.25F * (length / maxPull);
        			Vec2 velocity = new Vec2(cardSum * offsetX / length, cardSum * offsetY / length);
        			float x = bird.body.getPosition().x;
        			float y = bird.body.getPosition().y;
        			short type = bird.type.typeId;
        			// The held unit was deactivated when picked, so it is removed and a new unit
        			// of the same type is made at the same spot to carry the launch velocity.
        			world.level.removeUnit(launchedIndex, false);
        			Creature newBird = world.level.replaceUnit(launchedIndex, type, x, y);
        			newBird.body.setAwake(true);
        			newBird.body.setLinearVelocity(velocity);
        			newBird.body.setAngularDamping(2.0F);
        			// Friction and restitution come from the stats fields named fade and drag.
        			newBird.body.getFixtureList().setFriction(newBird.getStats().fade);
        			newBird.body.getFixtureList().setRestitution(newBird.getStats().drag);
        			newBird.escaped = false;
        			newBird.stunned = false;
        			newBird.value = 800;
        			newBird.playSound((short)2);
        			// The launched unit becomes the level's selection and the pouch is emptied;
        			// the countdown of 1000 delays the next pick.
        			world.level.selectedIndex = launchedIndex;
        			world.level.selectionState = 0;
        			launchedIndex = -1;
        			releasing = false;
        			dragging = false;
        			released = false;
        			resetOffset();
        			countdown = 1000;
        			// resetOffset has only changed the target here, so offsetX still holds the
        			// pull. Example of the camera value: a gap of 20 at velocity.x 37 gives 1000 *
        			// 20 / 37, about 540, halved to about 270.
        			if (this.offsetX < 0.0F)
        			{
        				this.world.camera.maxZ = (1000.0F * (this.world.camera.curX - newBird.body.getPosition().x) / Math.max(10.0F, velocity.x));
        				this.world.camera.maxZ *= 0.5F;
        				this.world.camera.setMode(4);
        				this.world.camera.timer = 1000;
        			}
        			world.effects.reset();
				}
			}
			else
			{
				bird = world.level.units[launchedIndex];
				// Linear glide: at returnDuration the creature sits at its pickup point and at 0
				// in the pouch; with 33 taken each update, 300 takes 10 updates.
				returnTimer = Math.max(0.0F, returnTimer - 33.0F);
				float finalX = this.unit.body.getPosition().x + offsetX + (returnTimer * (targetX - (this.unit.body.getPosition().x + offsetX)) / returnDuration);
				float finalY = this.unit.body.getPosition().y + offsetY + (returnTimer * (targetY - (this.unit.body.getPosition().y + offsetY)) / returnDuration);
				// The body is inactive here, and its position vector is written directly instead
				// of using setTransform.
				bird.body.getPosition().x = finalX;
				bird.body.getPosition().y = finalY;
				if (returnTimer <= 0.0F)
				{
					bird.body.getPosition().x = (this.unit.body.getPosition().x + offsetX);
					bird.body.getPosition().y = (this.unit.body.getPosition().y + offsetY);
					released = true;
				}
			}
		}
		else if (!noBirdsLeft)
		{
			if (countdown > 0)
			{
				countdown = (int)(countdown - 33.0F);
			}
			else
			{
				float closestDistance = 999999.0F;
				int closestIndex = -1;
				released = false;
				for (int i = 0; i < world.level.unitCount; i++)
				{
					Creature creature = world.level.units[i];
					// The closestIndex == -1 test means the first stunned creature in array order
					// is taken; its distance is only compared with the initial 999999.
					if ((creature != null) && (creature.stunned) && (closestIndex == -1))
					{
						float distance = GameWorld.distanceBetween(creature, this.unit);
						if (distance < closestDistance)
						{
							closestDistance = distance;
							closestIndex = i;
						}
					}
				}
				if (closestIndex >= 0)
				{
					launchedIndex = closestIndex;
					Creature launched = world.level.units[launchedIndex];
					// While in the pouch the unit is flagged escaped, deactivated and given value
					// 400; the launch sets 800.
					launched.escaped = true;
					launched.body.setActive(false);
					launched.value = 400;
					returnTimer = returnDuration;
					targetX = launched.body.getPosition().x;
					targetY = launched.body.getPosition().y;
					birdRadius = (launched.getShape().radius * 0.9F);
					float f = launched.getShape().posY;
					// slack is the shape's posX divided by 8; together with birdRadius it lowers
					// the pouch ceiling used in moveDrag.
					slack = (launched.getShape().posX / 8.0F);
					countdown = 10000;
					releasing = false;
				}
				else
				{
					// With no stunned creature left, the search is never run again.
					launchedIndex = -1;
					noBirdsLeft = true;
				}
				dragging = false;
			}
		}
		// Each axis moves 0.33 per update and is clamped so it never overshoots; e.g. from 0 to
		// -0.1 takes one step.
		if (offsetX != targetOffsetX)
		{
			if (offsetX < targetOffsetX) {
				offsetX = Math.min(targetOffsetX, offsetX + 0.33F);
			} else {
				offsetX = Math.max(targetOffsetX, offsetX - 0.33F);
			}
		}
		if (offsetY != targetOffsetY)
		{
			if (offsetY < targetOffsetY) {
				offsetY = Math.min(targetOffsetY, offsetY + 0.33F);
			} else {
				offsetY = Math.max(targetOffsetY, offsetY - 0.33F);
			}
		}
	}
	
	/**
	 * Accepts any touch within twice maxPull of the slingshot and returns true even while the
	 * creature is still gliding; a drag starts only once released is set. The offset jumps to the
	 * touch point and is scaled back to length maxPull, e.g. a touch 8 away is scaled by 5/8, and
	 * cooldown 250 delays the first stretch sound.
	 */
	public final boolean grab(float x, float y)
	{
		float distance = GameWorld.hypot(unit.body.getPosition().x - x, unit.body.getPosition().y - y);
		if (distance < maxPull * 2.0F)
		{
			if (released)
			{
				dragging = true;
				world.level.units[launchedIndex].value = 400;
				cooldown = 250.0F;
				setOffset(x - unit.body.getPosition().x, y - unit.body.getPosition().y, false);
				if (distance > maxPull) {
					setOffset(offsetX * maxPull / distance, offsetY * maxPull / distance, false);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Applies a last move to the release point, then leaves the launch to the next update; returns
	 * false when no drag is active.
	 */
	public final boolean release(float x, float y)
	{
		if (dragging)
		{
			moveDrag(x, y);
			releasing = true;
			return true;
		}
		return false;
	}
	
	/**
	 * previousDistance is taken before the move, so the sound only plays while the band is being
	 * stretched further.
	 */
	public final boolean moveDrag(float x, float y)
	{
		if (dragging)
		{
			float previousDistance = GameWorld.hypot(offsetX, offsetY);
			setOffset(x - unit.body.getPosition().x, y - unit.body.getPosition().y, false);
			float distance = GameWorld.hypot(offsetX, offsetY);
			if (distance > maxPull) {
				setOffset(offsetX * maxPull / distance, offsetY * maxPull / distance, false);
			}
			float minY = 0.5F + birdRadius;
			float maxY = 3.0F - (birdRadius + slack);
			// Near the vertical axis the pouch may not rise above 3 - (birdRadius + slack); e.g.
			// with birdRadius 0.45 and slack 0.25 the ceiling is 2.3, and (0.3, 4.6) is scaled by
			// 0.5 to (0.15, 2.3).
			if ((MathUtil.abs(offsetX) < minY) && (offsetY > maxY))
			{
				float scale = maxY / offsetY;
				setOffset(offsetX * scale, offsetY * scale, false);
			}
			// Sound 31 plays only beyond half of maxPull, and then not again until cooldown has
			// run down from 3000.
			if ((cooldown <= 0.0F) && (distance > previousDistance) && (distance > maxPull * 0.5F))
			{
				cooldown = 3000.0F;
				SoundChannels.play(31);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * With useTarget only the target moves and update eases toward it; otherwise offset and target
	 * are set together, so no easing follows.
	 */
	private void setOffset(float x, float y, boolean useTarget)
	{
		if (useTarget)
		{
			targetOffsetX = x;
			targetOffsetY = y;
		}
		else
		{
			if (offsetX == x)
			{
				float f = offsetY;
			}
			targetOffsetX = x;
			targetOffsetY = y;
			offsetX = x;
			offsetY = y;
		}
	}
	
	private void resetOffset()
	{
		setOffset(-0.1F, 0.01F, true);
		float f = targetOffsetX; float f2 = offsetX; float f3 = targetOffsetY; f = offsetY;
	}
	
	public final void drawBandBack()
	{
		Graphics2.pushMatrix();
		Vec2 v = unit.body.getPosition();
		Graphics2.translate(v.x, v.y);
		Graphics2.scale(0.125F);
		Graphics2.drawImageAt(44, -15.0F, -15.0F);
		drawBand(true);
		Graphics2.popMatrix();
	}
	
	public final void drawBandFront()
	{
		Graphics2.pushMatrix();
		Vec2 v = unit.body.getPosition();
		Graphics2.translate(v.x, v.y);
		Graphics2.scale(0.125F);
		Graphics2.drawImageAt(45, -15.0F, -15.0F);
		drawBand(false);
		Graphics2.popMatrix();
	}
	
	/**
	 * Draws one band as a quad from the pouch to a fixed anchor in the 0.125-scaled space, so the
	 * offset is multiplied by 8 to undo that scale. Width is (10 - 5 * length / maxPull) * 0.4,
	 * which is 4 at rest and 2 at full pull.
	 */
	private void drawBand(boolean back)
	{
		Graphics2.setColor(outlineColor);
		float length = (float)Math.sqrt(offsetX * offsetX + offsetY * offsetY);
		float dx = offsetX;
		float dy = offsetY;
		// Once the creature sits in the pouch, the band end is pushed birdRadius further along the
		// pull so it lies past the creature's centre.
		if (released)
		{
			dx += birdRadius * (offsetX / length);
			dy += birdRadius * (offsetY / length);
		}
		float x1 = dx * 8.0F;
		float y1 = dy * 8.0F;
		// The back band anchors at x -20 and the front at 15; after the 0.4 factor these are -8
		// and 6.
		float x2 = -20.0F;
		float y2 = 2.0F;
		if (!back)
		{
			x2 = 15.0F;
			y2 = 2.0F;
		}
		x2 *= 0.4F;
		float width = (10.0F - 5.0F * length / maxPull) * 0.4F;
		
		Vector2 centre = Vector2.obtain();
		Vector2 point = Vector2.obtain();
		Vector2 delta = Vector2.obtain();
		
		centre.set(x1, y1);
		point.set(x2, y2);
		delta.setDifference(point, centre);
		delta.setRotatedCw(delta, width / delta.length());
		
		Graphics2.beginTriangles();
		Graphics2.addVertex(centre.coordX - delta.coordX, centre.coordY - delta.coordY);
		Graphics2.addVertex(centre.coordX + delta.coordX, centre.coordY + delta.coordY);
		Graphics2.addVertex(point.coordX - delta.coordX, point.coordY - delta.coordY);
		Graphics2.addVertex(point.coordX + delta.coordX, point.coordY + delta.coordY);
		Graphics2.endPrimitive();
		
		Vector2.trimPool(3);
	}
	
	/**
	 * Drops any drag and zeroes the offset and its target; launchedIndex and released are not
	 * touched, so a held creature stays in the pouch.
	 */
	public final void reset()
	{
		dragging = false;
		offsetX = 0.0F;
		offsetY = 0.0F;
		targetOffsetX = 0.0F;
		targetOffsetY = 0.0F;
	}
}
