/*
 * Stand-in for com.androidcat.utilities.chars.SecurityUtil (androidcat utilities library, not on
 * any registry): the hex conversions the app calls.
 */
package com.androidcat.utilities.chars;

public class SecurityUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Upper-case hex of the bytes; "" for null. */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return "";
        }
        char[] out = new char[src.length * 2];
        for (int i = 0; i < src.length; i++) {
            out[2 * i] = HEX[(src[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[src[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Bytes of a hex string (either case). Null or "" gives an empty array; an odd trailing digit
     * and non-hex characters give no byte or a 0 nibble instead of an exception.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            out[i] = (byte) ((Math.max(hi, 0) << 4) | Math.max(lo, 0));
        }
        return out;
    }
}
