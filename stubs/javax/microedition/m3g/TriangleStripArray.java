// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

	private final int[] indices;
	private final int[] stripLengths;

	/** Strips over the consecutive vertices from firstIndex on. */
	public TriangleStripArray(int firstIndex, int[] stripLengths) {
		// Unlike M3G, empty or under-three strips pass.
		int count = 0;
		for (int i = 0; i < stripLengths.length; i++) {
			count += stripLengths[i];
		}
		indices = new int[count];
		for (int i = 0; i < count; i++) {
			indices[i] = firstIndex + i;
		}
		this.stripLengths = stripLengths.clone();
	}

	public TriangleStripArray(int[] indices, int[] stripLengths) {
		this.indices = indices.clone();
		this.stripLengths = stripLengths.clone();
	}
}
