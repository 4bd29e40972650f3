/**
 * Turns a press followed by a release into its result code, and a query with id 48 and key 5 into
 * the same code; a result of 0 or a disabled state ignores both. A press inside the bounds records
 * its point, state 67 farther than 400 by distanceSquared cancels it, and while pressed hitTest
 * returns 1.
 */
public class TapDetector extends ViewElement {
	
	public int result;
	private int[] startPoint = new int[2];
	public boolean pressed;
	private int key = 5;
	
	
	@Override
	public final void setSnapMode() {
		result = 66;
	}
	
	@Override
	public final void addChild(SceneNode child) {
	}

	public final int queryPoint(int id, int z) {
		if (!enabled) return 0;
		if (result != 0) {
			if (id == 48 && z == key) {
				return result;
			}
		}
		
		return 0;
	}

	public int hitTest(int dragState, int tx, int ty) {
		if (!enabled) return 0;
		if (result == 0) return 0;
		boolean inside = Bounds.contains(bounds, tx, ty, handle);
		if (dragState == 64 && inside) {
			pressed = true;
			startPoint[0] = tx;
			startPoint[1] = ty;
		}
		else {
			if (dragState == 65 && pressed) {
				pressed = false;
				return result;
			}
			else if (dragState == 67) {
				// Moving too far from the press point cancels the tap.
				int dx = MathUtil.distanceSquared(startPoint[0] - tx, startPoint[1] - ty);
				if (dx > 400) {
					pressed = false;
				}
			}
		}
		
		if (pressed) return 1;
		
		return 0;
	}
	
}
