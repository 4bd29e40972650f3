// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

/** A 4x4 matrix, row-major, identity when made. */
public class Transform {

	private final float[] m = new float[16];

	public Transform() {
		m[0] = m[5] = m[10] = m[15] = 1.0f;
	}

	/** Copies another transform (used by Transformable). */
	void set(Transform t) {
		System.arraycopy(t.m, 0, m, 0, 16);
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	/** this = this * translation(tx, ty, tz). */
	public void postTranslate(float tx, float ty, float tz) {
		for (int row = 0; row < 4; row++) {
			m[row * 4 + 3] += m[row * 4] * tx + m[row * 4 + 1] * ty + m[row * 4 + 2] * tz;
		}
	}

	/** this = this * scale(sx, sy, sz). */
	public void postScale(float sx, float sy, float sz) {
		for (int row = 0; row < 4; row++) {
			m[row * 4] *= sx;
			m[row * 4 + 1] *= sy;
			m[row * 4 + 2] *= sz;
		}
	}
}
