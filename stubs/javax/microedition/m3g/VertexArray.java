// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

public class VertexArray extends Object3D {

	private final int componentCount;
	private final short[] values;

	/** componentSize is 1 (byte) or 2 (short). */
	public VertexArray(int numVertices, int numComponents, int componentSize) {
		componentCount = numComponents;
		values = new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, byte[] src) {
		for (int i = 0; i < numVertices * componentCount; i++) {
			values[firstVertex * componentCount + i] = src[i];
		}
	}

	public void set(int firstVertex, int numVertices, short[] src) {
		System.arraycopy(src, 0, values, firstVertex * componentCount, numVertices * componentCount);
	}
}
