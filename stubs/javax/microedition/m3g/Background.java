// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

public class Background extends Object3D {

	private int color;

	public void setColor(int argb) {
		color = argb;
	}
}
