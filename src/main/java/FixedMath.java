/** 16.16 fixed-point helpers. */
public final class FixedMath {

	/** a times b, where b is 16.16 (1 << 16 is 1.0). */
	public static int scale(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	/** Integer part of a 16.16 value (rounded down). */
	public static int toInt(int v) {
		return v >> 16;
	}
}
