/**
 * Places each child by 16.16 fractions of the container and child sizes plus a pixel offset, all
 * kept in the pooled buffer at the child's index. setSize lays out every child first, then sizes
 * and positions them.
 */
public final class RelativeLayout extends ArrayContainer {
	
	private int bottom = 0;

	@Override
	public final void addChild(SceneNode c) {
		// 1 << 15 is 0.5, so a plain addChild centers the child on both axes.
		attachWithOffset(c, (1 << 15), (1 << 15), 0, 0);
	}
	
	public final void attachAt(SceneNode c, int fx, int fy) {
		attachWithOffset(c, fx, fy, 0, 0);
	}
	
	public final void attachWithOffset(SceneNode c, int fx, int fy, int ox, int oy) {
		attachBounded(c, fx, fy, fx, fy, ox, oy);
	}
	
	public final void attachBounded(SceneNode c, int fx1, int fy1, int fx2, int fy2, int ox, int oy) {
		int[] buffer = acquireBuffer();
		buffer[2] = fx1;
		buffer[3] = fy1;
		buffer[4] = fx2;
		buffer[5] = fy2;
		buffer[0] = ox;
		buffer[1] = oy;
		
		super.addChild(c);
	}
	
	public final void layout() {
		super.layout();
	}
	
	public final void setSize(int w, int h) {
		bounds[2] = w;
		bounds[3] = h;
		
		SceneNode c;
		for (int i = 0; true; i++) {
			c = getChild(i);
			if (c == null) break;
			c.layout();
			if (c.getHandle() > bottom) bottom = c.getHandle();
		}
		
		for (int i = 0; true; i++) {
			c = getChild(i);
			if (c == null) break;
			
			int[] buffer = getBuffer(i);
			// A positive slot 6 or 7 stretches the child to the container's width or height.
			if (buffer[6] > 0 || buffer[7] > 0) {
				int[] b2 = buffer[6] > 0 ? bounds : c.bounds;
				int[] b3 = buffer[7] > 0 ? bounds : c.bounds;
				c.setSize(b2[2], b3[3]);
			}
			
			for (int j = 0; j < 2; j++) {
				// Container 200, child 50, both fractions 0.5: (200 * 32768 - 50 * 32768) >> 16 =
				// 75, then the offset is added.
				c.bounds[j] = ((bounds[j + 2] * buffer[j + 2] - c.bounds[j + 2] * buffer[j + 4]) >> 16) + buffer[j];
			}
		}
	}
	
	public final int getHandle() {
		return bottom;
	}
	
}
