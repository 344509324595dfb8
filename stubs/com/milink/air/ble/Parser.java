/*
 * Stand-in for the band vendor's packet parser com.milink.air.ble.Parser (not published).
 * A working replacement: it decodes the health packets (type 0x08) of the ML band protocol in the
 * layout that cn.com.cylalix.slmlib.utils.ml.MLMsgPacketResp and the band stand-in (stubs/band) use:
 *   [0] AB  [1..3] 00  [4..5] CRC-16/CCITT-FALSE of bytes 6..len-1 (big-endian)
 *   [6..7] total length (big-endian)  [8] type  [9] sub-type  [10..] payload
 * Current (sub 3) and history (sub 1) payloads: [10] days back, [11..13] yy mm dd,
 *   steps u32 [14..17], kcal u32 [18..21], metres u32 [22..25], battery % [26].
 * Raw detail (sub 2): bytes [10..len) are the detail data.
 */
package com.milink.air.ble;

public class Parser {

    private static final int HEAD_LEN = 10;

    /** Magic, length within the bytes at hand and checksum. */
    public static boolean checkPacket(byte[] data) {
        if (data == null || data.length < HEAD_LEN || (data[0] & 0xff) != 0xAB) {
            return false;
        }
        int nLen = length(data);
        if (nLen < HEAD_LEN || nLen > data.length) {
            return false;
        }
        return crc(data, 6, nLen) == (((data[4] & 0xff) << 8) | (data[5] & 0xff));
    }

    public static int getCurrentStep(byte[] data) {
        return u32(data, 14);
    }

    public static int getCurrentCal(byte[] data) {
        return u32(data, 18);
    }

    public static int getCurrentDis(byte[] data) {
        return u32(data, 22);
    }

    public static int getCurrentBat(byte[] data) {
        return data.length > 26 ? data[26] & 0xff : 0;
    }

    /** Number of detail bytes, which start at byte 10. */
    public static int getDetailCode(byte[] data) {
        return length(data) - HEAD_LEN;
    }

    private static int length(byte[] data) {
        return ((data[6] & 0xff) << 8) | (data[7] & 0xff);
    }

    private static int u32(byte[] data, int pos) {
        if (data.length < pos + 4) {
            return 0;
        }
        return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16)
                | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
    }

    private static int crc(byte[] data, int from, int to) {
        int nCrc = 0xffff;
        for (int i = from; i < to; i++) {
            nCrc ^= (data[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++) {
                nCrc = (nCrc & 0x8000) != 0 ? (nCrc << 1) ^ 0x1021 : nCrc << 1;
            }
        }
        return nCrc & 0xffff;
    }
}
