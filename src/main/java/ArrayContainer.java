public abstract class ArrayContainer extends WidgetGroup {
	
	private ObjectStack pool = new ObjectStack();

	@Override
	public final void clearChildren() {
		super.clearChildren();
		pool.clear();
	}
	
	protected final int[] acquireBuffer() {
		int[] buffer = getBuffer(childCount());
		ArrayUtil.fillArray(buffer, 0);
		return buffer;
	}
	
	protected final int[] getBuffer(int i) {
		int[] r;
		if (pool.size <= i) {
			r = new int[8];
			// Insert the new buffer at index i, growing the storage when it is full.
			if (pool.size == pool.items.length) {
				Object[] grown = new Object[pool.size << 1];
				System.arraycopy(pool.items, 0, grown, 0, pool.size);
				pool.items = grown;
			}
			System.arraycopy(pool.items, i, pool.items, i + 1, pool.size - i);
			pool.size++;
			pool.items[i] = r;
		}
		else r = (int[]) pool.get(i);
		return r;
	}
	
}
