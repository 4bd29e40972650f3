/**
 * Shows one large image chosen by configure. It holds the image still for 3000 ms, pans it at 0.04
 * px per ms along the axis where it overflows, then waits 2000 ms more before finishing. configure
 * must run before entry, because onEnter and reset read the static image index. finish calls
 * pushSprite(13) when difficulty was 1 and clears back otherwise. A 64 tap skips ahead only when
 * difficulty is not 1.
 */
public final class ScrollScene extends Scene {

    private static int levelIndex;
    private int threshold;
    private int elapsed;
    private static boolean showContinue;
    private static boolean gameOverFlag;
    private int direction;

    public static void configure(int level, int difficulty) {
        // Each level owns two consecutive images; level 3 with difficulty 1 uses 228 + 6 + 1 =
        // 235.
        levelIndex = 228 + (level << 1) + difficulty;
        gameOverFlag = difficulty != 1;
        if (difficulty == 1) {
            showContinue = true;
        } else {
            showContinue = false;
        }
    }

    public ScrollScene() {
        super(5);
    }

    public final void onEnter(int arg) {
        GameContext ctx = super.context;
        int idx = levelIndex;
        ctx.hud.show(idx);
    }

    public final void reset() {
        // Images taller than the screen pan vertically; all others pan horizontally.
        if (Engine.spriteHeight(levelIndex) > GameContext.screenH) {
            direction = 1;
        } else {
            direction = 0;
        }
        int extent;
        if (direction == 0) {
            extent = Engine.spriteWidth(levelIndex) - GameContext.screenW;
        } else {
            extent = Engine.spriteHeight(levelIndex) - GameContext.screenH;
        }
        // threshold is the pan time in ms: a 400 px overflow gives 400 / 0.04 = 10000 ms.
        threshold = (int) (extent / 0.04f);
        elapsed = 0;
    }

    public final void handleAction(int phase, int px, int py) {
        if (phase == 64 && gameOverFlag) {
            this.finish();
        }
    }

    public final void tick() {
        this.elapsed += 20;
        if (this.elapsed > 3000 + this.threshold + 2000) {
            this.finish();
        }
    }

    public final void draw() {
        int wy = Engine.spriteHeight(levelIndex) - GameContext.screenH;
        int wx = Engine.spriteWidth(levelIndex) - GameContext.screenW;
        Engine.fillScreen(-16777216);
        // An image narrower than the screen has a negative wx and is centred by -wx / 2. Wider
        // images start at x 0.
        int scrollX = wx >= 0 ? 0 : -wx >> 1;
        int scrollY = 0;
        if (direction == 1) {
            scrollY = -wy;
        }
        int t = this.elapsed - 3000;
        if (t > 0) {
            if (direction == 0) {
                scrollX -= (int) (t * 0.04f);
                // The pan stops once the right edge of the image lines up with the screen's right
                // edge.
                if (scrollX < -wx) {
                    scrollX = -wx;
                }
            } else {
                // Vertical pans start with the bottom of the image in view and move toward y 0,
                // where the top shows.
                scrollY = -wy + (int) (t * 0.04f);
                if (scrollY > 0) {
                    scrollY = 0;
                }
            }
        }
        Engine.drawSprite(levelIndex, scrollX, scrollY);
    }

    private final void finish() {
        if (showContinue) {
            context.pushSprite(13);
        } else {
            context.pushClear();
        }
    }
}
