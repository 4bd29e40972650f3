/**
 * The running midlet: its application properties, the game clock and the
 * quit flag.
 */
public final class App {

	public static GameMidlet midlet;

	/** Set when the game should end; the game loop then exits. */
	public static boolean quitting;

	/** System time at which the game clock reads 0. */
	public static long startTime = System.currentTimeMillis();

	/**
	 * One-time start-up from the game thread: takes the midlet and starts
	 * the game clock. freeMem is the free memory seen at class load; the
	 * game does not use it.
	 */
	public static void init(GameMidlet m, long freeMem) {
		midlet = m;
		startTime = System.currentTimeMillis();
	}

	/** Milliseconds since init(). */
	public static long currentTime() {
		return System.currentTimeMillis() - startTime;
	}

	/** Application property from the JAD or manifest, or null. */
	public static String getProperty(String key) {
		return midlet.getAppProperty(key);
	}
}
