// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {

	private final Image2D image;
	private int wrapS, wrapT, levelFilter, imageFilter;

	public Texture2D(Image2D image) {
		this.image = image;
	}

	public void setWrapping(int wrapS, int wrapT) {
		this.wrapS = wrapS;
		this.wrapT = wrapT;
	}

	public void setFiltering(int levelFilter, int imageFilter) {
		this.levelFilter = levelFilter;
		this.imageFilter = imageFilter;
	}
}
