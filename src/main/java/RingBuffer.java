/**
 * Queue of fixed-size int records in a circular array. head is the first
 * record, tail one past the last; one slot always stays free. EventState
 * reads and removes records in place through the public fields.
 */
public final class RingBuffer {

	public int[] buffer;
	/** Number of record slots. */
	public int capacity;
	/** Ints per record. */
	public int stride;
	public int head;
	public int tail;

	public RingBuffer() {
		this.capacity = 32;
		this.stride = 4;
		this.buffer = new int[capacity * stride];
	}

	public final int size() {
		return (tail - head + capacity) % capacity;
	}

	/** Appends one record (the first stride ints of rec); grows when full. */
	public final void push(int[] rec) {
		if (size() == capacity - 1) {
			int count = size();
			int[] grown = new int[(capacity << 1) * stride];
			for (int i = 0; i < count; i++) {
				System.arraycopy(buffer, ((head + i) % capacity) * stride, grown, i * stride, stride);
			}
			buffer = grown;
			capacity <<= 1;
			head = 0;
			tail = count;
		}
		System.arraycopy(rec, 0, buffer, tail * stride, stride);
		tail = (tail + 1) % capacity;
	}

	/** Copies the record at position i (0 = oldest) into dst. */
	public final void read(int[] dst, int i) {
		System.arraycopy(buffer, ((head + i) % capacity) * stride, dst, 0, stride);
	}
}
