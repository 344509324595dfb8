package cn.com.melrevik;

/**
 * Base of the SDK's checked exceptions.
 */
public class FM_Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public FM_Exception(String message) {
		super(message);
	}

	public FM_Exception(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Obfuscated string lookup of the shipped build. Its string table is not part of this source,
	 * so the call hands back its string argument as it is.
	 */
	public static String getChars(int i, int j, String s) {
		return s;
	}
}
