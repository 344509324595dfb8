/*
 * Runs a device firmware upgrade as a state machine whose integer state the caller holds. The
 * caller passes the state into sendUpgradeControl, sendUpgradeData and analyzeResp and keeps the
 * returned value. The firmware is announced by its 4-byte big-endian length and a 2-byte CRC. It
 * is then cut into 128-byte blocks, and each block is sent in 16-byte pieces. Blocks and progress
 * live in static fields, so getSendData must run before state 5 starts sending, and only one
 * upgrade can run at a time.
 */
package cn.com.cylalix.slmlib.utils.ml;

import cn.com.cylalix.slmlib.jni.A1501;
import cn.com.cylalix.slmlib.listeners.IUpgradeListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MLUpgradeAir {

    /**
     * Block size taken from the firmware image.
     */
    private static int MAX_DATA_LEN = 128;

    /**
     * Piece size of each send call.
     */
    private static int MAX_LENGTH = 16;

    /**
     * Blocks not yet taken. The head block is removed as soon as its pieces are queued.
     */
    private static List<byte[]> m_lstData = null;

    /**
     * Pieces of the current block still to be sent.
     */
    private static List<byte[]> m_lstSend = null;

    /**
     * Number of blocks taken so far, used for progress.
     */
    private static int m_nIndex = 0;

    /**
     * Total block count, fixed when getSendData runs.
     */
    private static int m_nDataLen = 0;

    public static byte[] getUpgradeData(String fileName) {
        return A1501.readFile(fileName);

    }

    public static byte[] getUpgradeLen(byte[] data) {
        return ConvertUtil.intToByteBig(data.length, 4);

    }

    public static byte[] getUpgradeCheck(byte[] data) {
        return ConvertUtil.intToByteBig(A1501.getCRC(data, data.length), 2);
    }

    /**
     * A 300-byte image gives blocks of 128, 128 and 44 bytes and a count of 3. An empty image
     * gives an empty list.
     */
    public static List<byte[]> getSendData(byte[] data) {
        List<byte[]> lstData = new ArrayList<byte[]>();

        byte[] arrSendData = null;

        for (int i = 0; i < data.length / MAX_DATA_LEN; i++) {
            arrSendData = new byte[MAX_DATA_LEN];
            System.arraycopy(data, MAX_DATA_LEN * i, arrSendData, 0, MAX_DATA_LEN);
            lstData.add(arrSendData);
        }

        int nFreeCount = data.length % MAX_DATA_LEN;

        if (nFreeCount > 0) {
            arrSendData = new byte[nFreeCount];
            System.arraycopy(data, data.length - nFreeCount, arrSendData, 0, nFreeCount);
            lstData.add(arrSendData);
        }

        m_lstData = lstData;
        m_nDataLen = lstData.size();
        return lstData;
    }

    private static List<byte[]> splitData(byte[] data) {
        int nLen = data.length;
        int nCount = nLen / MAX_LENGTH;

        List<byte[]> lstData = new ArrayList<byte[]>();

        for (int i = 0; i < nCount; i++) {
            lstData.add(Arrays.copyOfRange(data, MAX_LENGTH * i, (i + 1) * MAX_LENGTH));
        }

        if (nLen % MAX_LENGTH > 0) {
            lstData.add(Arrays.copyOfRange(data, MAX_LENGTH * nCount, nLen));
        }

        return lstData;
    }

    /**
     * Both lists must be non-null here, so this needs getSendData to have run and sendData to have
     * queued pieces first.
     */
    private static void cleanData() {
        m_nDataLen = 0;
        m_nIndex = 0;
        m_lstData.clear();
        m_lstSend.clear();
        m_lstData = null;
        m_lstSend = null;
    }

    public static void upgradeAir(IUpgradeListener listener) {
        listener.onUpgradeContinueControl(new byte[]{0x01});
    }

    /**
     * arrData is used only in states 2 and 3. State 4 moves to 5 and state 5 moves to 6, state 8
     * reports 100, and any other state returns unchanged.
     */
    public static int sendUpgradeControl(int state, byte[] arrData, IUpgradeListener listener) {
        int nState = state;
        switch (state) {
            case 2:
                listener.onUpgradeContinueData(getUpgradeLen(arrData));
                break;
            case 3:
                listener.onUpgradeContinueData(getUpgradeCheck(arrData));
                break;
            case 4:
                nState = 5;
                listener.onUpgradeContinueControl(new byte[]{
                        0x08, 0x08, 0x00
                });
                break;
            case 5:
                nState = 6;
                sendData(listener);
                break;
            case 8:
                cleanData();
                listener.onUpgradeProgress(0, 100);
                break;
            default:
                break;
        }
        return nState;

    }

    public static void sendUpgradeData(int state, IUpgradeListener listener) {
        switch (state) {
            case 6:
                continueSend(listener);
                break;
            default:
                break;
        }
    }

    /**
     * When no pieces are queued, the head block is split, one piece is sent and the block is
     * dropped. The remaining pieces go out through sendUpgradeData in state 6; a 128-byte block
     * makes 8 pieces, with 7 left for that path.
     */
    private static void sendData(IUpgradeListener listener) {
        if (m_lstData.size() > 0) {
            if (m_lstSend == null || m_lstSend.size() == 0) {
                m_lstSend = splitData(m_lstData.get(0));
            }

            continueSend(listener);
            m_lstData.remove(0);

        }

        m_nIndex = m_nDataLen - m_lstData.size();

    }

    private static void continueSend(IUpgradeListener listener) {
        if (m_lstSend != null && m_lstSend.size() != 0) {
            listener.onUpgradeContinueData(m_lstSend.get(0));

            // Takes one piece off the front of the queue.
            if (m_lstSend.size() > 1) {
                m_lstSend.remove(0);
            } else {
                m_lstSend.clear();
            }
        }
    }

    public static int analyzeResp(int state, byte[] data, IUpgradeListener listener) {
        byte[] arrInit = new byte[]{0x10, 0x01, 0x01};
        byte[] arrCRC = new byte[]{0x10, 0x02, 0x01};
        byte[] arrValidate = new byte[]{0x10, 0x03, 0x01};
        byte[] arrFinish = new byte[]{0x10, 0x04, 0x01};
        byte[] arrFail = new byte[]{0x10, 0x04, 0x05};

        int nState = state;

        // Replies are 10, a step byte, then a result byte. Validate, finish and fail replies act
        // in any state. Init and CRC replies are handled in the state switch below.
        if (data.length == 3) {
            if (Arrays.equals(data, arrInit)) {
                // control 02 is sent by the state switch below
            } else if (Arrays.equals(data, arrCRC)) {
                // control 03 is sent by the state switch below
            } else if (Arrays.equals(data, arrValidate)) {
                nState = 7;
                listener.onUpgradeContinueControl(new byte[]{0x04});
            } else if (Arrays.equals(data, arrFinish)) {
                nState = 8;
                listener.onUpgradeContinueControl(new byte[]{0x05});
            } else if (Arrays.equals(data, arrFail)) {
                // On failure the shared lists are cleared and progress -1 is reported with code
                // 1001.
                cleanData();
                listener.onUpgradeProgress(-1, 1001);
            }
        }

        switch (nState) {
            case 2:
                if (Arrays.equals(data, arrInit)) {
                    nState = 3;
                    listener.onUpgradeContinueControl(new byte[]{0x02});
                }
                break;
            case 3:
                if (Arrays.equals(data, arrCRC)) {
                    nState = 4;
                    listener.onUpgradeContinueControl(new byte[]{0x03});
                }
                break;
            case 6:
                // Adding 1 to both counts keeps the divisor above zero. With 3 blocks and 1 taken,
                // this gives 2*100/4 = 50.
                int nProgress = (m_nIndex + 1) * 100 / (m_nDataLen + 1);
                listener.onUpgradeProgress(1, nProgress);
                sendData(listener);
                break;
            default:
                break;
        }

        return nState;
    }
}
