/**
 * Title screen with an animated backdrop. Its buttons are built once in the constructor, and a
 * shared static SpawnManager holds four Items that fly unlocked creature sprites along parabolic
 * arcs. onEnter creates the spawner when it is null, and it must run before tick or draw because
 * both use it. tick advances each slot by 33 ms per frame and refills idle slots once the shared
 * timer runs out. draw fills the level colour, draws two scrolling layers with the creatures
 * between them, then draws the buttons.
 */
public final class GameScene extends Scene {

    private RelativeLayout layers = new RelativeLayout();
    private int tickCount;
    /**
     * Static, so flights carry on across leaving and re-entering the scene. It stays null until
     * the first onEnter.
     */
    public static SpawnManager spawner;

    public GameScene() {
        super(2);
        Button playBtn = Button.create(204, 64);
        Button optBtn = Button.create(214, 65);
        SoundToggle audioBtn = new SoundToggle();
        Button optionBtn = Button.create(205, 69);
        ImageElement title = new ImageElement(213);
        layers.attachWithOffset(title, 32768, 0, 0, 20);
        layers.attachAt(playBtn, 65536, 0);
        layers.attachWithOffset(optBtn, 32768, 32768, 0, 20);
        layers.attachWithOffset(audioBtn, 0, 0, 10, GameContext.screenH - 40);
        layers.attachWithOffset(optionBtn, 0, 0, 60, GameContext.screenH - 40);
        layers.attachBounded(Button.create(16, 75), 0, 0, 0, 0, GameContext.screenW - 50, GameContext.screenH - 40);
    }

    public final void onEnter(int arg) {
        super.context.notifyHud(3);
        GameScene.initBackground(super.context);
        if (spawner == null) {
            spawner = new SpawnManager();
        }
    }

    /**
     * Also called by the About, Intro and Menu scenes: it loads level-select resources and sends
     * HUD code 26.
     */
    public static final void initBackground(GameContext ctx) {
        LevelSelect.loadResources(ctx);
        ctx.notifyHud(26);
    }

    public final void reset() {
        layers.setSize(GameContext.screenW, GameContext.screenH);
        SoundPlayer.startHigh();
    }

    public final void onPointer(int phase, int px) {
        layers.queryPoint(phase, px);
    }

    public final void handleAction(int phase, int px, int py) {
        int action = layers.hitTest(phase, px, py);
        if (action == 64) {
            RandomUtil.exitApp();
        } else if (action == 65) {
            super.context.pushSprite(7);
        } else if (action == 69) {
            super.context.pushSprite(3);
        } else if (action == 75) {
            Scene.buy();
        }
    }

    public final void tick() {
        layers.update();
        SpawnManager s = spawner;
        SpawnManager manager = s;
        // One timer is shared by all slots. A spawn resets it to at least 2000, so later slots in
        // the same pass see it above zero, and at most one slot spawns per tick.
        s.spawnTimer -= 33;
        for (int i = 0; i < manager.slots.length; i++) {
            Item entry = manager.slots[i];
            // Progress is clamped to target, so isMoving turns false exactly when a flight ends.
            if (entry.current < entry.target) {
                entry.current += 33;
                if (entry.current >= entry.target) {
                    entry.current = entry.target;
                }
            }
            // Nothing spawns while unlockMask is zero or negative.
            if (PlayerData.unlockMask > 0 && !manager.slots[i].isMoving() && manager.spawnTimer <= 0) {
                int n = RandomUtil.nextInt(50);
                // scale runs from 0.40 up. For example, n = 10 gives scale 0.5: a 4000 ms flight,
                // startX at half the screen width, and groundY = 0.3H + 0.2H = 0.5H.
                float scale = (40.0f + (float) n) / 100.0f;
                int duration = (int) (8000.0f * scale);
                int val = 0;
                // pick a random unlocked creature
                while (true) {
                    int pick = RandomUtil.nextInt(5);
                    val = pick;
                    // Draws values 0..4 again and again until it hits one whose bit is set in
                    // unlockMask.
                    if (0 <= pick && pick <= 4 && (PlayerData.unlockMask & (1 << val)) != 0) {
                        break;
                    }
                }
                int frameId = Creature.spriteIndexOf(55 + val, null);
                Item slot = manager.slots[i];
                int startX = (int) (GameContext.screenW * scale);
                int groundY = (int) ((0.3f * (float) GameContext.screenH) + ((0.4f * (float) GameContext.screenH) * scale));
                int endX = startX;
                int dur = duration;
                int eid = frameId;
                Item item = slot;
                item.current = 0;
                item.target = dur;
                item.frameId = eid;
                item.posX = endX;
                item.posY = groundY;
                float height = (float) item.posY;
                float half = (-(((float) item.posX) * 0.5f));
                // curve is chosen so that dy equals posY at dx = ±posX/2, the start and end of the
                // flight. The sprite therefore starts and ends at the screen bottom and peaks posY
                // above it at the middle.
                item.curve = height / (half * half);
                item.offsetX = (int) (0.2f * (float) GameContext.screenW);
                // Takes nextInt of twice the base offset and subtracts the base, which centres the
                // random sideways shift of the arc on zero.
                item.offsetX = (RandomUtil.nextInt(item.offsetX << 1)) - item.offsetX;
                // The next spawn is 2000 + nextInt(2000) ms away.
                manager.spawnTimer = 2000 + RandomUtil.nextInt(2000);
            }
        }
        tickCount += 33;
    }

    public final void draw() {
        Engine.setMode(2);
        int[] colors = LevelSelect.levelSprites[3];
        int v = LevelSelect.getLevel();
        int i = colors[v];
        Graphics2.setColorRgb(i);
        Graphics2.clearFrame();
        Graphics2.setColor(-1);
        Graphics2.setClipEntry(0, 1);
        Graphics2.setClipEntry(1, 1);
        Graphics2.pushMatrix();
        // This layer moves 256 units every 15000 ms of tickCount and wraps through the modulo. The
        // front layer below uses 17500 ms, so the two layers drift at different speeds.
        Graphics2.translate(((float) (tickCount % 15000) / 15000.0f) * 256.0f, ((float) GameContext.screenH) * 0.9f);
        LevelSelect.showLevelIntro();
        Graphics2.popMatrix();
        SpawnManager s = spawner;
        for (int i2 = 0; i2 < s.slots.length; i2++) {
            if (s.slots[i2].isMoving()) {
                Item item = s.slots[i2];
                // parabolic arc across the screen
                float dx = (float) item.posX * item.current / item.target - item.posX * 0.5f;
                float dy = item.curve * dx * dx;
                Graphics2.drawImageAt(item.frameId, dx + (((float) GameContext.screenW) * 0.5f) + item.offsetX, (dy + ((float) GameContext.screenH)) - ((float) item.posY));
            }
        }
        Graphics2.pushMatrix();
        Graphics2.translate(((float) (tickCount % 17500)) / 17500.0f * 256.0f, GameContext.screenH * 0.9f);
        LevelSelect.drawBackdrop();
        Graphics2.popMatrix();
        Engine.setMode(1);
        layers.draw(0, 0);
    }
}
