// Stand-in for the JSR 184 (M3G) renderer, which no registry serves: keeps what it is given, draws nothing.
package javax.microedition.m3g;

/** Keeps the bound target, camera and viewport; render and clear leave the target untouched. */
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

	public void clear(Background background) {
	}

	public void render(Node node, Transform transform) {
	}
}
