package cn.com.melrevik.util;

/**
 * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF) over socket frames.
 */
public class CRCUtil {

	public static int crc16(byte[] data, int off, int len) {
		int crc = 0xFFFF;
		for (int i = off; i < off + len; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
			}
		}
		return crc & 0xFFFF;
	}

	/**
	 * Obfuscated string lookup of the shipped build. Its string table is not part of this source,
	 * so the call hands back its string argument as it is.
	 */
	public static String endsWith(int i, String s) {
		return s;
	}
}
