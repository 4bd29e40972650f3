// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {

	private VertexArray positions;
	private final VertexArray[] texCoords = new VertexArray[2];
	private int defaultColor = 0xFFFFFFFF;

	public void setPositions(VertexArray positions, float scale, float[] bias) {
		this.positions = positions;
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
		this.texCoords[index] = texCoords;
	}

	public void setDefaultColor(int argb) {
		defaultColor = argb;
	}
}
