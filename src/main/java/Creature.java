/*
 * Wraps one jbox2d body together with the gameplay state of a typed game piece. The constructor
 * looks up the shared CreatureType by id, builds a body and one fixture from that type's stats and
 * shape, and seeds health. It also picks a sound frame set and, where one applies, a fixed sprite.
 * Later calls classify the piece by id ranges, derive a sprite from health and flags, apply damage
 * against armor, and test rest or bounds. The static context must be set before isOutOfBounds, or
 * before applyDamage on a projectile or with notify, because those read camera, effects and screen
 * through it.
 */
import org.jbox2d.common.Settings;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public final class Creature {
    /**
     * Shared by every creature and starts null; isOutOfBounds and applyDamage dereference it
     * without a check.
     */
    public static UnitGroup context = null;
    public CreatureType type;
    /**
     * One entry of FRAME_SETS picked in the constructor, or null for ids no branch matches, which
     * turns playSound into a no-op.
     */
    private Bounds frameSet;
    public Body body;
    /**
     * A whole number after construction; applyDamage removes integer amounts and clamps
     * projectiles at 1 and everything else at 0.
     */
    public float health;
    public int value;
    public boolean escaped;
    public boolean stunned;
    public boolean fast;
    public boolean enraged;
    public boolean flipped;
    /**
     * A positive value switches pigs and projectiles to alternate sprites in getSpriteIndex and
     * spriteIndexOf.
     */
    public int bonus;
    /**
     * Fixed sprite chosen by the constructor, or -1 when getSpriteIndex must derive it on every
     * call.
     */
    private int spriteIndex;
    private static final Bounds[] FRAME_SETS;
    public int age;
    /**
     * applyDamage sets this to 2000 when a sprinter first enrages; spriteIndexOf divides age by it
     * to flash the sprite.
     */
    public int lifetime;
    public int cooldown;
    /**
     * Copied from stats.scale. A hit below it is ignored, a larger hit is reduced by it, and a
     * negative value makes the creature immune.
     */
    private float armor;
    public Vector2 offset;
    public float targetVelocityX;
    public float targetVelocityY;
    /**
     * Grows by 33 on each shouldFire call while the body is near rest, and resets to 0 as soon as
     * it moves.
     */
    private int idleTicks;

    /**
     * typeId must name a configured slot in 0..93, because the type's stats and shape are
     * dereferenced at once.
     */
    public Creature(World world, short typeId, float x, float y, float rot) {
        BodyDef bodyDef;
        FixtureDef fixtureDef;
        this.type = CreatureTypes.getType(typeId);
        bodyDef = new BodyDef();
        // stats.layer is used as the BodyType ordinal (STATIC, KINEMATIC, DYNAMIC in jbox2d
        // order), so it must be 0 to 2.
        bodyDef.type = BodyType.values()[this.type.stats.layer];
        bodyDef.active = true;
        bodyDef.allowSleep = true;
        bodyDef.awake = true;
        bodyDef.inertiaScale = 1.0f;
        bodyDef.bullet = false;
        if (this.type.isProjectile()) {
            bodyDef.inertiaScale = 2.0f;
            bodyDef.bullet = true;
            bodyDef.fixedRotation = true;
        } else if (this.type.isSlingshot()) {
            bodyDef.fixedRotation = true;
        }

        fixtureDef = new FixtureDef();
        fixtureDef.shape = this.type.createShape();
        // Density comes from stats.size. Non-projectiles take friction and restitution from fade
        // and drag, while projectiles get fixed high grip and no bounce.
        fixtureDef.density = this.type.stats.size;
        if (this.type.isProjectile()) {
            fixtureDef.friction = 10.0f;
            fixtureDef.restitution = 0.0f;
        } else {
            fixtureDef.friction = this.type.stats.fade;
            fixtureDef.restitution = this.type.stats.drag;
        }

        bodyDef.position.x = x;
        bodyDef.position.y = y;
        bodyDef.angle = rot;
        this.body = world.createBody(bodyDef);
        // The fixture gives the body its mass, which computeMaxHealth reads before the first
        // health is set.
        this.body.createFixture(fixtureDef);
        this.body.setUserData(this);
        // Projectiles start stunned, so applyDamage leaves them untouched and shouldFire returns
        // false until the flag is cleared.
        this.stunned = this.type.isProjectile();
        this.escaped = false;
        this.enraged = false;
        this.fast = false;
        // With no preset base health (the default is -1), health is computeMaxHealth times
        // stats.lifetime, and it is written back into the shared CreatureType so later creatures
        // of that id reuse it.
        if (this.type.baseHealth <= 0.0f)
            this.type.baseHealth = this.health = this.computeMaxHealth() * this.type.stats.lifetime;
        else
            this.type.baseHealth = this.health = this.type.baseHealth;
        // Floors the value and keeps it at least 1, e.g. 32.7 becomes 32 and 0.4 becomes 1; the
        // shared baseHealth is overwritten to match.
        this.type.baseHealth = this.health = (int)Math.max(1.0f, MathUtil.floor(this.health));
        this.armor = this.type.stats.scale;
        this.targetVelocityX = -99999.0f;
        this.targetVelocityY = -99999.0f;
        this.age = 0;
        this.cooldown = 0;
        this.idleTicks = 0;
        // The checks run in priority order: scout, sprinter, shielded, tank, any other projectile,
        // pig, then the block ranges. Ids matching none of them keep a null frame set.
        if (this.isScout())
            this.frameSet = FRAME_SETS[3];
        else if (this.isSprinter())
            this.frameSet = FRAME_SETS[4];
        else if (this.isShielded())
            this.frameSet = FRAME_SETS[2];
        else if (this.isTank())
            this.frameSet = FRAME_SETS[1];
        else if (this.type.isProjectile())
            this.frameSet = FRAME_SETS[0];
        else if (this.isPig())
            this.frameSet = FRAME_SETS[5];
        else {
            if (this.type.typeId >= 13 && this.type.typeId <= 24) this.frameSet = FRAME_SETS[6];
            if (this.type.typeId >= 25 && this.type.typeId <= 36) this.frameSet = FRAME_SETS[8];
        }
        // Sits outside the chain, but ids 37–48 match no earlier branch, so it only fills the null
        // left for them.
        if (this.type.typeId >= 37 && this.type.typeId <= 48) this.frameSet = FRAME_SETS[7];
        // fixed sprite per type; -1 means it is computed in getSpriteIndex()
        int baseIdx;
        // Ids 2–7 always use sprite 0 and the listed ids use fixed sprites. The default of -1
        // defers to getSpriteIndex, which derives sprites for blocks, pigs, projectiles and the
        // slingshot.
        if (isFirstTier()) baseIdx = 0;
        else {
            switch (this.type.typeId) {
            case 0: baseIdx = 43; break;
            case 8: baseIdx = 72; break;
            case 9: baseIdx = 73; break;
            case 10: baseIdx = 69; break;
            case 11: baseIdx = 70; break;
            case 12: baseIdx = 71; break;
            case 60: baseIdx = 78; break;
            case 61: baseIdx = 75; break;
            case 62: baseIdx = 76; break;
            case 63: baseIdx = 80; break;
            case 64: baseIdx = 81; break;
            case 65: baseIdx = 77; break;
            case 66: baseIdx = 79; break;
            case 67: baseIdx = 68; break;
            case 68: baseIdx = 66; break;
            case 69: baseIdx = 67; break;
            case 70: case 71: case 72: case 73:
                baseIdx = 0; break;
            case 74: baseIdx = 91; break;
            case 75: baseIdx = 92; break;
            case 76: baseIdx = 82; break;
            case 77: baseIdx = 83; break;
            case 78: baseIdx = 85; break;
            case 79: baseIdx = 86; break;
            case 80: baseIdx = 87; break;
            case 81: baseIdx = 88; break;
            case 82: baseIdx = 89; break;
            case 83: baseIdx = 90; break;
            case 85: baseIdx = 84; break;
            case 86: baseIdx = 74; break;
            case 88: baseIdx = 93; break;
            case 93: baseIdx = 78; break;
            default: baseIdx = -1; break;
            }
        }
        this.spriteIndex = baseIdx;
    }

    public final ParticleType getStats() {
        return this.type.stats;
    }

    public final TrackPiece getShape() {
        return this.type.shape;
    }

    public final boolean isStunned() {
        return this.stunned;
    }

    public final boolean isBlock() {
        return this.type.isBlock();
    }

    public final boolean isPig() {
        return this.type.typeId >= 49 && this.type.typeId <= 54;
    }

    public final boolean isProjectile() {
        return this.type.isProjectile();
    }

    public final boolean isSlingshot() {
        return this.type.isSlingshot();
    }

    public final boolean isDefault() {
        // The range 0..0 matches only id 0.
        return this.type.typeId >= 0 && this.type.typeId <= 0;
    }

    /**
     * Block sprites are 94 + 2·(id−13) + health step, since the shift binds looser than the minus.
     * For example, id 15 gives 98 at full health and 99 once damaged.
     */
    public final int getSpriteIndex() {
        if (this.spriteIndex >= 0) return this.spriteIndex;
        if (this.type.isBlock()) {
            return 94 + (this.type.typeId - 13 << 1) + this.getHealthSteps();
        }
        if (this.isPig()) {
            int healthStep = this.getHealthSteps();
            // The flag is set only when bonus is positive and health is still full. The base
            // becomes 59 instead of 47 and the type offset is no longer doubled: id 52 damaged
            // with no bonus gives 47+6+1=54, while with bonus at full health it gives 59+3+0=62.
            boolean lowHp = this.bonus > 0 && healthStep <= 0;
            int base = 47 + (lowHp ? 12 : 0);
            int typeOffset = 0;
            switch (this.type.typeId) {
            case 49: typeOffset = 2; break;
            case 50: typeOffset = 1; break;
            case 51: typeOffset = 0; break;
            case 52: typeOffset = 3; break;
            case 53: typeOffset = 5; break;
            case 54: typeOffset = 4; break;
            }
            return base + typeOffset * (lowHp ? 1 : 2) + healthStep;
        }
        if (this.type.isProjectile()) {
            return spriteIndexOf(this.type.typeId, this);
        }
        if (this.type.isSlingshot()) {
            return 45;
        }
        return this.isEgg() ? 78 : 43;
    }

    /**
     * Static so it can run with a null creature, which is then treated as bonus 0 and not enraged.
     * boosted can only be true when c is non-null, so c.flipped is reached safely. Ids outside
     * 55–59 get 43.
     */
    public static final int spriteIndexOf(int typeId, Creature c) {
        int random = 0;
        boolean boosted = false;
        if (c != null) { random = c.bonus; boosted = c.enraged; }
        switch (typeId) {
        case 55: if (random > 0) return 292; return 291;
        case 56: if (random > 0) return 290; return 289;
        case 57:
            if (boosted) return c.flipped ? 297 : 298;
            if (random > 0) return 297; return 296;
        case 58:
            if (boosted) return 295;
            if (random > 0) return 294; return 293;
        case 59:
            if (boosted && c != null) {
                // Alternates every tenth of lifetime. For example, age 250 of 2000 gives 1.25,
                // which truncates to 1, which is odd, so 287.
                return (int)((float)c.age / c.lifetime * 10.0f) % 2 == 0 ? 288 : 287;
            }
            if (random > 0) return 286; return 285;
        }
        return 43;
    }

    /**
     * The ceiling of the fraction of health lost, which is 0 at full health and 1 for any loss up
     * to total. For example, base 40 and health 30 give ceil(0.25)=1.
     */
    private final int getHealthSteps() {
        return (int)(float)Math.ceil((type.baseHealth - health) / type.baseHealth);
    }

    public final boolean isScout() {
        return this.type.typeId == 58;
    }

    public final boolean isFullHealth() {
        // Exact float equality holds because both values are whole numbers after construction and
        // damage removes integers.
        return this.health == this.type.baseHealth;
    }

    public final boolean isEgg() {
        return this.type.typeId == 60;
    }

    public final boolean isTank() {
        return this.type.typeId == 56;
    }

    public final boolean isSprinter() {
        return this.type.typeId == 59;
    }

    public final boolean isPristineSprinter() {
        // True for any sprinter (id 59, itself a projectile) whatever its health, and otherwise
        // only for projectiles at full health.
        return this.type.isProjectile() && (this.isFullHealth() || this.isSprinter());
    }

    public final float computeMaxHealth() {
        // Static bodies use the outline's area directly. Other bodies recover it as mass over the
        // first fixture's density, since jbox2d mass is density times area for a single fixture.
        float base = this.isIdle() ? this.type.shape.getArea() : this.body.getMass() / this.body.getFixtureList().getDensity();
        return base * this.type.shape.getAspectFactor();
    }

    /**
     * Static, stunned or sleeping bodies count as at rest. Otherwise each velocity component must
     * stay under jbox2d's sleep tolerance scaled by threshold.
     */
    public final boolean isSafeAt(float threshold) {
        if (this.isIdle() || this.stunned) return true;
        if (!this.body.isAwake()) return true;
        return MathUtil.abs(this.body.getLinearVelocity().x) < Settings.linearSleepTolerance * threshold
                && MathUtil.abs(this.body.getLinearVelocity().y) < Settings.linearSleepTolerance * threshold
                && MathUtil.abs(this.body.getAngularVelocity()) < Settings.angularSleepTolerance * threshold;
    }

    private boolean isIdle() {
        return this.body.getType() == BodyType.STATIC;
    }

    public final boolean isOutOfBounds() {
        if (this.isIdle()) {
            return false;
        }
        // The horizontal limits come from the camera fields farZoom and viewDepth; the vertical
        // ones are GameCamera.floorY and the fixed 10.
        return this.body.getPosition().x < context.world.camera.farZoom || this.body.getPosition().x > context.world.camera.viewDepth || this.body.getPosition().y < GameCamera.floorY || this.body.getPosition().y > 10.0f;
    }

    /**
     * Adds bonus to the speed while keeping the direction. For velocity (3,4) the speed is 5, so
     * bonus 5 gives mul 2 and velocity (6,8). Zero velocity returns early to avoid dividing by
     * zero.
     */
    public final void boostSpeed(float bonus) {
        float vx = this.body.getLinearVelocity().x;
        float vy = this.body.getLinearVelocity().y;
        if (vx == 0.0f && vy == 0.0f) return;
        float mul = 1.0f + bonus / GameWorld.hypot(vx, vy);
        this.body.setLinearVelocity(new Vec2(vx * mul, vy * mul));
    }

    public final boolean isAttacker() {
        return this.type.typeId >= 60 && this.type.typeId <= 93 || this.type.isBlock();
    }

    public final boolean isFirstTier() {
        return this.type.typeId >= 2 && this.type.typeId <= 7;
    }

    /**
     * Only a projectile that is neither escaped nor stunned can fire. It needs more than 2000
     * accumulated ticks, which is 61 consecutive resting calls (61·33=2013), and a zero cooldown.
     * Ticks keep growing during cooldown.
     */
    public final boolean shouldFire() {
        if (!this.type.isProjectile()) return false;
        if (this.escaped || this.stunned) return false;
        if (this.isSafeAt(5.0f)) {
            this.idleTicks += 33;
            if (this.cooldown > 0) return false;
            return this.idleTicks > 2000;
        }
        this.idleTicks = 0;
        return false;
    }

    public final boolean isTnt() {
        return this.type.typeId == 86;
    }

    public final boolean isShielded() {
        return this.type.typeId == 57;
    }

    /**
     * Projectiles and eggs receive at least 2. The damage is floored, raised to at least 1 when it
     * reaches armor, and then reduced by armor and capped at remaining health. For example, armor
     * 2 and dmg 7.6 give 7, then 5 dealt, so 20 health becomes 15. Returns the remaining health.
     */
    public final float applyDamage(float dmg, boolean notify, boolean popup) {
        int rounded, dealt;
        if (this.type.isProjectile() || this.isEgg()) {
            dmg = Math.max(dmg, 2.0f);
        }
        rounded = (int)MathUtil.floor(dmg);
        // With fractional armor a hit can pass this check yet fail the one below: armor 2.5 and
        // dmg 2.7 floor to 2, so the hit is ignored.
        rounded = dmg >= this.armor ? MathUtil.max(1, rounded) : rounded;
        if (this.armor < 0.0f) {
            return this.health;
        }
        if (this.stunned) {
            return this.health;
        }
        if (rounded < this.armor) {
            if (dmg > this.armor / 2.0f) this.playSound((short)0);
            return this.health;
        }
        // The cast truncates, so armor 1.5 against 4 deals 2.
        dealt = (int)Math.min((int)(rounded - this.armor), this.health);
        this.health -= dealt;
        if (this.type.isProjectile()) {
            this.health = Math.max(1.0f, this.health);
            // The first hit on a sprinter with no lifetime starts a 2000-tick enraged phase that
            // spriteIndexOf animates.
            if (this.isSprinter() && this.lifetime <= 0 && !this.enraged) {
                this.lifetime = 2000;
                this.age = 0;
                this.enraged = true;
            }
            // Intensity is 0.5 + dmg/20, capped at 2: dmg 10 gives 1.0 and dmg 40 gives 2.0.
            context.world.effects.emit(this.type.stats.kind, this.body.getPosition().x, this.body.getPosition().y, this.computeMaxHealth(), Math.min(2.0f, 0.5f + dmg / 20.0f));
        } else {
            this.health = Math.max(0.0f, this.health);
            if (notify) {
                // Score is 10 per health point removed, so dealt 15 adds 150.
                rounded = dealt * 10;
                context.world.screen.addScore(rounded);
                if (popup && rounded > 0) {
                    Math.min(0.5f, rounded / 1000);
                    context.world.effects.emitText(rounded + "", this.body.getPosition().x, this.body.getPosition().y - 1.0f);
                }
            }
        }
        // Sound slot 1 plays on destruction and slot 0 on a surviving hit.
        if (this.health > 0.0f) {
            if (dmg > this.type.baseHealth * 0.15f) this.playSound((short)0);
            else this.playSound((short)0);
        } else {
            this.playSound((short)1);
        }
        this.isEgg();
        return this.health;
    }

    /**
     * rotationPairs is a flat list of id and multiplier pairs, and the first matching id wins. For
     * example, [3, 1.5, 7, 0.5] with other id 7 gives 0.5. A null list or no match gives 1.
     */
    public final float getDamageMultiplier(ParticleType other) {
        ParticleType stats = this.type.stats;
        int id = other.id;
        if (stats.rotationPairs != null) {
            for (int i = 0; i < stats.rotationPairs.length; i += 2) {
                if (stats.rotationPairs[i] == id) return stats.rotationPairs[i + 1];
            }
        }
        return 1.0f;
    }

    /**
     * Reads stepValues with the same pair layout and fallback as getDamageMultiplier.
     */
    public final float getSlowMultiplier(ParticleType other) {
        ParticleType stats = this.type.stats;
        int id = other.id;
        if (stats.stepValues != null) {
            for (int i = 0; i < stats.stepValues.length; i += 2) {
                if (stats.stepValues[i] == id) return stats.stepValues[i + 1];
            }
        }
        return 1.0f;
    }

    public final void playSound(short idx) {
        if (this.frameSet == null) return;
        Bounds gs = this.frameSet;
        short i = idx;
        // idx chooses one of four slots in the frame set, and a random entry from that slot is
        // played. Absent or empty slots are skipped.
        if (i >= 0 && i < 4 && gs.rects[i] != null && gs.rects[i].length > 0) {
            int k = RandomUtil.nextInt(gs.rects[i].length);
            SoundChannels.play(gs.rects[i][k]);
        }
    }

    static {
        // The constructor indexes these as 0 for generic projectiles, 1 tank, 2 shielded, 3 scout,
        // 4 sprinter, 5 pig, 6 ids 13–24, 7 ids 37–48 and 8 ids 25–36. The block sets fill only
        // two slots.
        FRAME_SETS = new Bounds[] { new Bounds(Motion.rangeOf(5, 7), Motion.rangeOf(8, 9), Motion.rangeOf(18, 19), Motion.rangeOf(7, 8)), new Bounds(Motion.rangeOf(5, 7), Motion.rangeOf(8, 9), Motion.rangeOf(20, 21), Motion.rangeOf(7, 8)), new Bounds(Motion.rangeOf(5, 7), Motion.rangeOf(8, 9), Motion.rangeOf(22, 23), Motion.rangeOf(7, 8)), new Bounds(Motion.rangeOf(5, 7), Motion.rangeOf(8, 9), Motion.rangeOf(24, 25), Motion.rangeOf(7, 8)), new Bounds(Motion.rangeOf(5, 7), Motion.rangeOf(8, 9), Motion.rangeOf(26, 27), Motion.rangeOf(7, 8)), new Bounds(Motion.rangeOf(9, 10), Motion.rangeOf(11, 12), null, Motion.rangeOf(10, 11)), new Bounds(Motion.rangeOf(12, 13), Motion.rangeOf(13, 14), null, null), new Bounds(Motion.rangeOf(14, 15), Motion.rangeOf(15, 16), null, null), new Bounds(Motion.rangeOf(16, 17), Motion.rangeOf(17, 18), null, null) };
    }
}
