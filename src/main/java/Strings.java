import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * UI texts, read from a UTF-8 file of key=value lines; "\n" in a value stands for a line break.
 */
public class Strings {
	/* Settings */
	private static final String DEFAULT_LANGUAGE = "en";
	/* Variables */
	private Hashtable texts = new Hashtable();
	/* Constructs */
	public Strings(String locale) {
		// Only the language part of a locale such as "en-US" names the file.
		String language = locale == null || locale.length() < 2 ? DEFAULT_LANGUAGE : locale.substring(0, 2);
		InputStream in = getClass().getResourceAsStream(ResourceLoader.langPath(language));
		// A locale with no language file of its own falls back to the default language's file.
		if (in == null) {
			in = getClass().getResourceAsStream(ResourceLoader.langPath(DEFAULT_LANGUAGE));
		}
		try {
			parse(read(in));
		}
		catch (IOException e) {e.printStackTrace();}
	}
	/* Reading */
	private static String read(InputStream in) throws IOException {
		byte[] chunk = new byte[512];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		while ((n = in.read(chunk)) > 0) {out.write(chunk, 0, n);}
		in.close();
		// Decoding happens only once all bytes are in, so a UTF-8 character split across two
		// 512-byte chunks still decodes whole.
		return new String(out.toByteArray(), "UTF-8");
	}
	private void parse(String content) {
		int start = 0;
		while (start < content.length()) {
			int end = content.indexOf('\n', start);
			if (end < 0) {end = content.length();}
			String line = content.substring(start, end);
			int eq = line.indexOf('=');
			// Lines without '=', or starting with it, are skipped. Trimming also drops a trailing
			// '\r' from CRLF files.
			if (eq > 0) {
				// A later line with the same key replaces the earlier value.
				texts.put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1).trim()));
			}
			start = end + 1;
		}
	}
	private static String unescape(String value) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Only backslash-n is an escape; any other backslash, even one at the end, is kept as
			// is.
			if (ch == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n') {
				out.append('\n');
				i++;
			} else {
				out.append(ch);
			}
		}
		return out.toString();
	}
	/* Getters */
	public String get(String key) {
		String text = (String) texts.get(key);
		// A missing key comes back as the key itself, so the screen shows the key and never null.
		return text == null ? key : text;
	}
}
