/**
 * Scrolls one child inside this node's bounds using 16.16 fixed-point positions: offset is the
 * target position, bounds2 the current one and bounds3 the velocity, and applyBounds writes the
 * negated integer part of bounds2 to the child's x and y. hitTest sets mode 1 while dragging, 2
 * for coasting with decay and a pull back from the edges, and 3 for easing toward offset after a
 * checked child is released. update advances the current mode. Axes flagged in snapY wrap around
 * the child size instead of clamping, and draw repeats the child across them.
 */
public class ScrollController extends SceneNode {

	private static int[] tmpBounds = new int[4];
	
	private SceneNode parent;
	private int[] align = new int[2];
	
	public int[] offset = new int[2];
	public int[] bounds2 = new int[2];
	public int[] bounds3 = new int[2];
	
	private boolean[] snapY = new boolean[2];
	private int pullSmooth = 0x4000;
	private int dragThreshold = 0x800;
	private int releaseSmooth = 0x4000;
	
	public int mode;
	
	private int[] startPoint = new int[2];
	private int[] lastPoint = new int[2];
	private int[] dragDelta = new int[2];
	
	private int velocityX;
	private int velocityY;
	private int speedScale = (16 << 12);
	
	private boolean boundedDraw = true;
	
	
	/** Centers the child on both axes (0.5 in 16.16 fixed point). */
	private void resetLimits() {
		align[0] = (int) (.5f * (1 << 16));
		align[1] = (int) (.5f * (1 << 16));
	}


	public ScrollController() {
		resetLimits();
	}

	public ScrollController(SceneNode child) {
		resetLimits();
		// parent holds the scrolled child; addChild is overridden to do nothing, so the super call
		// is the only way it gets attached.
		parent = child;
		super.clearChildren();
		if (child != null) super.addChild(child);
	}
	
	public final void layout() {
		super.layout();
		Step.clearVec(bounds3);
		for (int i = 0; i < 2; i++) {
			// When the view is at least as large as the child on an axis, the position comes from
			// the align fraction instead of scrolling.
			if (bounds[i + 2] >= parent.bounds[i + 2]) {
				offset[i] = -(TileLayer.scaledDelta(bounds[i + 2], parent.bounds[i + 2], align[i]) << 16);
			}
			else {
				offset[i] = 0;
			}
		}
		
		Step.copyVec(bounds2, offset);
		
		applyBounds(true);
		mode = 0;
	}
	
	public final void lockY() {
		snapY[1] = true;
	}
	
	@Override
	public final void setSnapMode() {
		// 1 << 13 is 0.125 and 4 << 14 is 1.0 in 16.16.
		dragThreshold = (1 << 13);
		releaseSmooth = (4 << 14);
	}

	@Override
	public final void addChild(SceneNode child) {
	}

	public final void setSize(int w, int h) {
		bounds[2] = w;
		bounds[3] = h;
		if (parent != null) {
			parent.layout();
			for (int i = 0; i < 2; i++) {
				if (bounds[i + 2] >= parent.bounds[i + 2]) {
					parent.bounds[i] = TileLayer.scaledDelta(bounds[i + 2], parent.bounds[i + 2], align[i]);
				}
				else {
					parent.bounds[i] = 0;
				}
			}
		}
		
		Step.clearVec(bounds3);
	}

	public final int queryPoint(int id, int z) {
		int r = parent.queryPoint(id, z);
		// 48 starts scrolling in direction z, 49 stops it.
		if (id == 48) {
			if (z == 1) velocityX = -1;
			if (z == 2) velocityX = 1;
			if (z == 3) velocityY = -1;
			if (z == 4) velocityY = 1;
			mode = 2;
		}
		if (id == 49) {
			if (z == 1) velocityX = 0;
			if (z == 2) velocityX = 0;
			if (z == 3) velocityY = 0;
			if (z == 4) velocityY = 0;
			mode = 2;
		}
		
		return r;
	}

	public void setPointer(int x, int y, boolean check) {
		offset[0] = (x - (bounds[0] + bounds[2]/2)) << 16;
		offset[1] = (y - (bounds[1] + bounds[3]/2)) << 16;
		if (check) {
			applyLimits();
		}
	}

	public final int getScrollFraction() {
		if (parent.bounds[2] - bounds[2] == 0) return 0;
		
		// The result is a 16.16 fraction: a position of 50 << 16 over a difference of 100 gives
		// 32768, that is 0.5.
		return bounds2[0] / (parent.bounds[2] - bounds[2]);
	}

	private void applyLimits() {
		for (int i = 0; i < 2; i++) {
			if (snapY[i]) {
				int w = (parent.bounds[i + 2] << 16);
				// A wrapped axis takes the shorter way round: with a width of 100 and a distance
				// of 80, mod(80 + 50, 100) - 50 = -20.
				int dx = MathUtil.mod(offset[i] - bounds2[i] + w/2, w) - w/2;
				offset[i] = bounds2[i] + dx;
			}
			else {
				clampAxis(offset, i);
			}
		}
	}

	private void clampAxis(int[] p, int i) {
		if (!snapY[i]) {
			int max = (parent.bounds[i + 2] - bounds[i + 2]) << 16;
			p[i] = MathUtil.clampIndex(p[i], max);
		}
	}

	public int hitTest(int dragState, int tx, int ty) {
		if (parent == null) return 0;
		boolean m = contains(tx, ty);
		tx = tx - bounds[0];
		ty = ty - bounds[1];
		lastPoint[0] = tx;
		lastPoint[1] = ty;
		lastPoint[0] <<= 16;
		lastPoint[1] <<= 16;
		boolean up = dragState == 65;
		boolean down = dragState == 64;
		boolean cancel = dragState == 67;
		// A touch outside while not dragging starts coasting.
		if (!m && mode != 1) {
			mode = 2;
			return 2;
		}
		// During a drag, state 67 keeps dragging and a release hands over to coasting.
		if (mode == 1) {
			if (cancel) {
				return 1;
			}
			if (up) {
				mode = 2;
				return 2;
			}
		}
		else {
			if (snapY[0]) {
				tx = MathUtil.mod(tx - parent.bounds[0], parent.bounds[2]) + parent.bounds[0];
			}
			if (snapY[1]) {
				ty = MathUtil.mod(ty - parent.bounds[1], parent.bounds[3]) + parent.bounds[1];
			}
			// Bounds of the checked child are taken before the hit test; on release they give the
			// target that centers it in the view.
			boolean b3 = parent.getBoundsIfChecked(tmpBounds);
			int r = parent.hitTest(dragState, tx, ty);
			if (r != 0) {
				if (b3 & up) {
					int[] bx = tmpBounds;
					mode = 3;
					int cx = MathUtil.mod(bx[0] + bx[2]/2, parent.bounds[2]);
					int cy = bx[1] + bx[3]/2;
					int nx = cx;
					int ny = cy;
					offset[0] = bounds2[0] - ((bounds[0] + bounds[2]/2 - nx) << 16);
					offset[1] = bounds2[1] - ((bounds[1] + bounds[3]/2 - ny) << 16);
					applyLimits();
				}
				return r;
			}
			// An unhandled press or state 67 starts a drag from this point with zero velocity.
			if (down || cancel) {
				Step.copyVec(startPoint, lastPoint);
				Step.clearVec(bounds3);
				mode = 1;
				return 1;
			}
		}
		
		return 0;
	}

	public void update() {
		if (parent == null) return;
		parent.update();
		bounds3[1] += velocityX * speedScale;
		bounds3[0] += velocityY * speedScale;
		if (mode == 1) {
			// startPoint holds the previous point here, so the delta is the motion since the last
			// update.
			dragDelta[0] = startPoint[0] - lastPoint[0];
			dragDelta[1] = startPoint[1] - lastPoint[1];
			Step.copyVec(startPoint, lastPoint);
			Step.addVec(bounds2, dragDelta);
			// Velocity keeps 0.75 (48 << 10) of itself and gains 0.25 (1 << 14) of the drag delta.
			Step.scaleVec(bounds3, 48 << 10);
			bounds3[0] += FixedMath.scale(dragDelta[0], (1 << 14));
			bounds3[1] += FixedMath.scale(dragDelta[1], (1 << 14));
		}
		else if (mode == 2) {
			// 62259 is about 0.95 of 65536, so coasting loses roughly 5% of its velocity per
			// update.
			Step.scaleVec(bounds3, 62259);
			Step.addVec(bounds2, bounds3);
		}
		else if (mode == 3) {
			// Move toward the target; the step grows as the largest remaining distance shrinks.
			int length = bounds2.length;
			int maxDist = 0;
			for (int j = 0; j < length; j++) {
				int dist = MathUtil.abs(offset[j] - bounds2[j]);
				if (dist > maxDist) {
					maxDist = dist;
				}
			}
			int step;
			if (maxDist == 0) {
				step = releaseSmooth < 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
			}
			else if (releaseSmooth >= 0) {
				if (releaseSmooth < 32768) {
					// Example: releaseSmooth 0x4000 and a distance of 4 << 16 give a step of 4096,
					// so the factor is 0x800 + 4096 = 6144, about 0.094.
					step = (releaseSmooth << 16) / maxDist;
				}
				else {
					// Shifting 32768 or more left by 16 overflows an int, so a long is used.
					step = (int) (((long) releaseSmooth << 16) / maxDist);
				}
			}
			else if (releaseSmooth > -32768) {
				step = (releaseSmooth << 16) / maxDist;
			}
			else {
				step = (int) (((long) releaseSmooth << 16) / maxDist);
			}
			int factor = dragThreshold + step;
			if (factor >= 65536) {
				for (int j = 0; j < length; j++) {
					bounds2[j] = offset[j];
				}
			}
			else {
				for (int j = 0; j < length; j++) {
					bounds2[j] += FixedMath.scale(factor, offset[j] - bounds2[j]);
				}
			}
		}
		
		applyBounds(mode != 4);
	}

	private void applyBounds(boolean buffers) {
		for (int i = 0; i < 2; i++) {
			if (snapY[i]) {
				// The current position is wrapped into one child size and the target moves by the
				// same amount, keeping the distance between them.
				int v = MathUtil.mod(bounds2[i], parent.bounds[i + 2] << 16) - bounds2[i];
				bounds2[i] = bounds2[i] + v;
				offset[i] = offset[i] + v;
			}
			else if (buffers) {
				if (bounds[i + 2] >= parent.bounds[i + 2]) {
					bounds2[i] = -(TileLayer.scaledDelta(bounds[i + 2], parent.bounds[i + 2], align[i]) << 16);
				}
				else if (mode == 2) {
					// A pullSmooth of 1.0 clamps at once; otherwise each update removes that
					// fraction of the overshoot.
					if (pullSmooth == (1 << 16)) {
						clampAxis(bounds2, i);
					}
					else {
						int max = (parent.bounds[i + 2] - bounds[i + 2]) << 16;
						if (bounds2[i] < 0) {
							bounds2[i] -= FixedMath.scale(bounds2[i], pullSmooth);
						}
						else if (bounds2[i] > max) {
							bounds2[i] -= FixedMath.scale(bounds2[i] - max, pullSmooth);
						}
					}
				}
			}
			
			parent.bounds[i] = -FixedMath.toInt(bounds2[i]);
		}
	}

	public void draw(int dstOffset, int dtable) {
		if (parent == null) return;
		int sw = parent.bounds[2];
		int sh = parent.bounds[3];
		if (sw == 0 || sh == 0) return;
		int startX = dstOffset + bounds[0];
		int startY = dtable + bounds[1];
		boolean intersects = !boundedDraw || TextUtil.intersectClip(startX, startY, bounds[2], bounds[3]);
		if (intersects) {
			// On wrapped axes the child is drawn every child size across the view; otherwise each
			// loop runs once.
			int endX = snapY[0] ? startX - parent.bounds[0] + bounds[2] : startX + 1;
			int endY = snapY[1] ? startY - parent.bounds[1] + bounds[3] : startY + 1;
			for (int y = startY; y < endY; y += sh) {
				for (int x = startX; x < endX; x += sw) {
					parent.draw(x, y);
				}
			}
			
			if (boundedDraw) TextUtil.popClip();
		}
	}

	public final void setChecked(boolean checked) {
		parent.setChecked(checked);
	}
	
}
