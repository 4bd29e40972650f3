/*
 * Runs the game on its own thread and hooks it to the midlet lifecycle and the screen. startApp
 * either creates that thread or, on resume, wakes it; pauseApp and destroyApp set flags that the
 * loop reads under the same monitor that paint uses, so rendering and frame logic never
 * interleave. run first spins until the first paint, then initializes once, then loops per frame:
 * it applies queued entry-stack commands, catches the simulation up with the clock in fixed steps,
 * and presents the screen outside the lock. On quit it lets each remaining stacked entry run
 * update before the midlet is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Midlet entry point. Owns the game thread, which runs the fixed-step game
 * loop, and paints the current state when the screen asks for it.
 */
public class GameMidlet extends MIDlet implements GameHost, Runnable {

    /** True after the first one-time initialization has completed. */
    private static volatile boolean initialized = false;
    /** Set in startApp(); cleared by the first paint, which run() waits for. */
    private static volatile boolean running = false;
    /** The thread currently driving the game; superseded threads exit. */
    private static Thread gameThread = null;
    /** Free memory sampled at class load, handed to App.init(). */
    private static long startMemory = Runtime.getRuntime().freeMemory();
    /** Last known screen dimensions, for detecting size changes. */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public GameMidlet() {
        // Publishes this instance through App.midlet before any lifecycle hook runs.
        App.midlet = this;
    }

    /**
     * Midlet destroy hook: requests shutdown, clears the game-thread
     * reference and wakes a thread blocked in wait().
     */
    protected synchronized void destroyApp(boolean unconditional) {
        RandomUtil.exitApp();
        paused = false;
        // Clearing the thread reference makes run's loop condition fail, and a paused wait loop
        // also exits because it requires a non-null thread.
        gameThread = null;
        // Wakes a game thread blocked in wait() so it can see the cleared reference and leave.
        notify();
    }

    /** Midlet pause hook: pauses the loop and posts event 19. */
    public synchronized void pauseApp() {
        paused = true;
        EventState.postEvent(19);
    }

    /** Set while the midlet is paused. */
    private boolean paused;

    /**
     * Midlet start hook: on resume posts event 18 and wakes the game thread,
     * otherwise shows the screen and starts the game thread.
     */
    public synchronized void startApp() {
        paused = false;
        // A live thread means this is a resume rather than a first start, so no new thread is
        // made.
        if (gameThread != null) {
            EventState.postEvent(18);
            notify();
            return;
        }
        GameDisplay.instance.setHost(this);
        Display display = Display.getDisplay(this);
        // Set before the canvas is shown so the new thread keeps presenting until paint clears
        // this flag.
        running = true;

        display.setCurrent(GameDisplay.instance.getCanvas());
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Game thread body: one-time initialization, then the frame loop until
     * the thread is superseded or the app quits.
     */
    public void run() {
        // Kept so the loop can tell when destroyApp or a later start has replaced the thread, at
        // which point this one stops.
        Thread currentThread = GameMidlet.gameThread;
        if (!initialized) {
            // Wait until the first paint has happened.
            while (running) {
                // Keeps requesting presentation; paint sets running to false only once the canvas
                // has a positive size, which ends this loop.
                GameDisplay.instance.present();
            }
            // Holding the monitor keeps paint from rendering while setup runs, and initialized is
            // set last so paint draws nothing until all of it is done.
            synchronized (this) {
                App.init(this, startMemory);
                GameMidlet.screenWidth = Engine.screenWidth();
                GameMidlet.screenHeight = Engine.screenHeight();
                Resources.loadStrings();
                Display.getDisplay(this);
                Engine.init();
                Graphics2.init();
                Engine.table.init();
                GameMidlet.initialized = true;
            }
        }

        long lastFrame = 0L;
        while (GameMidlet.gameThread == currentThread && !App.quitting) {
            // Yields before taking the lock so paint and lifecycle hooks get a chance to run
            // between frames.
            Thread.yield();
            int rendered = 1;
            synchronized (this) {
                // The thread may have been superseded while waiting for the monitor.
                if (GameMidlet.gameThread != currentThread) break;

                // Sleep out the rest of the previous frame's delay.
                int sleepMs = (int)(lastFrame - System.currentTimeMillis());
                // Skipped on the first frame, where lastFrame is still 0, and when the target time
                // has already passed.
                if (lastFrame > 0L && sleepMs > 0) {
                    try { Thread.sleep(sleepMs); }
                    catch (InterruptedException ignored) { }
                }

                long frameStart = System.currentTimeMillis();
                EventState.reset();

                int frameDelay;
                frame: {
                    KeyedEntryTable logic = Engine.table;
                    if (!logic.dirty) {
                        // The current entry's update runs once before any queued command is
                        // applied.
                        if (logic.indexPool.hasChanges()) {
                            Step current = logic.acquire();
                            if (current != null) {
                                current.update();
                            }
                            // Apply the queued entry commands one by one.
                            while (true) {
                                boolean stop;
                                if (logic.indexPool.hasChanges()) {
                                    InputState commands = logic.indexPool;
                                    int result;
                                    if (commands.previous.size == 0) {
                                        result = 0;
                                    } else {
                                        int command = commands.previous.removeFirst();
                                        int argument = commands.changes.removeFirst();
                                        // The low 20 bits carry a parameter and the top 4 bits
                                        // select the action; for example 536870913 yields the kind
                                        // 536870912, which pops the top, with param 1.
                                        int param = command & 0xfffff;
                                        int kind = command & 0xf0000000;
                                        if (kind == 536870912) {
                                            commands.nextEntry = commands.current.removeLast();
                                            commands.param = param;
                                        } else if (kind == 268435456) {
                                            // A push remembers the old top, or 0 on an empty
                                            // stack, as nextEntry before adding the argument.
                                            commands.nextEntry = commands.current.size > 0 ? commands.current.peekLast() : 0;
                                            commands.current.add(argument);
                                        } else if (kind == 805306368) {
                                            commands.nextEntry = commands.current.peekLast();
                                            commands.current.data[commands.current.size - 1] = argument;
                                        }
                                        // Result 3 means the stack is now empty and leads to
                                        // quitting; 1 means an entry remains.
                                        result = commands.current.size > 0 ? 1 : 3;
                                    }
                                    switch (result) {
                                        case 1: {
                                            Step previous = logic.acquire();
                                            Step next = logic.getEntry(commands.nextEntry);
                                            // attach is called on the entry acquire now returns,
                                            // with the entry that was on top before the command.
                                            previous.attach(next);
                                            if (!logic.indexPool.hasChanges() && logic.timer.isActive()) {
                                                // Once no command is left and the timer is active,
                                                // later frames take the timer branch instead of
                                                // fixed stepping.
                                                logic.dirty = true;
                                            }
                                            continue;
                                        }
                                        case 3:
                                            // No entry left: quit.
                                            RandomUtil.exitApp();
                                            stop = true;
                                            break;
                                        default:
                                            continue;
                                    }
                                } else {
                                    if (!logic.dirty) {
                                        // Resynchronizes the simulation clock to now, so time
                                        // spent applying commands is not caught up afterwards.
                                        KeyedEntryTable.totalTime = App.currentTime();
                                        logic.recycle();
                                    }
                                    stop = logic.dirty;
                                }
                                if (stop) {
                                    frameDelay = 0;
                                    break frame;
                                }
                                break;
                            }
                        }
                        // The step size comes from the current entry, 20 for a plain Step.
                        int quantum = logic.acquire().getStepTime();
                        Step step = logic.acquire();
                        long now = App.currentTime();
                        int spent = 0;
                        boolean interrupted;
                        // Catch the simulation up with the clock in fixed steps.
                        while (true) {
                            if (KeyedEntryTable.totalTime >= now) {
                                interrupted = false;
                                break;
                            }
                            KeyedEntryTable.totalTime += (long) quantum;
                            logic.entryCount += quantum;
                            // Limits catch-up to 11 steps per frame: on the 11th step the clock
                            // snaps to now, so the next check ends the loop; with a step of 20 and
                            // 500 ms of lag, only 11 steps run instead of 25.
                            if (spent++ >= 10) {
                                KeyedEntryTable.totalTime = now;
                            }
                            int type;
                            // Queued events are handed to the current entry one by one, but
                            // draining stops as soon as a command is queued.
                            while (!logic.indexPool.hasChanges() && (type = EventState.peekEvent()) != 0) {
                                EventState.pollEvent();
                                logic.acquire().advance(type);
                            }
                            // A queued command ends stepping with no delay, so the next frame
                            // applies it at once.
                            if (logic.indexPool.hasChanges()) {
                                interrupted = true;
                                break;
                            }
                            step.flush();
                            if (logic.indexPool.hasChanges()) {
                                interrupted = true;
                                break;
                            }
                            Engine.requestRedraw();
                        }
                        if (interrupted) {
                            frameDelay = 0;
                        } else {
                            long after = App.currentTime();
                            int remaining = 0;
                            // Delay is how far the simulation runs ahead of the clock, for example
                            // totalTime 1020 and a clock of 1005 give 15 ms; if the clock is
                            // ahead, the delay stays 0.
                            if (KeyedEntryTable.totalTime > after) {
                                remaining = (int) (KeyedEntryTable.totalTime - after);
                            }
                            frameDelay = remaining;
                        }
                    } else {
                        // In phase 0 load is called repeatedly until it returns a negative value.
                        if (logic.timer.phase == 0) {
                            while (logic.timer.load() >= 0) { }
                        }
                        // When the timer is not busy and update reports a negative value, the
                        // clock is resynced and normal stepping resumes on the next frame.
                        if (!logic.timer.isBusy() && logic.timer.update() < 0) {
                            KeyedEntryTable.totalTime = App.currentTime();
                            logic.dirty = false;
                            logic.recycle();
                        }
                        Engine.requestRedraw();
                        frameDelay = 0;
                    }
                }

                // The next iteration sleeps until this moment.
                lastFrame = frameStart + frameDelay;
                // While paused and no event of the given type is queued, the thread waits on the
                // monitor; startApp and destroyApp call notify, and rendered is cleared so nothing
                // is presented for that pass.
                while (GameMidlet.gameThread != null && paused && EventState.peekEventOfType() == 0) {
                    rendered = 0;
                    try { wait(); }
                    catch (InterruptedException ignored) { }
                }
            }
            // Presenting happens outside the synchronized block because paint needs the same
            // monitor.
            if (rendered != 0 && Engine.isRepaintNeeded()) {
                GameDisplay.instance.present();
                Engine.repaintDone();
            }
        }
        if (App.quitting) {
            // Let every remaining entry on the stack run its update hook.
            KeyedEntryTable endState = Engine.table;
            // Entries are popped top first, and each one's update runs after it leaves the stack.
            while (endState.indexPool.current.size > 0) {
                InputState caret = endState.indexPool;
                int top = 0;
                if (caret.current.size > 0) {
                    top = caret.current.removeLast();
                }
                endState.getEntry(top).update();
            }
            notifyDestroyed();
        }
    }

    /**
     * Renders the current game state into the given Graphics context and
     * posts event 81 when the screen size has changed.
     */
    public final synchronized void paint(Graphics graphics) {
        if (!App.quitting) {
            int clientW = GameDisplay.instance.getWidth();
            int clientH = GameDisplay.instance.getHeight();
            Engine.setGraphics(graphics, clientW, clientH);

            // A zero-sized canvas neither renders nor releases the startup wait in run.
            if (clientW > 0 && clientH > 0) {
                if (initialized) {
                    // A changed size is stored and reported as event 81 before this frame renders.
                    if (clientW != screenWidth || clientH != screenHeight) {
                        screenWidth = clientW;
                        screenHeight = clientH;
                        EventState.postEvent(81);
                    }

                    KeyedEntryTable logic = Engine.table;
                    // While the table is dirty, process draws in place of the current entry's
                    // render.
                    if (logic.dirty) {
                        logic.process();
                    } else {
                        logic.acquire().render();
                    }
                }

                running = false;
            }
        }
    }
}
