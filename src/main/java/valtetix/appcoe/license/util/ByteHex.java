package valtetix.appcoe.license.util;

/**
 * the class that converts hex text to bytes
 * 
 * 
 */
public class ByteHex {

	/**
	 * convert hex text to bytes
	 * 
	 * @param hex
	 *            - the text, two hex digits a byte
	 * 
	 * @return - the bytes
	 * 
	 * @throws IllegalArgumentException
	 *             - if the text is not whole pairs of hex digits
	 */
	public static byte[] convert(String hex) {
		// Checking the length first keeps the pairs inside the text. An empty text gives an empty
		// array.
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException("odd number of hex digits: " + hex);

		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; ++i) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
				throw new IllegalArgumentException("not a hex digit: " + hex);
			// Digits may be either case. For example "A7" gives 10 << 4 + 7 = 167, stored as the
			// byte -89.
			bytes[i] = (byte) ((high << 4) + low);
		}
		return bytes;
	}
}
