/**
 * Growable list of ints. {@link #data} and {@link #size} are read and
 * written directly by the users.
 */
public final class IntList {

	public int size;
	public int[] data;

	public IntList() {
		this(8);
	}

	public IntList(int cap) {
		this.data = new int[cap > 0 ? cap : 1];
	}

	public final void add(int v) {
		insert(size, v);
	}

	/** Inserts v at idx, moving the later elements up by one. */
	public final void insert(int idx, int v) {
		if (size == data.length) {
			int[] grown = new int[data.length << 1];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		System.arraycopy(data, idx, data, idx + 1, size - idx);
		data[idx] = v;
		size++;
	}

	public final int removeFirst() {
		int v = data[0];
		size--;
		System.arraycopy(data, 1, data, 0, size);
		return v;
	}

	public final int removeLast() {
		return data[--size];
	}

	public final int peekLast() {
		return data[size - 1];
	}
}
