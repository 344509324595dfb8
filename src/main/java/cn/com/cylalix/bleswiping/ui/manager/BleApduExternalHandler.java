/*
 * Adapts the card library's handler contract to the band's SE channel through the shared
 * ApduHelper. connect powers the card on, and handle forwards each APDU only while the connected
 * flag is set. disConnect clears the flag and powers off, and isConnect just reports the flag.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.util.Log;

import cn.com.cylalix.cardlib.utils.handler.FmshCardHandler;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

public class BleApduExternalHandler extends FmshCardHandler {
    private boolean m_bIsConnect = false;
    private final static String TAG = "BleApduExternalHandler";

    public BleApduExternalHandler() {
    }

    @Override
    public boolean connect() {
        // 手环连接期间一直重试直到打开成功
        do {
            // Retries while the band stays connected until power-on succeeds; each try can block up
            // to ApduHelper's 5 s timeout.
            m_bIsConnect = ApduHelper.getInstance().openCard();
        } while (!m_bIsConnect && ServiceManager.getBleState() == 22);
        Log.e(TAG, "connect:" + m_bIsConnect);
        return m_bIsConnect;
    }

    @Override
    public boolean isConnect() {
        Log.e(TAG, "isConnect:" + m_bIsConnect);
        return m_bIsConnect;
    }

    @Override
    public byte[] handle(byte[] arrAPDUCommand) {
        Log.e("apdutrace", "handle:" + ConvertUtil.bytesToHex(arrAPDUCommand));
        // send request and wait for event to get response apdu
        byte[] buffResp = null;
        // When not connected, or when sending throws, null is returned instead of a response.
        if (m_bIsConnect) {
            try {
                buffResp = ApduHelper.getInstance().sendSeData(arrAPDUCommand);
            } catch (Exception e) {
                Log.e("handle", e.getMessage());
            }
        }
        return buffResp;
    }

    @Override
    public void disConnect() {
        Log.e(TAG, "disConnect:" + m_bIsConnect);
        // Cleared before power-off, so the flag reads false even if closeCard does not succeed.
        m_bIsConnect = false;
        ApduHelper.getInstance().closeCard();
    }

}
