/** Float helpers. */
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
		return r < 0.0f ? r + m : r;
	}

	public static float clampFloat(float v, float lo, float hi) {
		return v < lo ? lo : (v > hi ? hi : v);
	}

	/** Nearest int (halves round up). */
	public static int toIndex(float v) {
		return (int) Math.floor(v + 0.5f);
	}
}
