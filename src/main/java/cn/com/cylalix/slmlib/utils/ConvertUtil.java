package cn.com.cylalix.slmlib.utils;

/**
 * 数据转换
 */
public class ConvertUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex of the bytes; "" for null.
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Unsigned big-endian value of the bytes.
     */
    public static int bytesToInt(byte[] data) {
        int nValue = 0;
        for (byte b : data) {
            nValue = (nValue << 8) | (b & 0xff);
        }
        return nValue;
    }

    /**
     * The low len bytes of value, big-endian.
     */
    public static byte[] intToByteBig(int value, int len) {
        byte[] arrData = new byte[len];
        for (int i = 0; i < len; i++) {
            arrData[len - 1 - i] = (byte) (value >> (8 * i));
        }
        return arrData;
    }

    /**
     * Hex text (either case) to bytes.
     */
    public static byte[] strToBytes(String hex) {
        int nLen = hex.length() / 2;
        byte[] arrData = new byte[nLen];
        for (int i = 0; i < nLen; i++) {
            arrData[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return arrData;
    }
}
