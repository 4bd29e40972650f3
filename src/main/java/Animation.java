/**
 * Short-lived visual effect: either an image sequence or a text label that
 * moves, rotates and expires after its duration.
 */
public final class Animation {

    public boolean finished;
    public int layer;

    /** Time run so far, capped at {@link #frameDuration}. */
    private int elapsed;

    /** Lifetime; negative means endless. */
    private int frameDuration;

    private float posX;

    private float posY;

    private float angle;

    /** Acceleration added to {@link #accelX} (the vertical speed). */
    private float velocityY;

    /** Horizontal speed. */
    private float velocityX;

    /** Vertical speed. */
    private float accelX;

    /** Angular speed. */
    private float spin;

    /** Image ids, one per frame. */
    private int[] frames;

    /** Value passed to {@link Graphics2#setColor(int)} before drawing an image. */
    private int frameCount;

    /** Index into {@link #frames} of the current frame. */
    private int frameIdx;

    /** Text drawn instead of the images when not null. */
    private String text;

    public Animation() {
    }

    public Animation(int[] animFrames, int duration, int animSpeed,
                     float cX, float cY, float angle,
                     float accelX, float velX, float velY,
                     float rotSpeed, boolean frozen, int layer) {
        this.text = null;
        this.frames = animFrames;
        // The duration argument is kept in frameCount, which is only used as the color for image
        // frames; animSpeed becomes the lifetime.
        this.frameCount = duration;
        this.finished = frozen;
        this.layer = layer;
        this.frameDuration = animSpeed;
        this.elapsed = 0;
        this.posX = cX;
        this.posY = cY;
        this.angle = angle;
        // Arguments are stored by position, not by name: accelX becomes the horizontal speed, velX
        // the vertical speed, velY the spin and rotSpeed the vertical acceleration.
        this.velocityX = accelX;
        this.accelX = velX;
        this.spin = velY;
        this.velocityY = rotSpeed;
        // Runs one time unit so the frame index and position are set before the first draw.
        this.advance(1);
    }

    /** Text label that stays at (cX, cY) for 800 time units. */
    public Animation(String text, float cX, float cY) {
        this.text = text;
        // A one-element frame array keeps the frame math in advance() at index 0 for text.
        this.frames = new int[] { 0 };
        this.finished = false;
        this.layer = -1;
        this.frameDuration = 800;
        this.elapsed = 0;
        this.posX = cX;
        this.posY = cY;
        this.angle = 0.0F;
        this.velocityX = 0.0F;
        this.accelX = 0.0F;
        this.spin = 0.0F;
        this.velocityY = 0.0F;
        this.advance(1);
    }

    /**
     * Advances the effect by {@code dt} and returns true once its lifetime
     * has run out; endless effects never return true.
     */
    public boolean advance(int dt) {
        int frame;
        if (this.frameDuration >= 0) {
            elapsed += dt;
            elapsed = MathUtil.min(elapsed, frameDuration);
            // Stays below frames.length because elapsed never exceeds frameDuration; e.g. 4
            // frames, lifetime 800, elapsed 800 gives 3200 / 801 = 3.
            frame = frames.length * elapsed / (frameDuration + 1);
        } else {
            frame = 0;
        }
        frameIdx = frame;

        velocityX += 0.0F * dt / 1000.0F;
        // Speeds and acceleration are per 1000 time units; the speed is updated before the
        // position, so this step's move already uses the new speed.
        accelX += velocityY * dt / 1000.0F;
        if (velocityX != 0.0F || accelX != 0.0F) {
            posX += velocityX * dt / 1000.0F;
            posY += accelX * dt / 1000.0F;
        }
        if (spin != 0.0F) {
            angle += spin * dt / 1000.0F;
        }

        return this.frameDuration >= 0 && elapsed >= frameDuration;
    }

    /** Draws the effect centered on its position at 1/8 scale. */
    public void draw() {
        Graphics2.pushMatrix();
        Graphics2.translate(posX, posY);
        Graphics2.rotate(angle);
        Graphics2.scale(0.125F);

        if (text != null) {
            Graphics2.translate(-0.5F * Engine.stringWidth(4, text), -0.5F * Engine.fontHeight(4));
            Engine.drawString(4, text, 0, 0);
        } else {
            Graphics2.setColor(frameCount);
            int image;
            // Ids of 0 or below draw nothing, though the color has already been set.
            if ((image = frames[frameIdx]) > 0) {
                Graphics2.translate(-0.5F * Engine.spriteWidth(image), -0.5F * Engine.spriteHeight(image));
                Graphics2.drawImage(image);
            }
        }

        Graphics2.popMatrix();
    }
}
