/*
 * Parses framed secure-element responses and reports them to an ICardListener. A two-byte prefix
 * picks the frame kind: f1 1f is a normal APDU (1), f5 5f a system frame (2), f7 7f a batch (3)
 * and f3 3f an SE upgrade (4). The payload length sits at index 2, or at indexes 2 and 3 for
 * batches. isFinish uses that length to tell whether the whole frame is buffered. analyzeResp then
 * dispatches normal and system frames, forwards upgrade frames to MLUpgradeSe and ignores batch
 * frames.
 */
package cn.com.cylalix.slmlib.utils.ml;

import android.util.Log;

import cn.com.cylalix.slmlib.listeners.ICardListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.util.Arrays;

public class MLSePacketResp {

    private static final String TAG = "MLSePacketResp";

    private static int getType(byte[] data) {
        // Starting at 1 means an unknown prefix is parsed as a normal APDU frame.
        int nType = 1;
        byte[] arrPreSystem = {(byte) 0xf5, (byte) 0x5f};
        byte[] arrPreBat = {(byte) 0xf7, 0x7f};
    	byte[] arrPreUpgradeSe = {(byte) 0xf3, 0x3f};
        byte[] arrPre = Arrays.copyOfRange(data, 0, 2);
        if (Arrays.equals(arrPre, new byte[]{(byte) 0xf1, 0x1f})) {
            nType = 1;
        } else if (Arrays.equals(arrPre, arrPreSystem)) {
            nType = 2;
        } else if (Arrays.equals(arrPre, arrPreBat)) {
            nType = 3;
        } else if (Arrays.equals(arrPre, arrPreUpgradeSe)) {
            nType = 4;
        }
        return nType;
    }

    private static int getDataLen(int type, byte[] data) {
        int nLen = 0;
        switch (type) {
            case 1:
                nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(data, 2, 3));
                break;
            case 2:
                nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(data, 2, 3));
                break;
            case 3:
                nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(data, 2, 4));
                break;
            case 4:
                nLen = ConvertUtil.bytesToInt(Arrays.copyOfRange(data, 2, 3));
                break;
            default:

                break;
        }

        return nLen;
    }

    /**
     * The frame size is the payload length plus 5, or plus 6 for batch frames with their two-byte
     * length. A normal frame declaring 10 payload bytes is complete at 15 bytes.
     */
    public static boolean isFinish(byte[] data) {

        int nLen = 0;
        boolean bIsFinish = false;

        int nType = getType(data);
        switch (nType) {
            case 1:
                nLen = getDataLen(nType, data) + 5;
                break;

            case 2:
                nLen = getDataLen(nType, data) + 5;
                break;

            case 3:
                nLen = getDataLen(nType, data) + 6;
                break;
            case 4:
                nLen = getDataLen(nType, data) + 5;
                break;
            default:

                break;
        }

        if (data.length >= nLen) {
            bIsFinish = true;
        }

        return bIsFinish;
    }

    public static void analyzeResp(byte[] data, ICardListener listener) {
        int nType = getType(data);

        if (listener == null) {
            Log.e(TAG, "card listener is null");
        } else {
            switch (nType) {
                case 1:
                    normalData(data, listener);
                    break;
                case 3:

                    break;
                case 2:
                    systemData(data, listener);
                    break;
                case 4:
                	MLUpgradeSe.analyzeResp(data);
                    break;
                default:

                    break;
            }
        }
    }

    private static void systemData(byte[] data, ICardListener listener) {
        byte[] arrOpen = new byte[]{(byte) 0xa0, (byte) 0x01};
        byte[] arrClose = new byte[]{(byte) 0xa0, (byte) 0x00};
        byte[] arrVersion = new byte[]{(byte) 0xa2};

        int nDataLen = getDataLen(2, data);
        // The whole payload from index 3 is compared: a0 01 reports the card open and a0 00
        // reports it closed. Failing both, a leading a2 byte marks a version reply, and the single
        // byte at index 4 is reported in hex.
        byte[] arrData = Arrays.copyOfRange(data, 3, nDataLen + 3);
        byte[] arrVerPre = Arrays.copyOfRange(data, 3, 4);
        if (Arrays.equals(arrOpen, arrData)) {
            listener.onCardStatusChange(true);
        } else if (Arrays.equals(arrClose, arrData)) {
            listener.onCardStatusChange(false);
        } else if (Arrays.equals(arrVersion, arrVerPre)) {
            byte[] arrVer = Arrays.copyOfRange(data, 4, 5);
            listener.onSeVersion(ConvertUtil.bytesToHex(arrVer));
        }
    }

    private static void normalData(byte[] data, ICardListener listener) {
        byte[] arrRetry = {(byte) 0x61};
        byte[] arrSuccess = {(byte) (0x90), (byte) 00};
        byte[] arrSuccess1 = {(byte) (0x91), (byte) 00};
        int nDataLen = getDataLen(1, data);
        // status word sits in front of the two trailing bytes
        byte[] arrLast = Arrays.copyOfRange(data, data.length - 4, data.length - 2);
        byte[] arrLast1 = Arrays.copyOfRange(data, data.length - 4, data.length - 3);
        byte[] arrData = Arrays.copyOfRange(data, 3, nDataLen + 3);

        // A status of 90 00 or 91 00 gives code 1, and a first status byte of 0x61 gives code 2.
        // Anything else gives code 0. Every code carries the declared payload from index 3.
        if (Arrays.equals(arrSuccess, arrLast) || Arrays.equals(arrSuccess1, arrLast)) {
            listener.onCardRespData(1, arrData);
        } else if (Arrays.equals(arrLast1, arrRetry)) {
            listener.onCardRespData(2, arrData);
        } else {
            listener.onCardRespData(0, arrData);
        }
    }
}
