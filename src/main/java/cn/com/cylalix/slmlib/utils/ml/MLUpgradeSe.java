package cn.com.cylalix.slmlib.utils.ml;

import cn.com.cylalix.slmlib.jni.A1501;
import cn.com.cylalix.slmlib.listeners.IUpgradeListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SE firmware upgrade over F3 3F frames. Requests: 01 size(4) crc(2) = start, 02 block = image
 * data, 03 = check. The band answers each with cmd status (00 = ok). The listener and the state
 * are kept here, set by startUpgrade; the frames go out through onUpgradeContinueData.
 */
public class MLUpgradeSe {

    private static final int MAX_DATA_LEN = 128;

    /** FirmwareUpgradeActivity's ERR_INIT_SE, ERR_SE_DATA, ERR_DATA_CHECK. */
    private static final int ERR_INIT_SE = 0x0102;
    private static final int ERR_SE_DATA = 0x0103;
    private static final int ERR_DATA_CHECK = 0x0104;

    private static IUpgradeListener m_lsnUpgrade = null;

    private static List<byte[]> m_lstData = null;

    private static int m_nCount = 0;

    /**
     * Starts an upgrade with the image; returns the start frame, which has to be sent first.
     */
    public static byte[] startUpgrade(byte[] image, IUpgradeListener listener) {
        m_lsnUpgrade = listener;
        m_lstData = new ArrayList<byte[]>();
        for (int i = 0; i < image.length; i += MAX_DATA_LEN) {
            m_lstData.add(Arrays.copyOfRange(image, i, Math.min(image.length, i + MAX_DATA_LEN)));
        }
        m_nCount = m_lstData.size();
        byte[] arrStart = new byte[7];
        arrStart[0] = 0x01;
        System.arraycopy(ConvertUtil.intToByteBig(image.length, 4), 0, arrStart, 1, 4);
        System.arraycopy(ConvertUtil.intToByteBig(A1501.getCRC(image, image.length), 2), 0, arrStart, 5, 2);
        return A1501.packUpgradeSe(arrStart, arrStart.length);
    }

    /**
     * Handles one F3 3F reply; false when no upgrade runs or the reply is not understood.
     */
    public static boolean analyzeResp(byte[] data) {
        IUpgradeListener listener = m_lsnUpgrade;
        int nLen = data[2] & 0xff;
        if (listener == null || m_lstData == null || nLen < 2 || data.length < 3 + nLen) {
            return false;
        }
        int nCmd = data[3] & 0xff;
        boolean bOk = data[4] == 0x00;
        switch (nCmd) {
            case 0x01:
            case 0x02:
                if (!bOk) {
                    fail(listener, nCmd == 0x01 ? ERR_INIT_SE : ERR_SE_DATA);
                } else if (m_lstData.isEmpty()) {
                    listener.onUpgradeContinueData(A1501.packUpgradeSe(new byte[]{0x03}, 1));
                } else {
                    if (nCmd == 0x02) {
                        listener.onUpgradeProgress(1, (m_nCount - m_lstData.size()) * 100 / m_nCount);
                    }
                    sendBlock(listener);
                }
                break;
            case 0x03:
                if (bOk) {
                    m_lstData = null;
                    m_lsnUpgrade = null;
                    listener.onUpgradeProgress(0, 100);
                } else {
                    fail(listener, ERR_DATA_CHECK);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private static void sendBlock(IUpgradeListener listener) {
        byte[] arrBlock = m_lstData.remove(0);
        byte[] arrData = new byte[arrBlock.length + 1];
        arrData[0] = 0x02;
        System.arraycopy(arrBlock, 0, arrData, 1, arrBlock.length);
        listener.onUpgradeContinueData(A1501.packUpgradeSe(arrData, arrData.length));
    }

    private static void fail(IUpgradeListener listener, int code) {
        m_lstData = null;
        m_lsnUpgrade = null;
        listener.onUpgradeProgress(-1, code);
    }
}
