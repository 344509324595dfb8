package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.listeners.ICardListener;
import cn.com.cylalix.slmlib.utils.ml.MLSePacketReq;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 卡片管理: builds the frames of the SE channel and holds the listeners that BleManager hands the
 * SE's replies to. The frames are sent with ServiceManager.sendSeData.
 */
public class CardManager {

    private static CardManager m_mgCard = null;

    private final List<ICardListener> m_lstListener = new CopyOnWriteArrayList<ICardListener>();

    public static synchronized CardManager getInstance() {
        if (m_mgCard == null) {
            m_mgCard = new CardManager();
        }
        return m_mgCard;
    }

    public void addListener(ICardListener listener) {
        if (listener != null && !m_lstListener.contains(listener)) {
            m_lstListener.add(listener);
        }
    }

    List<ICardListener> getListeners() {
        return m_lstListener;
    }

    /** SE上电/下电 */
    public byte[] setSePower(boolean on) {
        return MLSePacketReq.setSePower(on);
    }

    /** One C-APDU in an F1 1F frame; null for no APDU. */
    public byte[] sendSeData(byte[] apdu) {
        if (apdu == null) {
            return null;
        }
        return MLSePacketReq.setSeData(apdu);
    }

    /**
     * 手环显示余额: a batch frame whose first entry is (show 01/00, pid), followed by the APDUs the
     * band runs on its SE to read the balance it shows.
     */
    public byte[] showBalance(boolean show, int pid, List<byte[]> apdus) {
        List<byte[]> lstData = new ArrayList<byte[]>();
        lstData.add(new byte[]{(byte) (show ? 1 : 0), (byte) pid});
        if (apdus != null) {
            lstData.addAll(apdus);
        }
        return MLSePacketReq.setSeBatData(lstData);
    }
}
