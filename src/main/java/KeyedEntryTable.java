/**
 * Keeps Step entries in an IntObjectMap sorted by each entry's value, inserting keys and values at
 * the same position so they stay aligned. acquire looks up the entry whose key equals indexPool's
 * current count and returns null when that count is 0. init must run first, because it creates
 * indexPool.
 */
public abstract class KeyedEntryTable {

	public InputState indexPool;

	private IntObjectMap entryMap = new IntObjectMap();

	public Allocator timer;

	public static long totalTime;

	public int entryCount;

	public boolean dirty;

	public void init() {
		this.timer = new Allocator();
		this.indexPool = new InputState();
	}

	public abstract void process();

	public final void insert(Step entry) {
		IntObjectMap map = this.entryMap;
		int key = entry.value;
		// a negative search result encodes the insertion point as its complement
		int index = ArrayUtil.searchSorted(key, map.keys.data, map.keys.size);
		if (index < 0) {
			map.keys.insert(~index, key);
			map.values.insert(~index, entry);
			return;
		}
		// A duplicate key replaces the stored entry in place, so each key maps to one entry.
		map.keys.data[index] = key;
		map.values.data[index] = entry;
	}

	public final Step acquire() {
		int oldCount = this.indexPool.getCurrentCount();
		if (oldCount == 0) {
			return null;
		}
		return (Step) this.entryMap.getValue(oldCount);
	}

	public final Step getEntry(int index) {
		return (Step) this.entryMap.getValue(index);
	}

	public final void recycle() {
		Step entry = acquire();
		entry.reset();
	}
}
