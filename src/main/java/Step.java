/**
 * Base class of the entries held by {@link KeyedEntryTable}. Every hook is
 * empty here; subclasses override the ones they need.
 */
public class Step {
    /** Time step returned by {@link #getStepTime()}. */
    private static final int DEFAULT_STEP_TIME = 20;

    public Step(int value) {
        this.value = value;
    }

    public Step() {}

    /** Zeroes a 2D vector. */
    public static void clearVec(int[] vec) {
        // Vectors are int arrays of at least two elements; only indexes 0 and 1 are touched.
        vec[0] = 0;
        vec[1] = 0;
    }

    /** Adds {@code src} to {@code dst}. */
    public static void addVec(int[] dst, int[] src) {
        dst[0] += src[0];
        dst[1] += src[1];
    }

    /** Copies {@code src} into {@code dst}. */
    public static void copyVec(int[] dst, int[] src) {
        dst[0] = src[0];
        dst[1] = src[1];
    }

    /** Scales both components of {@code v} by the 16.16 factor {@code f}. */
    public static void scaleVec(int[] v, int f) {
        v[0] = FixedMath.scale(v[0], f);
        v[1] = FixedMath.scale(v[1], f);
    }

    /** Time added per fixed step by the game loop. */
    public int getStepTime() {
        // The game loop adds this to its clock once per fixed step, so an entry that overrides it
        // sets its own step length.
        return DEFAULT_STEP_TIME;
    }

    /** Called on the previous entry when another entry becomes current. */
    public void attach(Step prior) {
    }

    public void reset() {
    }

    /** Called before queued commands are applied and when the app exits. */
    public void update() {
    }

    /** Receives one queued event. */
    public void advance(int dt) {
    }

    /** Called once per fixed step. */
    public void flush() {
    }

    /** Paints the entry. */
    public void render() {
    }

    /** Value passed to {@link #Step(int)}. */
    public int value;
}
