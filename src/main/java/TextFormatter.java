/**
 * Formats a text with the pattern {@code "%0U"} into text resource 2.
 */
public final class TextFormatter {

    private static String   pattern;
    private static boolean  patternReady = false;

    public static String format(String text) {
        if (!patternReady) {
            patternReady = true;
            pattern = "%0U";
        }
        // Each call starts from a fresh copy of string resource 2, so results never build on each
        // other.
        StringBuffer buffer = new StringBuffer(Resources.getString(2));
        StringUtil.format(buffer, pattern, text);
        return buffer.toString();
    }
}
