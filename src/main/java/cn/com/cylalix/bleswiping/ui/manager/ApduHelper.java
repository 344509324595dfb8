/*
 * Turns asynchronous card replies over the BLE link into blocking calls. Each command asks
 * CardManager to build a frame, and sendData pushes it through ServiceManager. It then polls until
 * a callback on this ICardListener stores the reply in the shared volatile slot or 5 s pass.
 * Power-state changes arrive through the same slot as one-byte replies, which openCard and
 * closeCard compare against. With a single slot, only one exchange can be in flight at a time.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.util.Log;

import cn.com.cylalix.cardlib.utils.ConvertUtil;
import cn.com.cylalix.slmlib.CardManager;
import cn.com.cylalix.slmlib.listeners.ICardListener;

import com.androidcat.utilities.log.Logger;

import java.util.Arrays;
import java.util.List;

public class ApduHelper implements ICardListener {
    private final static String TAG = "ApduHelper";
    private static ApduHelper m_hpApdu = null;
    private CardManager m_mgCard = null;
    private boolean m_bIsConnect = false;
    private volatile boolean m_bRecevice = false;
    private volatile byte[] m_buffResp = null;
    private static final int TIMEOUT = 5000;

    public ApduHelper() {
        m_mgCard = CardManager.getInstance();
        m_mgCard.addListener(this);
    }

    public static ApduHelper getInstance() {
        if (m_hpApdu == null) {
            m_hpApdu = new ApduHelper();
        }
        return m_hpApdu;
    }

    public boolean openCard() {
        Logger.v("Enter openCard");
        // Power-on is confirmed when onCardStatusChange(true) posts {0x01} into the slot; a
        // timeout yields null and therefore false.
        byte[] arrOpenCard = m_mgCard.setSePower(true);
        byte[] buffResp = sendData(arrOpenCard);
        Logger.v(ConvertUtil.bytesToHex(buffResp));
        return Arrays.equals(buffResp, new byte[]{(byte) 0x01});
    }

    public boolean closeCard() {
        byte[] arrOpenCard = m_mgCard.setSePower(false);
        byte[] buffResp = sendData(arrOpenCard);
        // Mirrors openCard: success means the status callback posted {0x00}.
        return Arrays.equals(buffResp, new byte[]{(byte) 0x00});
    }

    public byte[] showBalance(boolean bShowMsg, int nPid, List<byte[]> listInfo) {
        byte[] arrShowBalance = m_mgCard.showBalance(bShowMsg, nPid, listInfo);
        Logger.v(ConvertUtil.bytesToHex(arrShowBalance));
        byte[] buffResp = sendData(arrShowBalance);
        Logger.v(ConvertUtil.bytesToHex(buffResp));
        return buffResp;
    }

    public byte[] sendSeData(byte[] data) {
        Log.e("apdutrace", "sendSeData:" + ConvertUtil.bytesToHex(data));
        byte[] arrData = m_mgCard.sendSeData(data);
        byte[] buffResp = sendData(arrData);
        return buffResp;
    }

    public byte[] sendData(byte[] data) {
        // Both are cleared before sending so a reply left from an earlier exchange is not
        // returned.
        m_bRecevice = false;
        m_buffResp = null;

        if (ServiceManager.sendSeData(data)) {
            int nTime = 0;
            // 等待回调送回响应, 超时后放弃
            while (!m_bRecevice && nTime < TIMEOUT) {
                nTime += 10;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // On timeout the slot is set to null, so the caller gets null, the same result as a
            // failed send.
            if (nTime >= TIMEOUT) {
                receiveData(null);
            }
            Log.e("apdutrace", "resp="
                    + ConvertUtil.bytesToHex(m_buffResp));
            return m_buffResp;
        } else {
            return null;
        }
    }

    @Override
    public void onCardStatusChange(boolean bStatus) {
        m_bIsConnect = bStatus;
        if (bStatus) {
            receiveData(new byte[]{0x01});
        } else {
            receiveData(new byte[]{0x00});
        }
    }

    @Override
    public void onCardContinueData(byte[] arrSeData) {
        try {
            // Follow-on data is rebuilt and sent straight back without touching the reply slot, so
            // a waiting sendData keeps polling for the final response.
            byte[] arrData = m_mgCard.sendSeData(arrSeData);
            ServiceManager.sendSeData(arrData);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onCardRespData(int nStatus, byte[] arrSeData) {
        // 收到SE回送的数据
        Log.e("apdutrace", "onCardRespData:" + ConvertUtil.bytesToHex(arrSeData));
        receiveData(arrSeData);
    }

    @Override
    public void onSeVersion(String version) {
        // 收到SE版本信息, 不关心SE版本信息的情况下, 不解析也行
    }

    /**
     * The buffer is stored before the volatile flag is raised, so once the polling thread sees the
     * flag it also sees the reply.
     */
    private void receiveData(byte[] buff) {
        m_buffResp = buff;
        m_bRecevice = true;
    }
}
