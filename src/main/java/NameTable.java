/**
 * Name table read by {@link MarkupParser}: {@code keys.values} holds the names
 * sorted ascending, {@code values.values[i]} the number named by key i.
 */
public final class NameTable {

	public final Keys keys = new Keys();
	public final Values values = new Values();

	/** Removes every entry. */
	public final void clear() {
		// Nulls only used slots; both arrays keep their capacity.
		for (int i = 0; i < keys.size; i++) {
			keys.values[i] = null;
			values.values[i] = 0;
		}
		// keys.size is the used length of both arrays.
		keys.size = 0;
	}

	/** The sorted names. */
	public static final class Keys {
		public Object[] values = new Object[0];
		public int size;
	}

	/** The numbers, parallel to the names. */
	public static final class Values {
		public int[] values = new int[0];
	}
}
