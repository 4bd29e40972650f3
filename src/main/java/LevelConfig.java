/**
 * Parameter set chosen by {@code difficulty} (0, 1 or 2).
 */
public final class LevelConfig {

    public float speedX;
    public float speedY;
    public float jumpPower;
    public float gravity;
    public float friction;
    public float maxSpeed;
    public float timer;
    public int difficulty;

    public LevelConfig() { }

    /**
     * Copies the speeds and difficulty and zeroes the timer, then picks jump power, friction,
     * gravity and maximum speed by difficulty; any difficulty other than 0, 1 or 2 leaves those
     * four at 0.
     */
    public LevelConfig(int difficulty, float speedX, float speedY) {
        this.difficulty = difficulty;
        this.speedX = speedX;
        this.speedY = speedY;
        this.timer = 0.0F;

        // Only one set applies; difficulty 0 pairs the lowest gravity, 500, with the highest
        // maximum speed, 600.
        if (this.difficulty == 0) {
            this.jumpPower = 10f;
            this.friction = 7.5f;
            this.gravity = 500f;
            this.maxSpeed = 600f;
            return;
        }
        if (this.difficulty == 1) {
            this.jumpPower = 15f;
            this.friction = 5f;
            this.gravity = 1750f;
            this.maxSpeed = 300f;
            return;
        }
        if (this.difficulty == 2) {
            this.jumpPower = 10f;
            this.friction = 5f;
            this.gravity = 1500f;
            this.maxSpeed = 150f;
        }
    }
}
