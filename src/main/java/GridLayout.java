/**
 * Arranges children in a grid with a fixed column count, adding rows as children are added. layout
 * runs two passes: the first lays out each child and widens each column and row to its largest
 * child plus spacing, the second sizes and places each child inside its cell with half the spacing
 * on each side. Arrow queries move the active child across the grid.
 */
public final class GridLayout extends WidgetGroup {
	
	private int[][] cellBounds = new int[2][4];
	private int[] cellCount = new int[2];
	private boolean[] fixed = new boolean[2];
	private int spacing;
	private int spacingY = Integer.MIN_VALUE;

	public GridLayout(int cols, int spacing, int spacing2) {
		cellCount[0] = cols;
		this.spacing = spacing;
		this.spacingY = spacing2;
	}

	@Override
	public final void addChild(SceneNode c) {
		super.addChild(c);
		// Rows are the child count divided by the columns, rounded up: 7 children in 3 columns
		// give (6 / 3) + 1 = 3 rows.
		cellCount[1] = ((childCount() - 1) / cellCount[0]) + 1;
		// Capacity doubles until it exceeds both counts; the new arrays start empty, and layout
		// refills them.
		while (MathUtil.max(cellCount[0], cellCount[1]) >= cellBounds[0].length) {
			cellBounds = new int[2][cellBounds[0].length << 1];
		}
	}
	
	@Override
	public final void layout() {
		bounds[2] = 0;
		bounds[3] = 0;
		ArrayUtil.fillRange(cellBounds[0], 0, cellCount[0], 0);
		ArrayUtil.fillRange(cellBounds[1], 0, cellCount[1], 0);
		
		int xs = spacing;
		// Integer.MIN_VALUE marks that no vertical spacing was given, so the horizontal spacing is
		// reused.
		int ys = spacingY != Integer.MIN_VALUE ? spacingY : spacing;
		SceneNode c;
		// The first pass measures the cells, the second places the children.
		for (int i = 0; i < 2; i++) {
			int col = 0;
			int row = 0;
			int x = 0;
			int y = 0;
			for (int n = 0; (c = getChild(n)) != null; n++) {
				if (i == 0) {
					c.layout();
					if (c.getHandle() > handle) handle = c.getHandle();
					
					if (cellBounds[0][col] < c.bounds[2] + xs) {
						// A fixed axis gives every cell on it the size of the largest child seen
						// so far.
						if (fixed[0]) {
							ArrayUtil.fillRange(cellBounds[0], 0, cellCount[0], c.bounds[2] + xs);
						}
						else {
							cellBounds[0][col] = c.bounds[2] + xs;
						}
					}
					if (cellBounds[1][row] < c.bounds[3] + ys) {
						if (fixed[1]) {
							ArrayUtil.fillRange(cellBounds[1], 0, cellCount[1], c.bounds[3] + ys);
						}
						else {
							cellBounds[1][row] = c.bounds[3] + ys;
						}
					}
				}
				else {
					c.setSize(cellBounds[0][col] - xs, cellBounds[1][row] - ys);
					c.bounds[0] = x + (xs/2);
					c.bounds[1] = y + (ys/2);
				}
				x += cellBounds[0][col];
				col++;
				if (col >= cellCount[0]) {
					x = 0;
					y += cellBounds[1][row];
					col = 0;
					row++;
				}
			}
		}
		
		bounds[2] = ArrayUtil.sumRange(cellBounds[0], 0, cellCount[0]);
		bounds[3] = ArrayUtil.sumRange(cellBounds[1], 0, cellCount[1]);
	}
	
	public final int queryPoint(int id, int z) {
		SceneNode c = getActive();
		if (c != null) {
			int r = c.queryPoint(id, z);
			if (r != 0) return r;
		}
		
		if (id == 48 || id == 50) {
			int x = (z == 3 ? -1 : (z == 4 ? 1 : 0));
			int y = (z == 1 ? -1 : (z == 2 ? 1 : 0));
			if (x != 0 || y != 0) {
				if (activeIndex < 0) {
					setActive(0);
				}
				else {
					// With 3 columns, active child 4 moving right goes to column 2, row 1, which
					// is index 5.
					int x2 = MathUtil.clampIndex(activeIndex % cellCount[0] + x, cellCount[0] - 1);
					int y2 = MathUtil.clampIndex(activeIndex / cellCount[0] + y, cellCount[1] - 1);
					int i = x2 + y2 * cellCount[0];
					// The index is clamped again because the last row may be only partly filled.
					setActive(MathUtil.clampIndex(i, childCount() - 1));
				}
				
				return 1;
			}
		}
		
		return 0;
	}
	
}
