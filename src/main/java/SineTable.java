/** Global tables filled once by GameApp.init(). */
public final class SineTable {

	/** True once the tables below have been built. */
	public static boolean built;

	/** Sine over one full turn in 512 steps. */
	public static float[] values;
}
