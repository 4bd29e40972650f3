/**
 * Keeps one active child by index, unchecking the old one and checking the new one whenever
 * setActive changes it. Key queries go to children from last to first and activate the first that
 * answers. Hit tests go first to the active child, then to the topmost enabled child containing
 * the point, then to the nearest enabled child whose handle-extended bounds hold it; a miss clears
 * the active child. Drawing goes in child order, offset by the group's position.
 */
public class WidgetGroup extends ViewElement {
	
	protected int activeIndex = -1;
	private static int[] tmpBuffer = new int[4];
	
	@Override
	public void clearChildren() {
		super.clearChildren();
		activeIndex = -1;
	}
	
	public final void setChecked(boolean checked) {
		super.setChecked(checked);
		SceneNode c = getActive();
		if (c != null) c.setChecked(checked);
	}

	public final SceneNode getActive() {
		return getChild(activeIndex);
	}
	
	protected final void setActive(int i) {
		SceneNode c;
		if (activeIndex >= 0) {
			c = getChild(activeIndex);
			if (c != null) c.setChecked(false);
		}
		activeIndex = i;
		c = getChild(activeIndex);
		if (c != null) c.setChecked(true);
	}
	
	public int queryPoint(int id, int z) {
		SceneNode r;
		int i;
		// The loop has no bound of its own; it ends only when getChild returns null.
		for (i = childCount() - 1; true; i--) {
			r = getChild(i);
			if (r == null) {
				return 0;
			}
			
			int action = r.queryPoint(id, z);
			if (action != 0) {
				setActive(i);
				return action;
			}
		}
	}
	
	@Override
	public final int hitTest(int dragState, int tx, int ty) {
		// Children are tested in this group's local coordinates.
		tx = tx - bounds[0];
		ty = ty - bounds[1];
		SceneNode c = getActive();
		int r;
		if (c != null && c.isEnabled() && activeIndex != -1) {
			r = c.hitTest(dragState, tx, ty);
			if (r > 0) {
				// A result of 1 keeps the active child, so a press in progress keeps its target.
				if (r < 2) {
					return r;
				}
				// A result of 2 or more releases the active child.
				setActive(-1);
				return r;
			}
		}
		
		for (int i = childCount() - 1; true; i--) {
			c = getChild(i);
			if (c == null) {
				break;
			}
			if (!c.contains(tx, ty)) {
				continue;
			}
			if (c.isEnabled()) {
				r = c.hitTest(dragState, tx, ty);
				if (r != 0) {
					setActive(i);
					return r;
				}
			}
		}
		
		// Otherwise pick the nearest enabled child whose extended bounds hold the point.
		int closest = -1;
		int minDistance = Integer.MAX_VALUE;
		for (int i = childCount() - 1; true; i--) {
			c = getChild(i);
			if (c == null) {
				break;
			}
			// Children containing the point were already tried in the loop above.
			if (!c.isEnabled() || c.contains(tx, ty)) continue;
			
			boolean inside = Bounds.contains(c.bounds, tx, ty, c.getHandle());
			if (inside) {
				int mx = c.bounds[0] + c.bounds[2]/2;
				int my = c.bounds[1] + c.bounds[3]/2;
				// Distance is measured from the child's center to the point.
				int distance = MathUtil.sqrt((mx - tx)*(mx - tx) + (my - ty)*(my - ty));
				if (distance < minDistance) {
					minDistance = distance;
					closest = i;
				}
			}
		}
		
		if (closest >= 0) {
			c = getChild(closest);
			if (c == null) {
				return 0;
			}
			r = c.hitTest(dragState, tx, ty);
			if (r != 0) {
				setActive(closest);
				return r;
			}
		}
		
		setActive(-1);
		return 0;
	}
	
	public final boolean getBoundsIfChecked(int[] bounds) {
		if (activeIndex >= 0) {
			SceneNode n = getActive();
			if (n != null && n.getBoundsIfChecked(bounds)) {
				// Adds this group's position so the bounds are in the parent's coordinates.
				bounds[0] += this.bounds[0];
				bounds[1] += this.bounds[1];
				return true;
			}
		}
		
		return false;
	}

	public final void draw(int dstOffset, int dtable) {
		if (!isEnabled()) return;
		Graphics2.resetTransform();
		int x = bounds[0] + dstOffset;
		int y = bounds[1] + dtable;
		
		SceneNode c;
		for (int i = 0; (c = this.getChild(i)) != null; i++) {
			c.draw(x, y);
		}
	}
	
}
