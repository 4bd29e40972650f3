/*
 * Reads a bracketed list of values from a JSONTokener into an ObjectList, then hands them out by
 * index or joins them back into bracketed text. parse rebuilds the list from scratch. getValue
 * matches against a class object that is looked up once and cached in a static field.
 */
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonArray {
	private ObjectList elements;
	public JsonArray() {
		this.reset();
	}
	private void reset() {
		this.elements = new ObjectList();
	}
	public JsonArray(JSONTokener x) {
		this.parse(x);
	}
	private void parse(JSONTokener x) {
		this.reset();
		// Input that does not open with '[' leaves the list empty instead of throwing.
		if (x.nextClean() == '[') {
			if (x.nextClean() != ']') {
				x.back();
				for (;;) {
					// an empty slot before a comma stores the null placeholder
					if (x.nextClean() == ',') {
						x.back();
						this.elements.push(JSONObject.NULL);
					} else {
						x.back();
						this.elements.push(x.nextValue());
					}
					// A comma or semicolon separates values. A separator directly before ']' ends
					// the parse, so "[1,]" holds one element. Any other character stops parsing
					// without an error.
					switch (x.nextClean()) {
						case ';':
						case ',':
							if (x.nextClean() == ']') {
								return;
							}
							x.back();
							break;
						case ']':
							return;
						default:
							return;
					}
				}
			}
		} else {
			return;
		}
	}
	public final JSONObject getValue(int index) {
		Object object;
		// Returns null for an out-of-range index, a null slot, or an object whose class is not
		// exactly JSONObject, subclasses included.
		return ((object = (index >= 0 && index < this.elements.size ? this.elements.data[index] : null)) != null &&
			object.getClass() == (JsonArray.valueClass != null ? JsonArray.valueClass : (JsonArray.valueClass = JsonArray.loadClass("org.json.JSONObject")))) ? (JSONObject) object : null;
	}
	private String join(String separator) {
		int len = this.elements.size;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; ++i) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(JSONObject.valueToString(this.elements.data[i]));
		}
		return sb.toString();
	}
	public final int size() {
		return this.elements.size;
	}
	public String toString() {
		return new StringBuffer().append('[').append(join(",")).append(']').toString();
	}
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	private static Class valueClass;
}
