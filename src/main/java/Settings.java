/** Global tables filled once by GameApp.init(). */
public final class Settings {

	/** True once the tables below have been built. */
	public static boolean enabled;

	/** Sine over one full turn in 512 steps. */
	public static float[] scales;
}
