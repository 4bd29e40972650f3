// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: clear fills the viewport, nothing else is drawn.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Keeps the bound target, camera and viewport; clear fills the viewport with the background colour, render draws nothing. */
public class Graphics3D {

	private static Graphics3D instance;

	private Object target;
	private Camera camera;
	private final Transform cameraTransform = new Transform();
	private final int[] viewport = new int[4];

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	/** target is an lcdui Graphics. */
	public void bindTarget(Object target) {
		this.target = target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void resetLights() {
	}

	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
		cameraTransform.set(transform);
	}

	public void setViewport(int x, int y, int width, int height) {
		viewport[0] = x;
		viewport[1] = y;
		viewport[2] = width;
		viewport[3] = height;
	}

	/** Fills the viewport with the background's colour, black when background is null, as JSR 184 does; unbound, nothing. */
	public void clear(Background background) {
		Graphics g = (Graphics) target;
		if (g == null) {
			return;
		}
		int color = g.getColor();
		g.setColor(background == null ? 0 : background.getColor());
		g.fillRect(viewport[0], viewport[1], viewport[2], viewport[3]);
		g.setColor(color);
	}

	public void render(Node node, Transform transform) {
	}
}
