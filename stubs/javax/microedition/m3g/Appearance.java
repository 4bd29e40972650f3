// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D {

	private PolygonMode polygonMode;
	private CompositingMode compositingMode;
	private final Texture2D[] textures = new Texture2D[2];

	public void setPolygonMode(PolygonMode mode) {
		polygonMode = mode;
	}

	public void setCompositingMode(CompositingMode mode) {
		compositingMode = mode;
	}

	public void setTexture(int index, Texture2D texture) {
		// Texture units fixed at two; M3G's vary.
		textures[index] = texture;
	}
}
