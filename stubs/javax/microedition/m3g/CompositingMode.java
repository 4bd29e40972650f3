// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {

	private int blending;
	private float alphaThreshold;

	public void setBlending(int mode) {
		blending = mode;
	}

	public void setAlphaThreshold(float threshold) {
		alphaThreshold = threshold;
	}
}
