/*
 * Builds the SE channel frames and loads firmware images. openCard, closeCard and the three pack
 * methods all go through packFrame; they differ only in the prefix bytes and a one- or two-byte
 * length, and getCRC supplies the trailing checksum. readFile loads a whole file and, when it
 * starts with ':', hands the text to hexToBin to turn Intel HEX records into one flat image.
 * UpgradeManager.upgradeSe reads the SE image this way.
 */
package cn.com.cylalix.slmlib.jni;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Frames of the band's SE channel and the firmware helpers. Every frame is
 * prefix(2) | length | payload | CRC-16 (big-endian) over all bytes before it:
 * F1 1F = APDU, F5 5F = system (power, version), F7 7F = batch (2-byte length), F3 3F = SE upgrade.
 */
public class A1501 {

    /**
     * Both payloads share the first byte and end in 01 for on or 00 for off. With a one-byte
     * length, each wraps into a 3 + 2 + 2 = 7 byte frame.
     */
    private static final byte[] SE_POWER_ON = {(byte) 0xa0, 0x01};
    private static final byte[] SE_POWER_OFF = {(byte) 0xa0, 0x00};

    public static byte[] openCard() {
        return packFrame(0xf5, 0x5f, SE_POWER_ON, SE_POWER_ON.length, 1);
    }

    public static byte[] closeCard() {
        return packFrame(0xf5, 0x5f, SE_POWER_OFF, SE_POWER_OFF.length, 1);
    }

    public static byte[] packSeApdu(byte[] apdu, int len) {
        return packFrame(0xf1, 0x1f, apdu, len, 1);
    }

    public static byte[] packBatData(byte[] data, int len) {
        return packFrame(0xf7, 0x7f, data, len, 2);
    }

    public static byte[] packUpgradeSe(byte[] data, int len) {
        return packFrame(0xf3, 0x3f, data, len, 1);
    }

    private static byte[] packFrame(int pre1, int pre2, byte[] data, int len, int lenBytes) {
        // With a one-byte length and a 5-byte APDU, the header is 3 bytes and the frame is 3 + 5 +
        // 2 = 10 bytes.
        int nHead = 2 + lenBytes;
        byte[] arrFrame = new byte[nHead + len + 2];
        arrFrame[0] = (byte) pre1;
        arrFrame[1] = (byte) pre2;
        // With two length bytes, the high byte goes to index 2 and the low byte to index 3, e.g.
        // len 300 = 0x012C gives 01 2C. With one, only the low 8 bits are written at index 2.
        if (lenBytes == 2) {
            arrFrame[2] = (byte) (len >> 8);
        }
        arrFrame[nHead - 1] = (byte) len;
        // len must not exceed data.length, or arraycopy throws; bytes of data past len are left
        // out.
        System.arraycopy(data, 0, arrFrame, nHead, len);
        // The CRC covers the prefix, length and payload bytes and is stored high byte first.
        int nCrc = getCRC(arrFrame, nHead + len);
        arrFrame[nHead + len] = (byte) (nCrc >> 8);
        arrFrame[nHead + len + 1] = (byte) nCrc;
        return arrFrame;
    }

    /**
     * CRC-16/CCITT (poly 0x1021, initial 0xFFFF) of the first len bytes.
     */
    public static int getCRC(byte[] data, int len) {
        int nCrc = 0xffff;
        for (int i = 0; i < len; i++) {
            // Each byte is XORed into the top 8 bits and then shifted out bit by bit, XORing in
            // the polynomial whenever bit 15 falls out.
            nCrc ^= (data[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++) {
                nCrc = (nCrc & 0x8000) != 0 ? (nCrc << 1) ^ 0x1021 : nCrc << 1;
            }
        }
        // The shifts push nCrc past 16 bits, so the mask brings the result back into 0..0xFFFF.
        // With len 0 the result is 0xFFFF.
        return nCrc & 0xffff;
    }

    /**
     * The firmware image of a file: an Intel HEX file becomes the flat binary from its lowest
     * address, any other file is returned as it is. null when the file cannot be read or parsed.
     */
    public static byte[] readFile(String path) {
        byte[] arrFile;
        try {
            InputStream in = new FileInputStream(new File(path));
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buff = new byte[4096];
                int n;
                while ((n = in.read(buff)) > 0) {
                    out.write(buff, 0, n);
                }
                arrFile = out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        // An empty file, or one not starting with ':', is returned as its raw bytes.
        if (arrFile.length == 0 || arrFile[0] != ':') {
            return arrFile;
        }
        try {
            return hexToBin(new String(arrFile, "US-ASCII"));
        } catch (RuntimeException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] hexToBin(String text) {
        byte[] arrImage = new byte[0];
        int nBase = 0;
        int nStart = -1;
        for (String sLine : text.split("\r?\n")) {
            sLine = sLine.trim();
            // Eleven characters is the shortest record: colon, count, address, type and two more
            // hex digits.
            if (sLine.length() < 11 || sLine.charAt(0) != ':') {
                continue;
            }
            int nCount = Integer.parseInt(sLine.substring(1, 3), 16);
            int nAddr = Integer.parseInt(sLine.substring(3, 7), 16);
            int nType = Integer.parseInt(sLine.substring(7, 9), 16);
            byte[] arrData = new byte[nCount];
            for (int i = 0; i < nCount; i++) {
                arrData[i] = (byte) Integer.parseInt(sLine.substring(9 + 2 * i, 11 + 2 * i), 16);
            }
            if (nType == 0x00) {
                // Offsets count from the first data record's absolute address. E.g. with base
                // 0x10000, a first record at 0x0000 and a later one at 0x0010, the later bytes
                // land at offset 0x10.
                int nAbs = nBase + nAddr;
                if (nStart < 0) {
                    nStart = nAbs;
                }
                int nEnd = nAbs - nStart + nCount;
                // A record below the first data address throws, so readFile returns null.
                if (nAbs < nStart) {
                    throw new IllegalArgumentException("hex record below the start address");
                }
                if (nEnd > arrImage.length) {
                    byte[] arrNew = new byte[nEnd];
                    // New room is filled with 0xFF, so gaps between records read as 0xFF.
                    java.util.Arrays.fill(arrNew, arrImage.length, nEnd, (byte) 0xff);
                    System.arraycopy(arrImage, 0, arrNew, 0, arrImage.length);
                    arrImage = arrNew;
                }
                System.arraycopy(arrData, 0, arrImage, nAbs - nStart, nCount);
            } else if (nType == 0x01) {
                // The end-of-file record stops parsing; any later lines are ignored.
                break;
            } else if (nType == 0x02) {
                // Type 02 gives a segment base (value × 16) and type 04 the upper 16 address bits;
                // e.g. 04 with data 00 01 sets the base to 0x10000.
                nBase = ((arrData[0] & 0xff) << 8 | (arrData[1] & 0xff)) << 4;
            } else if (nType == 0x04) {
                nBase = ((arrData[0] & 0xff) << 8 | (arrData[1] & 0xff)) << 16;
            }
        }
        return arrImage;
    }
}
