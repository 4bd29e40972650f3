/**
 * Object array with a public size, where clear nulls used slots and get accepts negative indices.
 */
public final class ObjectStack {

    public ObjectStack() {}

    public int size;
    public Object[] items = new Object[8];

    public final void clear() {
        while (size > 0) {
            items[--size] = null;
        }
    }

    public final Object get(int idx) {
        if (idx < 0) {
            // With size 3, idx -1 becomes 2, the last item.
            idx += size;
        }
        return items[idx];
    }
}
