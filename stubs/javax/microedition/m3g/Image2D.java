// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

public class Image2D extends Object3D {

	public static final int RGB = 99;
	public static final int RGBA = 100;

	private final int format;
	private final Object image;

	/** image is an lcdui Image. */
	public Image2D(int format, Object image) {
		this.format = format;
		this.image = image;
	}
}
