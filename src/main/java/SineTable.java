/** Sine table filled once by GameApp.init(). */
public final class SineTable {

	/** True once the table below has been built. */
	public static boolean built;

	/** Sine over one full turn in 512 steps. */
	public static float[] values;
}
