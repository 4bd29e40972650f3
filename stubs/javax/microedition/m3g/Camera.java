// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

public class Camera extends Node {

	private final float[] parallel = new float[4];

	public void setParallel(float fovy, float aspectRatio, float near, float far) {
		// Unlike M3G, accepts invalid arguments.
		parallel[0] = fovy;
		parallel[1] = aspectRatio;
		parallel[2] = near;
		parallel[3] = far;
	}
}
