/**
 * Overlay menu drawn over the title backdrop: panel sprite 283 centred on the screen, with two
 * buttons. reset rebuilds the two-button layout, sizes it to that sprite and places it within the
 * screen rectangle. Action 66 calls pushSprite(2) and 75 opens the buy flow. draw paints a still
 * backdrop, dims it, then draws the panel and the buttons.
 */
public final class MenuScene extends Scene {

    private RelativeLayout layers;

    static {
        float[] leftRightX = new float[]{0.22f, 0.5f, 0.78f};
    }

    public MenuScene() {
        super(13);
    }

    public final void onEnter(int from) {
        super.context.notifyHud(23);
        super.context.notifyHud(3);
        GameScene.initBackground(super.context);
    }

    public final void reset() {
        layers = new RelativeLayout();
        Button mainMenuBtn = Button.create(284, 66);
        Button hintsBtn = Button.create(15, 75);
        layers.attachBounded(mainMenuBtn, 16384, 62259, 32768, 32768, 0, 0);
        layers.attachBounded(hintsBtn, 49152, 62259, 32768, 32768, 0, 0);
        // The layout is sized to the panel sprite before applyLayout receives the full screen
        // rectangle; layout() runs last.
        layers.setSize(Engine.spriteWidth(283), Engine.spriteHeight(283));
        layers.applyLayout(new int[]{0, 0, GameContext.screenW, GameContext.screenH});
        layers.layout();
        SoundPlayer.startHigh();
    }

    public final void handleAction(int actionKind, int x, int y) {
        int action = layers.hitTest(actionKind, x, y);
        if (action == 66) {
            super.context.pushSprite(2);
        } else if (action == 75) {
            Scene.buy();
        }
    }

    public final void tick() {
        layers.update();
    }

    public final void draw() {
        layers.draw(0, 0);
        Engine.setMode(2);
        int[] bg = LevelSelect.levelSprites[3];
        int level = LevelSelect.getLevel();
        Graphics2.setColorRgb(bg[level]);
        Graphics2.clearFrame();
        Graphics2.setColor(-1);
        Graphics2.pushMatrix();
        // Unlike GameScene, both backdrop layers use x offset 0, so nothing scrolls here.
        Graphics2.translate(0f, ((float) GameContext.screenH) * 0.9f);
        LevelSelect.showLevelIntro();
        LevelSelect.drawBackdrop();
        Graphics2.popMatrix();
        Engine.setMode(1);
        Dimmer.dimScreen();
        int w = Engine.spriteWidth(283);
        int h = Engine.spriteHeight(283);
        Engine.drawSprite(283, (GameContext.screenW - w) >> 1, (GameContext.screenH - h) >> 1);
        layers.draw(0, 0);
    }
}
