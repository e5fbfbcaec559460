package tw.dorlenor.com.a78.tool;

import java.security.MessageDigest;

/**
 * SHA-1 check of the trade host's reply.
 */
public class SHA1 {

	/**
	 * True when the SHA-1 of plain (UTF-8), in hex, is hash (either letter case).
	 */
	public static boolean SHA1Comparison(String plain, String hash) {
		if (plain == null || hash == null) {
			return false;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(plain.getBytes("utf-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().equalsIgnoreCase(hash);
		} catch (Exception e) {
			return false;
		}
	}
}
