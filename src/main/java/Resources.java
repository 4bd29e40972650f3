import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Game data under /res in the jar: the image table and atlases, sounds,
 * levels and the string table. Group 2 is the image table (ids 0..298).
 */
public final class Resources {

	/** String n is line n of res/strings.txt. */
	private static String[] strings;

	/** Stream of one resource file: group 6 = atlas i, group 5 = sound i; null for others. */
	public static InputStream openStream(int group, int i) {
		switch (group) {
			case 5: return Resources.class.getResourceAsStream("/res/sound" + i + ".wav");
			case 6: return Resources.class.getResourceAsStream("/res/atlas" + i + ".png");
		}
		return null;
	}

	/**
	 * The image table (group 2): 9 ints per image id, see res/images.txt.
	 * Also fills ResourceFlags.flags from its tenth column.
	 */
	public static int[] readInts(int group) {
		String[] lines = readLines("/res/images.txt");
		int[] table = new int[lines.length * 9];
		ResourceFlags.flags = new int[lines.length];
		for (int i = 0; i < lines.length; i++) {
			int[] record = parseInts(lines[i]);
			System.arraycopy(record, 0, table, i * 9, 9);
			ResourceFlags.flags[i] = record[9];
		}
		return table;
	}

	public static void loadStrings() {
		strings = readLines("/res/strings.txt");
	}

	public static String getString(int id) {
		return strings[id];
	}

	/** Level file of resource slot 7..21, or null if there is none. */
	public static byte[] loadBytes(int slot) {
		return readBytes("/res/level" + slot + ".json");
	}

	/** Lines of a UTF-8 text resource, without line ends; a last empty line is dropped. */
	public static String[] readLines(String path) {
		byte[] bytes = readBytes(path);
		if (bytes == null) {
			throw new RuntimeException("Missing resource " + path);
		}
		String text;
		try {
			text = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
		int count = 0;
		for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
			count++;
		}
		if (!text.endsWith("\n")) {
			count++;
		}
		String[] lines = new String[count];
		int start = 0;
		for (int n = 0; n < count; n++) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			lines[n] = text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end);
			start = end + 1;
		}
		return lines;
	}

	/** The whitespace-separated ints of one line. */
	public static int[] parseInts(String line) {
		int[] values = new int[line.length() / 2 + 1];
		int count = 0;
		int i = 0;
		int length = line.length();
		while (i < length) {
			if (line.charAt(i) <= ' ') {
				i++;
				continue;
			}
			int start = i;
			while (i < length && line.charAt(i) > ' ') {
				i++;
			}
			values[count++] = Integer.parseInt(line.substring(start, i));
		}
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	/** Whole content of a resource file, or null if there is none. */
	private static byte[] readBytes(String path) {
		InputStream in = Resources.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}
}
