/*
 * Level picker for the current level group. reset builds one snapping page per 15 levels, each
 * holding up to three groups of five LevelButtons, and scrolls to the page holding LevelScreen's
 * current index. A tap with an action id of 100 or more maps to a level index offset from
 * Motion.firstIndexOf(currentLevel), and only unlocked levels are passed to the LevelScreen at
 * slot 8. drawPanel is shared with EpisodeScene; draw adds page dots on top.
 */
import javax.microedition.lcdui.game.Sprite;

public final class LevelSelectScene extends Scene {

    private RelativeLayout layers;
    private ScrollingPanel track;
    private int optionCount;
    private int levelTotal;

    public LevelSelectScene() {
        super(4);
    }

    public final void onEnter(int arg) {
        super.context.notifyHud(3);
        if (arg >= 8) {
            LevelScreen.session.release();
            LevelScreen.session = null;
        }
    }

    public final void reset() {
        this.layers = new RelativeLayout();
        RelativeLayout root = new RelativeLayout();
        // The page count uses integer division, so 45 levels give 3 pages.
        this.optionCount = LevelData.levelCounts[LevelProgress.getCurrentLevel()] / 15;
        this.levelTotal = LevelData.levelCounts[LevelProgress.getCurrentLevel()];
        // one page per 15 levels, laid out as 3 rows of 5
        for (int i = 0; i < this.optionCount; i++) {
            GridLayout rows = new GridLayout(1, 0, 16);
            // Button art cycles through three sprites by current level; level 4 uses 206 + 1 =
            // 207.
            int baseSprite = 206 + (LevelProgress.getCurrentLevel() % 3);
            // idx numbers the buttons in order across pages, so page 1 starts at 15.
            int idx = i * 15;
            for (int c = 0; c < 3 && idx < this.levelTotal; c++) {
                GridLayout grid = new GridLayout(5, 16, 0);
                for (int r = 0; r < 5 && idx < this.levelTotal; r++) {
                    grid.addChild(new LevelButton(baseSprite, LevelProgress.getCurrentLevel(), idx++));
                }
                grid.layout();
                rows.addChild(grid);
            }
            rows.layout();
            // Each page sits i screen widths to the right, centred horizontally and 8 px from the
            // top.
            root.attachWithOffset(rows, 0, 0, (i * GameContext.screenW) + ((GameContext.screenW - rows.getSizeAt(0)) >> 1), 8);
        }
        root.setSize(this.optionCount * GameContext.screenW, GameContext.screenH);
        ScrollingPanel track = new ScrollingPanel(root, this.optionCount);
        track.setSize(GameContext.screenW, GameContext.screenH);
        track.setSnapMode();
        this.layers.attachAt(track, 32768, 0);
        Button backBtn = Button.create(204, 64);
        Button homeBtn = Button.create(203, 67);
        this.layers.attachAt(backBtn, 65536, 0);
        this.layers.attachAt(homeBtn, 0, 65536);
        this.track = track;
        this.layers.setSize(GameContext.screenW, GameContext.screenH);
        int sx = ((LevelScreen) super.context.getSceneAt(8)).getIndexInGroup();
        // Opens on the page holding LevelScreen's index; index 17 opens page 1.
        track.scrollToIndex(sx / 15, true);
        SoundPlayer.startHigh();
    }

    public final void onPointer(int phase, int px) {
        this.layers.queryPoint(phase, px);
    }

    public final void handleAction(int phase, int px, int py) {
        int actionId = this.layers.hitTest(phase, px, py);
        if (actionId == 64) {
            RandomUtil.exitApp();
        } else if (actionId == 67) {
            super.context.pushClear();
        } else if (actionId >= 100) {
            // For example, action 103 selects firstIndexOf(currentLevel) + 3.
            int levelIdx = Motion.firstIndexOf(LevelProgress.currentLevel) + (actionId - 100);
            if (LevelProgress.isUnlocked(levelIdx)) {
                SoundPlayer.stopAll();
                ((LevelScreen) super.context.getSceneAt(8)).selectLevel(levelIdx);
            }
        }
    }

    public final void tick() {
        this.layers.update();
    }

    public static void drawPanel(float fIdx) {
        int i = MathUtil.floorToInt(fIdx);
        int[] iArr = LevelSelect.levelSprites[5];
        int cLow = iArr[i];
        // A whole-number input uses entry i alone. Otherwise the colour blends entries floor and
        // floor + 1 by the fractional part, so 1.25 mixes entries 1 and 2 at 0.25. Entry floor + 1
        // must exist.
        if (fIdx > i) {
            int v = (int) (float) Math.floor(fIdx);
            float frac = fIdx - (float) Math.floor(fIdx);
            cLow = ColorBlend.blend(iArr[v], iArr[v + 1], frac);
        }
        Engine.fillScreen(cLow);
        int[] slice = new int[]{0, 0, GameContext.screenW, GameContext.screenH};
        // The 200 × 240 side image is drawn just left of centre, then mirrored just right of it,
        // so the two halves meet at the screen's midline.
        Engine.drawFrame(215, 0, 0, 200, 240, Sprite.TRANS_NONE, (GameContext.screenW / 2) - 200, 0);
        Engine.drawFrame(215, 0, 0, 200, 240, Sprite.TRANS_MIRROR, GameContext.screenW / 2, 0);
        int z = 0;
        // Index i uses the tile pair 216 + 2i and 217 + 2i.
        TileLayer.paintTilesScaled(216 + (i << 1), slice, z);
        TileLayer.paintTilesScaled(217 + (i << 1), slice, 65536);
    }

    public final void draw() {
        LevelSelectScene.drawPanel((float) LevelProgress.getCurrentLevel());
        this.layers.draw(0, 0);
        LevelSelectScene scene = this;
        // Maps scroll position 0..1 onto pages 0..optionCount - 1 and floors the result. With 3
        // pages at fraction 0.6, floor(1.2) = 1.
        int viewIdx = MathUtil.floorToInt(MathUtil.clampFloat(scene.track.getScrollFraction() / 65536.0f, 0.0f, 1.0f) * (scene.optionCount - 1));
        // The dot row is centred on the assumption that each dot is 13 px wide.
        int startX = (Engine.screenWidth() - (scene.optionCount * 13)) >> 1;
        int bottomY = Engine.screenHeight() - 15;
        int sx = startX;
        // page indicator dots
        if (scene.optionCount > 1) {
            for (int i3 = 0; i3 < scene.optionCount; i3++) {
                // The page in view uses sprite 223; the others use 222.
                int dotId = 222 + (i3 == viewIdx ? 1 : 0);
                Engine.drawSprite(dotId, sx, bottomY);
                sx += Engine.spriteWidth(dotId);
            }
        }
    }
}
