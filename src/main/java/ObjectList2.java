/**
 * Simple dynamic array list implementation.
 *
 * Internally stores:
 * - storage[0]: int[] with element count at [0]
 * - storage[1]: Object[] with backing array
 *
 * Supports basic operations: add, get, clear, size.
 */
public final class ObjectList2 {
    private Object[] storage = new Object[] {
        new int[]{0},
        new Object[8]
    };

	public final int size() {
		return ((int[]) this.storage[0])[0];
	}

    public final Object[] getElements() {
        return (Object[]) this.storage[1];
    }

    public final void clear() {
        ((int[]) this.storage[0])[0] = 0;
    }
	public final int add(Object object) {
		if (this.size() == this.getElements().length) {
			// Doubles capacity. It starts at 8, so it never doubles zero.
			Object[] grown = new Object[this.size() << 1];
			System.arraycopy(this.getElements(), 0, grown, 0, this.size());
			this.storage[1] = grown;
		}
		int i = this.size();
		this.getElements()[i] = object;
		++((int[]) this.storage[0])[0];
		return i;
	}
	public final Object get(int index) {
		int i = index;
		// A negative index counts from the end, so -1 is the last element.
		if (index < 0) {
			i = this.size() + index;
		}
		return getElements()[i];
	}

}
