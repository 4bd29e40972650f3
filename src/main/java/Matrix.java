/** A 2x3 affine matrix of Graphics2, row-major: a b tx / c d ty. */
public final class Matrix {

	public float[] values = new float[6];

	/** 16 once scaled, 32 once rotated. */
	public int flags;
}
