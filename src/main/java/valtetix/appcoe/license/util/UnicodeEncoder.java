package valtetix.appcoe.license.util;

/**
 * the class that writes text in printable ASCII
 * 
 * 
 */
public class UnicodeEncoder {

	/**
	 * encode text, each character outside printable ASCII as a \\uXXXX escape
	 * 
	 * @param text
	 *            - the text
	 * 
	 * @return - the encoded text
	 */
	public static String encode(String text) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c < 0x20 || c > 0x7e)
				buf.append(String.format("\\u%04X", (int) c));
			else
				buf.append(c);
		}
		return buf.toString();
	}
}
