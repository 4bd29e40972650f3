/**
 * Text markup parser converting formatted text into layout commands.
 *
 * Commands are enclosed in braces:
 * {a[v|h]POS[,POS]} alignment (POS: percentage digits or l/t, r/b, c),
 * {b} flagged line break,
 * {n[NN]} line break with optional height,
 * {s[v|h]NN} horizontal gap, {s} a space,
 * {yPOS} vertical alignment,
 * {cNN}, {fNN}, {iNN} or with #name looked up in the name table:
 * f changes the style, i inserts an image.
 *
 * A '{' preceded by a backslash does not start a command.
 * Parsing is single-pass and uses explicit character scanning.
 */
public final class MarkupParser {
	/** Fixed-point scale for numeric heights and gaps. */
	private int scale;
	private NameTable names = new NameTable();
	
	public MarkupParser() {
		// 1 << 16 is 1.0 in 16.16 fixed point, the same unit readLength returns.
		scale = 1 << 16;
		names.clear();
	}
    /**
     * Parses formatted text into TextLayout command stream.
     */
    public final void parse(TextLayout layout, String src) {
        final int length = src.length();

        int end;
        // Each pass ends past start, so the loop always advances.
        for (int start = 0; start < length; start = end) {
            // Text runs end at the next unescaped '{', commands after their '}'.
			if (src.charAt(start) != '{') {
				int k = start;
				while (true) {
					if ((k = src.indexOf('{', k)) < 0) {
						end = src.length();
						break;
					}
					// The k <= 0 test keeps charAt off index -1. An escaped '{' and its backslash
					// stay in the text, and the search resumes after it.
					if (k <= 0 || src.charAt(k - 1) != '\\') {
						end = k;
						break;
					}
					k++;
				}
			}
			else {
				int i = src.indexOf('}', start + 1);
				// A command with no closing '}' runs to the end of src.
				end = i < 0 ? src.length() : i + 1;
			}

            if (src.charAt(start) == '{') {
                int s = start + 1;
                // A '{' must be followed by a character, or charAt throws.
                char code = src.charAt(s);
                switch (code) {
                    case 'a': { // alignment
                        char c = src.charAt(s + 1);
                        if (c == 'v' || c == 'h') {
							s++;
						}
                        int val = readLength(src, s + 1);

                        // A comma only counts inside this command; one after end belongs to later
                        // text.
                        int index = src.indexOf(',', s);
                        if (index > s && index < end) {
                            layout.pushPadding(val, readLength(src, index + 1));
                            break;
                        }
                        if (c == 'v') {
							layout.pushWidth(val);
							break;
						}
						layout.pushSpacing(val);
                        break;
                    }

                    case 'b': // line break
                        layout.pushLineBreak();
                        break;

                    case 'c':
                    case 'f': // style
                    case 'i': { // image
                        int k = s + 1;
                        int v;
                        if (src.charAt(k) == '#') {
							k++;
							int e;
							// A '#' name must be closed by '}', or the scan runs off the string.
							for (e = k; src.charAt(e) != '}'; e++) {}
							String name = src.substring(k, e);
							// An unknown name gives 0.
							int i = ArrayUtil.searchStrings(name, names.keys.values, names.keys.size);
							v = i < 0 ? 0 : names.values.values[i];
						} else {
							v = readInt(src, k);
						}

                        if (code == 'f') {
							layout.pushAlign(v);
							break;
						}
                        if (code == 'i') {
							layout.pushIndent(v);
						}
                        break;
                    }

                    case 'n': // line break with height
                        s++;
                        if (src.charAt(s) != '}') {
							int offset = readScaled(src, s);
                            layout.resetMargin();
                            layout.pushMargin(offset);
                            break;
                        }
						layout.resetMargin();
                        break;

                    case 's': { // gap or space
                        char c = src.charAt(s + 1);
                        if (c == 'v' || c == 'h') {
							s++;
						}
                        s++;
                        if (src.charAt(s) != '}') {
                            int i = readScaled(src, s);
                            if (c != 'v') {
								layout.pushLeading(i);
							}
                            break;
                        }
						layout.appendSpace();
                        break;
                    }

                    case 'y': // vertical alignment
                        layout.pushWidth(readLength(src, s + 1));
                        break;

                    default:
                        break;
                }
            } else {
				layout.appendText(src, start, end);
			}
        }
    }

    /**
     * Reads and scales a numeric value.
     */
    private int readScaled(String src, int startIndex) {
        int v = readInt(src, startIndex);
        return FixedMath.toInt(scale * v);
    }

    /**
     * Parses position specifiers as fixed-point fractions:
     * - digits → percentage
     * - l or t → 0
     * - r or b → 1.0
     * - c → 0.5
     */
    private static int readLength(String src, int startIndex) {
        final char c = src.charAt(startIndex);

        if (c >= '0' && c <= '9') {
            // Shifting before dividing keeps the fraction: 50 gives (50 << 16) / 100 = 32768, i.e.
            // 0.5. The input must fit 0..32767 for the shift.
            return (readInt(src, startIndex) << 16) / 100;
        } else if (c == 'l' || c == 't') {
            return 0;
        } else if (c == 'r' || c == 'b') {
            return 1 << 16;
        } else if (c == 'c') {
			return 1 << 15;
		}
		return 0;
    }

    /**
     * Parses integer until non-digit.
     */
    private static int readInt(String src, int startIndex) {
        int result = 0;
        char c;
        // Stops at the first non-digit, so "12}" gives 12 and no digits give 0. A non-digit must
        // follow in src.
        while ((c = src.charAt(startIndex++)) >= '0' && c <= '9') {
			result = result * 10 + c - '0';
		}
		return result;

    }
}
