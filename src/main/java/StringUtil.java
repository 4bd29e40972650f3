/**
 * String helpers for the text layout.
 */
public final class StringUtil {

	/** Replaces every occurrence of {@code key} in {@code buf} with {@code value}. */
	public static void format(StringBuffer buf, String key, String value) {
		if (key.length() == 0) return;
		int i = 0;
		while ((i = buf.toString().indexOf(key, i)) >= 0) {
			buf.delete(i, i + key.length());
			buf.insert(i, value);
			i += value.length();
		}
	}

	/**
	 * True if a line may break before {@code c}: kana, CJK ideographs and
	 * Hangul syllables (CJK punctuation is left out, it must not start a line).
	 */
	public static boolean isBreakChar(char c) {
		return (c >= '\u3040' && c <= '\u9fff') || (c >= '\uac00' && c <= '\ud7a3') || (c >= '\uf900' && c <= '\ufaff');
	}
}
