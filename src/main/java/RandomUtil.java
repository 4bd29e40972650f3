import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;

/** The game's random generator and a few system services. */
public final class RandomUtil {

	public static final Random random = new Random();

	/** Uniform int in [0, n). */
	public static int nextInt(int n) {
		return random.nextInt(n);
	}

	/** Asks the game loop to end; it then lets the midlet be destroyed. */
	public static void exitApp() {
		App.quitting = true;
	}

	/** Opens url on the phone (the "buy full version" page); null does nothing. */
	public static void openBuy(String url) {
		if (url == null) {
			return;
		}
		try {
			App.midlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			// No handler for the URL on this phone: nothing to open.
		}
	}

	public static long freeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	/** Clears the measured size (s[2], s[3]) of one layout command. */
	public static void clearMetrics(int[] s) {
		s[2] = 0;
		s[3] = 0;
	}
}
