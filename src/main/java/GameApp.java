/*
 * Starts the game. init creates the shared GameContext in the static canvas field before
 * constructing any scene, because every Scene copies GameApp.canvas into its context field when it
 * is constructed. It then registers eleven scenes, calls pushSprite(1), fills a 512-entry sine
 * table once, starts sound and loads saved progress. process draws an overlay: a black fill when
 * the current count is 1. Otherwise it draws the back buffer, a dim, a centred icon and a rotating
 * three-frame icon animated from the clock.
 */
import javax.microedition.lcdui.game.Sprite;

public final class GameApp extends KeyedEntryTable {

    public static GameContext canvas;
    private int[] keyStates = new int[4];
    private int[] frameOrder = new int[]{Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};

    public final void init() {
        super.init();
        canvas = new GameContext(this, super.indexPool, this.timer);
        Scene s = new IntroScene();
        this.insert(s);
        s = new GameScene();
        this.insert(s);
        s = new AboutScene();
        this.insert(s);
        s = new LevelSelectScene();
        this.insert(s);
        s = new ScrollScene();
        this.insert(s);
        s = new LevelScreen();
        this.insert(s);
        s = new ResultScreen();
        this.insert(s);
        s = new PauseScene();
        this.insert(s);
        s = new EpisodeScene();
        this.insert(s);
        s = new MenuScene();
        this.insert(s);
        s = new BitPicker();
        this.insert(s);
        canvas.pushSprite(1);
        if (!SineTable.built) {
            SineTable.built = true;
            SineTable.values = new float[512];
            for (int i = 0; i < 512; i++) {
                // Entry i holds sin(2πi/512), so the table covers one full turn. For example,
                // entry 128 is sin(π/2) = 1.
                SineTable.values[i] = (float) Math.sin((i << 1) * 3.1415927f / 512);
            }
        }
        SoundPlayer.init();
        LevelProgress.load();
    }

    public final void process() {
        int idx = super.indexPool.getCurrentCount();
        int pxy = super.indexPool.nextEntry;
        // Drawing is skipped only when the current count is 2 or 13 and nextEntry is 1 or 13.
        if (!(idx == 2 || idx == 13) || (pxy != 1 && pxy != 13)) {
            idx = super.indexPool.getCurrentCount();
            if (idx == 1) {
                Engine.fillScreen(-16777216);
                TextUtil.fillScreen();
            } else {
                TextUtil.initClip(this.keyStates);
                Engine.drawFrame(canvas.backBuffer, 0, 0, GameContext.screenW, GameContext.screenH, Sprite.TRANS_ROT90, 0, 0);
                Dimmer.dimScreen();
                drawIcon(3, (GameContext.screenW - 113) / 2, (GameContext.screenH - 69) / 2, 0);
                // n steps through 0..11, moving once per 100 ms. n / 3 picks one of the four
                // rotations and n % 3 one of three frames, so n = 7 draws frame 5 with
                // frameOrder[2].
                int n = MathUtil.mod((int) App.currentTime() / 100, 12);
                idx = this.frameOrder[n / 3];
                int xx = (GameContext.screenW - 30) / 2;
                int yy = ((GameContext.screenH - 30) / 2) + 18;
                drawIcon(4 + (n % 3), xx, yy, idx);
            }
        }
    }

    private static void drawIcon(int frame, int x, int y, int trS) {
        int w = Engine.spriteWidth(frame);
        int h = Engine.spriteHeight(frame);
        // keep bit 2, swap bits 0 and 1
        int flags = (trS & 4) | ((trS >> 1) & 1) | ((trS & 1) << 1);
        // The remapped flags are XORed with 5 and masked to three bits. y and x are passed to
        // drawFrame in swapped positions.
        Engine.drawFrame(frame, 0, 0, w, h, (flags ^ 5) & 7, y, x);
    }
}
