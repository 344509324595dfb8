package cn.com.melrevik.util;

/**
 * Holder of one of the obfuscated string lookups of the shipped build.
 */
public class FM_Long {

	/**
	 * Obfuscated string lookup. Its string table is not part of this source, so the call hands back
	 * its string argument as it is.
	 */
	public static String split(String s, int i) {
		return s;
	}
}
