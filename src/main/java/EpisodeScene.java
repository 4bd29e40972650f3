/**
 * Shows a horizontally snapping scroller holding one Board page, plus back and home buttons, and
 * turns taps into scene changes or a level choice. reset rebuilds the whole layer tree each time
 * and scrolls to the saved current level. onEnter releases the LevelScreen session when the
 * previous step's value is 8 or more. Action 64 exits and 67 clears back. Any id of 200 or more
 * calls pushSprite(4), then stores id - 200 as the current level and saves progress.
 */
public final class EpisodeScene extends Scene {

    private RelativeLayout layers;
    private ScrollingPanel scroller;

    public EpisodeScene() {
        super(7);
    }

    public final void onEnter(int arg) {
        this.context.notifyHud(3);
        this.context.notifyHud(22);
        if (arg >= 8) {
            // The session is set to null right after release, so it is never released twice.
            LevelScreen.session.release();
            LevelScreen.session = null;
        }
    }

    public final void reset() {
        this.layers = new RelativeLayout();
        RelativeLayout e = new RelativeLayout();
        this.scroller = new ScrollingPanel(e, 1);
        this.scroller.setSize(GameContext.screenW, GameContext.screenH);
        this.scroller.setSnapMode();
        int i = 0;
        // The loop body runs once, for i = 0. Each page is offset by i screen widths, and e is
        // sized to one screen width to match.
        while (i <= 0) {
            Board dashboardElement = new Board();
            SceneNode node = dashboardElement;
            node.layout();
            // Centres the board in its page. With a 240 px screen and a 200 px board, x = 0 + (40
            // >> 1) = 20.
            e.attachWithOffset(node, 0, 32768, (i * GameContext.screenW) + ((GameContext.screenW - node.getSizeAt(0)) >> 1), 0);
            i++;
        }
        e.setSize(1 * GameContext.screenW, GameContext.screenH);
        this.layers.attachAt(this.scroller, 32768, 0);
        Button back = Button.create(204, 64);
        Button home = Button.create(203, 67);
        this.layers.attachAt(back, 65536, 0);
        this.layers.attachAt(home, 0, 65536);
        this.layers.setSize(GameContext.screenW, GameContext.screenH);
        this.scroller.scrollToIndex(LevelProgress.getCurrentLevel(), true);
        SoundPlayer.startHigh();
    }

    public final void onPointer(int phase, int px) {
        this.layers.queryPoint(phase, px);
    }

    public final void handleAction(int phase, int px, int py) {
        int i = phase;
        int px2 = px;
        int py2 = py;
        int v = this.layers.hitTest(i, px2, py2);
        int action = v;
        if (v == 64) {
            RandomUtil.exitApp();
        } else if (v == 67) {
            super.context.pushClear();
        } else if (v >= 200) {
            GameContext ctx = super.context;
            int i2 = 4;
            ctx.pushSprite(i2);
            LevelProgress.setCurrentLevel(action - 200);
            LevelProgress.save();
        }
    }

    public final void tick() {
        this.layers.update();
    }

    public final void draw() {
        float value = MathUtil.clampFloat(1.0f * this.scroller.getScrollFraction() / 65536.0f, 0.0f, 1.0f) * 0.0f;
        MathUtil.floorToInt(value);
        LevelSelectScene.drawPanel(value);
        this.layers.draw(0, 0);
    }
}
