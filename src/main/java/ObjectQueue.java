/**
 * Simple queue implementation allowing objects to be appended,
 * iterated through, and "unread" as needed.
 */
public final class ObjectQueue {
	
	public ObjectQueue() {};
	private Object[] items = new Object[2];
    /** read pointer / current index */
    private int readIndex;
    /** number of items */
    private int count;


    /**
     * Adds an item at the current index.
     */
    public final void add(Object item) {
        /* expand buffer if needed */
        if (this.count >= this.items.length) {
            Object[] old = this.items;
            int newLength = old.length;
            // Doubles until count + 1 fits, so 2 becomes 4.
            while ((newLength <<= 1) < this.count + 1) {}
            Object[] grown = new Object[newLength];
            System.arraycopy(old, 0, grown, 0, this.count);
            this.items = grown;
        }

        this.count++;
        // Writes at the read pointer, not at count. Right after add, next() returns null until
        // unread moves back.
        this.items[this.readIndex++] = item;
    }

    /**
     * Returns the next item, or null if none
     */
    public final Object next() {
        if (count > readIndex) {
            return items[readIndex++];
        }
        return null;
    }

    /**
     * Moves the read pointer back by the specified number of steps.
     */
    public final void unread(int steps) {
        // No bounds check; callers keep readIndex within 0..count.
        this.readIndex -= steps;
    }
}
