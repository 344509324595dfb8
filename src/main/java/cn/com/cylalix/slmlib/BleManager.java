package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.consts.SlmConst;
import cn.com.cylalix.slmlib.entities.DeviceConfigEntity;
import cn.com.cylalix.slmlib.entities.ServicePropEntity;
import cn.com.cylalix.slmlib.listeners.ICardListener;
import cn.com.cylalix.slmlib.listeners.IHealthListener;
import cn.com.cylalix.slmlib.utils.ml.MLMsgPacketResp;
import cn.com.cylalix.slmlib.utils.ml.MLSePacketResp;

/**
 * 手环管理: the band's services and characteristics, and the router of its notifications to
 * HealthManager's, CardManager's and UpgradeManager's parsers.
 */
public class BleManager {

    private static BleManager m_mgBle = null;

    private final ServicePropEntity m_propBle = new ServicePropEntity(SlmConst.ML_HEALTH_SRV,
            SlmConst.ML_HEALTH_READ, SlmConst.ML_HEALTH_WRI);

    private final ServicePropEntity m_propSe = new ServicePropEntity(SlmConst.ML_SE_SRV,
            SlmConst.ML_SE_READ, SlmConst.ML_SE_WRI);

    private final ServicePropEntity m_propUpgrade = new ServicePropEntity(SlmConst.DFU_SRV,
            SlmConst.DFU_CTRL, SlmConst.DFU_PACKET);

    /** The characteristics whose notifications are switched on, in this order. */
    private final ServicePropEntity[] m_arrNotify = {m_propBle, m_propSe, m_propUpgrade};

    private int m_nNotifyIndex = 0;

    /** The last battery level the band reported, given with its device info. */
    private int m_nBattery = 0;

    public static synchronized BleManager getInstance() {
        if (m_mgBle == null) {
            m_mgBle = new BleManager();
        }
        return m_mgBle;
    }

    /**
     * Chooses the band profile before a connection. Only the ML protocol is present, so every type
     * selects it; the notify characteristics are switched on from the first again.
     */
    public synchronized void setBleType(int type) {
        SlmConst.m_nBleCompanyType = 1;
        m_nNotifyIndex = 0;
    }

    /**
     * The next characteristic whose notifications have to be switched on; null when all are.
     */
    public synchronized ServicePropEntity enableChara() {
        if (m_nNotifyIndex >= m_arrNotify.length) {
            return null;
        }
        return m_arrNotify[m_nNotifyIndex++];
    }

    public ServicePropEntity getBleChara() {
        return m_propBle;
    }

    public ServicePropEntity getSeChara() {
        return m_propSe;
    }

    public ServicePropEntity getUpgradeChara() {
        return m_propUpgrade;
    }

    /**
     * buf holds every notification since the last send or clean; uuid is the characteristic that
     * notified last. Returns true when a whole frame has been handled and buf can be cleared.
     */
    public boolean onDataChange(String uuid, byte[] buf) {
        if (uuid == null || buf == null) {
            return false;
        }
        boolean bIsFinish = false;
        if (uuid.equalsIgnoreCase(m_propSe.getRead())) {
            if (buf.length >= 5 && MLSePacketResp.isFinish(buf)) {
                for (ICardListener listener : CardManager.getInstance().getListeners()) {
                    MLSePacketResp.analyzeResp(buf, listener);
                }
                bIsFinish = true;
            }
        } else if (uuid.equalsIgnoreCase(m_propBle.getRead())) {
            if (buf.length >= SlmConst.ML_HEAD_LEN && MLMsgPacketResp.isFinish(buf)) {
                for (IHealthListener listener : HealthManager.getInstance().getListeners()) {
                    MLMsgPacketResp.analyzeResp(buf, new HealthRelay(listener));
                }
                bIsFinish = true;
            }
        } else if (uuid.equalsIgnoreCase(m_propUpgrade.getRead())) {
            UpgradeManager.getInstance().onRespData(buf);
            bIsFinish = true;
        }
        return bIsFinish;
    }

    /**
     * Passes the replies on; notes the battery level and adds it to the device info.
     */
    private class HealthRelay implements IHealthListener {
        private final IHealthListener m_lsnHealth;

        HealthRelay(IHealthListener listener) {
            m_lsnHealth = listener;
        }

        @Override
        public void onFindMobile() {
            m_lsnHealth.onFindMobile();
        }

        @Override
        public void onHealthContinueData(byte[] data) {
            m_lsnHealth.onHealthContinueData(data);
        }

        @Override
        public void onDeviceRespData(int type, Object obj) {
            if (type == 3 && obj instanceof Integer) {
                m_nBattery = (Integer) obj;
            } else if (type == 2 && obj instanceof DeviceConfigEntity) {
                ((DeviceConfigEntity) obj).setBattery(m_nBattery);
            }
            m_lsnHealth.onDeviceRespData(type, obj);
        }

        @Override
        public void onHealthRespData(int type, Object obj) {
            m_lsnHealth.onHealthRespData(type, obj);
        }
    }
}
