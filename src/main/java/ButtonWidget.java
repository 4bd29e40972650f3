/**
 * Draws a sprite sized by its image id through tile painting, using the saved image while checked
 * and restoring the previous render target afterwards; as a tap detector it reports the result
 * given to its constructor.
 */
public class ButtonWidget extends TapDetector {
	
	private int size;
	private int savedSize;
	private int timer;
	

	public ButtonWidget(int id, int r) {
		result = r;
		setImage(id);
	}
	
	public final void setImage(int size) {
		this.size = size;
		this.savedSize = size;
	}
	
	public final void layout() {
		bounds[2] = Engine.spriteWidth(size);
		bounds[3] = Engine.spriteHeight(size);
	}
	
	public final void update() {
		timer += 20;
	}
	
	public void draw(int dstOffset, int dtable) {
		if (!enabled) return;
		int prevTarget = Engine.currentTarget();
		if (resourceId != -1) {
			Engine.setTarget(resourceId);
		}
		boolean c = checked;
		getBounds(ViewElement.scratchBounds, dstOffset, dtable);
		TileLayer.paintTiles(c ? savedSize : size, ViewElement.scratchBounds);
		Graphics2.resetTransform();
		Engine.setTarget(prevTarget);
	}
	
}
