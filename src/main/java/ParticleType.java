/**
 * Mutable bundle of one particle type's tuning values, filled in by
 * ParticleTypeTable.initDefaults.
 */
public final class ParticleType {

	public int id;
	public int layer;
	public float size;
	public float fade;
	public float drag;
	public float lifetime;
	public float[] stepValues;
	public float[] rotationPairs;
	public float scale;
	public int kind;
}
