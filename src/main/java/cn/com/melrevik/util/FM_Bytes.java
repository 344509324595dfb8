package cn.com.melrevik.util;

/**
 * Byte array helpers: hex text, joining, big-endian integers.
 */
public class FM_Bytes {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Hex text (either case, even length) to bytes; null for null or text that is not hex.
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}

	/**
	 * Bytes to upper-case hex text; null for null.
	 */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] text = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			text[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
			text[2 * i + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(text);
	}

	/**
	 * A new array holding a then b; a null part counts as empty.
	 */
	public static byte[] join(byte[] a, byte[] b) {
		if (a == null) {
			a = new byte[0];
		}
		if (b == null) {
			b = new byte[0];
		}
		byte[] all = new byte[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/**
	 * The low len bytes of value, big-endian.
	 */
	public static byte[] intToBytes(int value, int len) {
		byte[] bytes = new byte[len];
		for (int i = len - 1; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>>= 8;
		}
		return bytes;
	}

	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>>= 8;
		}
		return bytes;
	}

	public static long bytesToLong(byte[] bytes) {
		long value = 0;
		for (byte b : bytes) {
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	/**
	 * Unsigned big-endian value of bytes[off .. off+len).
	 */
	public static int bytesToInt(byte[] bytes, int off, int len) {
		int value = 0;
		for (int i = off; i < off + len; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}
}
