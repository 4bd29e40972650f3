// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: its colour is what Graphics3D.clear fills with.
package javax.microedition.m3g;

public class Background extends Object3D {

	private int color;

	public void setColor(int argb) {
		color = argb;
	}

	public int getColor() {
		return color;
	}
}
