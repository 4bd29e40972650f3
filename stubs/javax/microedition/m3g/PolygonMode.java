// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {

	private int culling;

	public void setCulling(int mode) {
		// Unlike M3G, accepts any mode.
		culling = mode;
	}
}
