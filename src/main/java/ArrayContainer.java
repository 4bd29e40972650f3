public abstract class ArrayContainer extends WidgetGroup {
	
	private ObjectStack pool = new ObjectStack();

	@Override
	public final void clearChildren() {
		super.clearChildren();
		pool.clear();
	}
	
	protected final int[] acquireBuffer() {
		// The slot index equals the current child count, so the buffer lines up with the index the
		// next added child receives.
		int[] buffer = getBuffer(childCount());
		ArrayUtil.fillArray(buffer, 0);
		return buffer;
	}
	
	protected final int[] getBuffer(int i) {
		// Append new buffers up to index i, growing the storage when it is full.
		while (pool.size <= i) {
			if (pool.size == pool.items.length) {
				Object[] grown = new Object[pool.size << 1];
				System.arraycopy(pool.items, 0, grown, 0, pool.size);
				pool.items = grown;
			}
			pool.items[pool.size++] = new int[8];
		}
		return (int[]) pool.get(i);
	}
	
}
