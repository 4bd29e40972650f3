/*
 * Base of every screen. attach resets the HUD and calls onEnter with the previous step's value, or
 * -1 if there is none. flush takes a free-memory sample at most once a second when watching is on,
 * then ticks. render draws into the context back buffer and blits it, rotated by TRANS_ROT90, to
 * the screen. advance dispatches messages by their high nibble: 0x10 pause and resume, 0x30
 * pointer moves to onPointer, and 0x40 taps to handleAction with edge filtering.
 */
import javax.microedition.lcdui.game.Sprite;

public abstract class Scene extends Step {

    /**
     * Read at construction, so GameApp.canvas must be set before any scene is created.
     */
    public final GameContext context = GameApp.canvas;
    private long freeMem;
    private long nextMemCheck;
    /**
     * Static, so the edge state is shared by all scenes.
     */
    private static boolean inEdgeZone;

    public Scene(int tag) {
        super(tag);
    }

    public final void attach(Step prev) {
        context.hud.reset();
        context.notifyHud(1);
        context.notifyHud(15);
        this.onEnter(prev != null ? prev.value : -1);
    }

    public abstract void onEnter(int prevValue);

    public final void advance(int msg) {
        int keyX;
        int keyY;
        boolean eventSet;

        switch (msg & 0xF0) {
            case 0x10:
                if (msg == 19) {
                    SoundPlayer.savePending();
                    this.onPause();
                } else if (msg == 18) {
                    SoundPlayer.resumePending();
                }
                break;
            case 0x30:
                EventState.getPointerY();
                this.onPointer(msg, EventState.getPointerX());
                break;
            case 0x40:
                keyY = EventState.getKeyY();
                // keyX is measured back from Engine's screen width.
                keyX = Engine.screenWidth() - EventState.getKeyX();
                // pointer within 5px of a screen edge
                eventSet = (
                        (0 <= keyY && keyY <= 5) ||
                        (0 <= keyX && keyX <= 5) ||
                        (GameContext.screenW - 5 <= keyY && keyY <= GameContext.screenW) ||
                        (GameContext.screenH - 5 <= keyX && keyX <= GameContext.screenH)
                );
                // Entering an edge zone turns the event into 65. Leaving one turns any event
                // except 66 into 64, and a 64 also clears the flag.
                if (eventSet && !inEdgeZone) {
                    msg = 65;
                }
                if (inEdgeZone && !eventSet && msg != 66) {
                    msg = 64;
                }
                if (msg == 64) {
                    inEdgeZone = false;
                }
                // Events are held back while the flag is set. Once an event in an edge zone is
                // delivered, the flag is set, so further events are dropped until a 64 arrives.
                if (!inEdgeZone) {
                    this.handleAction(msg, keyY, keyX);
                    if (eventSet) {
                        inEdgeZone = true;
                    }
                }
                break;
            case 0x50:
                if (msg == 81) {
                    return;
                }
                break;
        }
    }

    public void onPause() {
    }

    public void onPointer(int phase, int dx) {
    }

    public void handleAction(int action, int px, int py) {
    }

    public final void flush() {
        // Sampled at most once per 1000 ms; render shows the value only while memoryWatch is on.
        if (context.memoryWatch && this.nextMemCheck < App.currentTime()) {
            this.nextMemCheck = App.currentTime() + 1000;
            this.freeMem = RandomUtil.freeMemory();
        }
        this.tick();
    }

    public final void render() {
        Engine.setTarget(context.backBuffer);
        this.draw();
        if (context.memoryWatch) {
            Engine.drawString(1, new StringBuffer().append("Free mem: ").append(this.freeMem).toString(), 0, 0);
        }
        Engine.setTarget(0);
        Engine.drawFrame(context.backBuffer, 0, 0, GameContext.screenW, GameContext.screenH, Sprite.TRANS_ROT90, 0, 0);
    }

    public abstract void tick();

    public abstract void draw();

    public static final void buy() {
        RandomUtil.openBuy(GameApp.canvas.buyFullVersion);
    }
}
