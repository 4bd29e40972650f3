/**
 * Helper for 2-vectors of 16.16 fixed-point values.
 */
public final class PairHashTable {

	/** Scales both components of {@code v} by the 16.16 factor {@code f}. */
	public static void wrapPair(int[] v, int f) {
		v[0] = FixedMath.scale(v[0], f);
		v[1] = FixedMath.scale(v[1], f);
	}
}
