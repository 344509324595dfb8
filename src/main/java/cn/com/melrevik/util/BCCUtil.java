package cn.com.melrevik.util;

/**
 * Block check character: the XOR of all bytes.
 */
public class BCCUtil {

	public static byte bcc(byte[] data, int off, int len) {
		byte bcc = 0;
		for (int i = off; i < off + len; i++) {
			bcc ^= data[i];
		}
		return bcc;
	}

	/**
	 * Obfuscated string lookup of the shipped build. Its string table is not part of this source,
	 * so the call hands back its string argument as it is.
	 */
	public static String indexOf(String s, int i, int j) {
		return s;
	}
}
