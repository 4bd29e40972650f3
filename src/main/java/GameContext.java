/**
 * Shared game state: the scene source, the HUD, the command stack, screen
 * metrics and a few values read from the application properties.
 */
public final class GameContext {

    public static int screenW;
    public static int screenH;

    public GameApp scene;
    public Allocator hud;
    public InputState renderer;
    /** Image id of the back buffer made for the screen size. */
    public int backBuffer;
    /** Value of the "buy_full_version" property. */
    public String buyFullVersion;
    /** True if the "debug_memory_watch" property is "on". */
    public boolean memoryWatch;

    public GameContext() { }

    public GameContext(GameApp scene, InputState renderer, Allocator hud) {
        this.scene = scene;
        this.renderer = renderer;
        this.hud = hud;
        screenW = Engine.screenHeight();
        screenH = Engine.screenWidth();
        backBuffer = Engine.createBackBuffer(screenW, screenH);
        buyFullVersion = (String) App.getProperty("buy_full_version");
        App.getProperty("more_games_url");
        String moreStatus;
        if ((moreStatus = (String) App.getProperty("more_games_status")) != null) {
            moreStatus.compareTo("on");
        }
        App.getProperty("cheats");
        String watch = (String) App.getProperty("debug_memory_watch");
        memoryWatch = watch != null && watch.compareTo("on") == 0;
    }

    /** Queues a push of the given entry. */
    public final void pushSprite(int id) {
        // Command word read by the game loop: the top four bits are the kind and the low 20 bits a
        // parameter; 0x10000000 pushes the argument.
        renderer.previous.add(268435456);
        // previous and changes are filled in pairs so the loop can take one of each per command.
        renderer.changes.add(id);
    }

    /** Queues a replacement of the top entry by the given one. */
    public final void pushImage(int id) {
        // Kind 0x30000000 overwrites the top entry with the argument.
        renderer.previous.add(805306368);
        renderer.changes.add(id);
    }

    /** Queues a pop of the top entry. */
    public final void pushClear() {
        // Kind 0x20000000 with parameter 1; the 0 argument only keeps the two queues aligned.
        renderer.previous.add(536870913);
        renderer.changes.add(0);
    }

    public final Scene getScene() {
        return (Scene) scene.acquire();
    }

    public final Scene getSceneAt(int id) {
        return (Scene) scene.getEntry(id);
    }

    public final void notifyHud(int handle) {
        hud.markCells(handle);
    }

    /** Floor of log2 for positive values; -1 for 0. */
    public static int log2Floor(int x) {
        if (x == 0)
            return -1;

        int upperMask = 0xFFFF0000;
        int result = 0;

        // Arithmetic right shifts keep the mask covering every bit from the candidate position up;
        // e.g. 5 gives 2, 1000 gives 9, and any negative value gives 31.
        for (int shift = 0x10; shift > 0; shift >>= 1) {
            if ((x & upperMask) == 0) {
                upperMask >>= (shift / 2);
            } else {
                upperMask <<= (shift / 2);
                result |= shift;
            }
        }

        return result;
    }

}
