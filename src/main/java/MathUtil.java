/** Float and int helpers. */
public final class MathUtil {

	public static float abs(float v) {
		return v < 0.0f ? -v : v;
	}

	public static float floor(float v) {
		return (float) Math.floor(v);
	}

	public static int floorToInt(float v) {
		return (int) Math.floor(v);
	}

	/** a modulo m, in [0, m) for positive m. */
	public static float floatMod(float a, float m) {
		float r = a % m;
		// e.g. floatMod(-1, 4): -1 % 4 is -1, returned as 3.
		return r < 0.0f ? r + m : r;
	}

	public static float clampFloat(float v, float lo, float hi) {
		return v < lo ? lo : (v > hi ? hi : v);
	}

	/** Nearest int (halves round up). */
	public static int toIndex(float v) {
		// Halves go toward positive infinity: 2.5 gives 3, -2.5 gives -2.
		return (int) Math.floor(v + 0.5f);
	}

	public static int abs(int v) {
		// Integer.MIN_VALUE comes back negative, as its negation overflows.
		return v < 0 ? -v : v;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	/** Index v limited to [0, max]; 0 when max < 0 (nothing to scroll). */
	public static int clampIndex(int v, int max) {
		if (v > max) {
			v = max;
		}
		return v < 0 ? 0 : v;
	}

	/** a modulo m, in [0, m) for positive m. */
	public static int mod(int a, int m) {
		int r = a % m;
		return r < 0 ? r + m : r;
	}

	public static int distanceSquared(int dx, int dy) {
		// Overflows once the sum passes Integer.MAX_VALUE, e.g. dx = dy = 40000.
		return dx * dx + dy * dy;
	}

	/** Integer square root (rounded down) of a non-negative value. */
	public static int sqrt(int v) {
		// A negative v yields NaN, which the cast turns into 0.
		return (int) Math.sqrt(v);
	}
}
