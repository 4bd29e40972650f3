/**
 * Plays a splash of two full-screen tile images, each held for just over 3000 ms counted in 20 ms
 * ticks; phase 0 is drawn over a white fill. After the second phase it pushes image 13 if the
 * intro was seen before, or image 2 otherwise. It then marks the intro as seen and saves
 * PlayerData.
 */
public final class IntroScene extends Scene {

    private int elapsed;
    private int phase;
    private int[] rect;

    public IntroScene() {
        super(1);
        this.rect = new int[4];
    }

    public final void onEnter(int arg) {
        super.context.notifyHud(4);
        super.context.notifyHud(3);
        GameScene.initBackground(super.context);
        if (PlayerData.introSeen) {
            super.context.notifyHud(23);
        }
    }

    public final void handleAction(int arg0, int arg1, int arg2) {
    }

    public final void tick() {
        this.elapsed += 20;
        if (this.elapsed > 3000) {
            this.phase++;
            if (this.phase > 1) {
                if (PlayerData.introSeen) {
                    this.context.pushImage(13);
                } else {
                    this.context.pushImage(2);
                }
                PlayerData.introSeen = true;
                PlayerData.save();
            }
            this.elapsed = 0;
        }
    }

    public final void draw() {
        if (this.phase == 0) {
            Engine.fillScreen(-1);
        }
        // rect[0] and rect[1] stay 0 from construction, so the rectangle runs from the origin to
        // the current screen size.
        this.rect[2] = GameContext.screenW;
        this.rect[3] = GameContext.screenH;
        TileLayer.paintTiles(226 + this.phase, this.rect);
    }
}
