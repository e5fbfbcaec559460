package tw.dorlenor.com.a78.tool;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede) in ECB mode with PKCS5 padding, for the card data sent to the trade host.
 * The key is the UTF-8 bytes of the trade password, filled with zeros or cut to 24 bytes.
 */
public class TripleDes {

	/**
	 * Encrypts data with key and returns the cipher text in Base64, on one line.
	 */
	public static String des3EncodeECB(String data, String key) throws Exception {
		byte[] keyBytes = new byte[24];
		byte[] given = key.getBytes("utf-8");
		System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));

		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("utf-8")), Base64.NO_WRAP);
	}
}
