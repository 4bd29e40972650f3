/**
 * Map from int keys to objects: two parallel lists, the keys kept sorted.
 * KeyedEntryTable inserts into both lists itself.
 */
public final class IntObjectMap {

	public IntList keys = new IntList();
	public ObjectList values = new ObjectList();

	/** Returns the value stored under key, or null if there is none. */
	public final Object getValue(int key) {
		int index = ArrayUtil.searchSorted(key, keys.data, keys.size);
		return index >= 0 ? values.data[index] : null;
	}
}
