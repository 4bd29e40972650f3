/**
 * Growable list of objects. {@link #data} and {@link #size} are read
 * directly by the users.
 */
public final class ObjectList {

	public int size;
	public Object[] data = new Object[8];

	public final void push(Object o) {
		insert(size, o);
	}

	/** Inserts o at idx, moving the later elements up by one. */
	public final void insert(int idx, Object o) {
		if (size == data.length) {
			Object[] grown = new Object[data.length << 1];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		System.arraycopy(data, idx, data, idx + 1, size - idx);
		data[idx] = o;
		size++;
	}
}
