package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.jni.A1501;
import cn.com.cylalix.slmlib.listeners.IUpgradeListener;
import cn.com.cylalix.slmlib.utils.ml.MLUpgradeAir;
import cn.com.cylalix.slmlib.utils.ml.MLUpgradeSe;

/**
 * 固件升级: drives MLUpgradeAir (band firmware over the DFU service) and starts MLUpgradeSe (SE
 * firmware over F3 3F frames). State 0 = no upgrade; 2..8 are MLUpgradeAir's states.
 */
public class UpgradeManager {

    private static UpgradeManager m_mgUpgrade = null;

    private int m_nState = 0;

    private boolean m_bDone = false;

    private byte[] m_arrImage = null;

    private IUpgradeListener m_lsnUpgrade = null;

    /** Passes everything on and notes when the upgrade has ended. */
    private final IUpgradeListener m_lsnRelay = new IUpgradeListener() {
        @Override
        public void onUpgradeContinueControl(byte[] ctl) {
            m_lsnUpgrade.onUpgradeContinueControl(ctl);
        }

        @Override
        public void onUpgradeContinueData(byte[] data) {
            m_lsnUpgrade.onUpgradeContinueData(data);
        }

        @Override
        public void onUpgradeProgress(int status, int value) {
            if (status != 1) {
                m_bDone = true;
            }
            m_lsnUpgrade.onUpgradeProgress(status, value);
        }
    };

    public static synchronized UpgradeManager getInstance() {
        if (m_mgUpgrade == null) {
            m_mgUpgrade = new UpgradeManager();
        }
        return m_mgUpgrade;
    }

    /**
     * Starts the band firmware upgrade with the image file; false when it cannot be read. The
     * listener writes the control and data bytes to the upgrade service.
     */
    public synchronized boolean upgradeAir(String fileName, IUpgradeListener listener) {
        byte[] arrImage = MLUpgradeAir.getUpgradeData(fileName);
        if (arrImage == null || arrImage.length == 0) {
            return false;
        }
        m_arrImage = arrImage;
        m_lsnUpgrade = listener;
        m_bDone = false;
        MLUpgradeAir.getSendData(arrImage);
        m_nState = 2;
        MLUpgradeAir.upgradeAir(m_lsnRelay);
        return true;
    }

    /**
     * Starts the SE firmware upgrade with the image file; false when it cannot be read. The
     * listener sends the frames on the SE channel.
     */
    public boolean upgradeSe(String fileName, IUpgradeListener listener) {
        byte[] arrImage = A1501.readFile(fileName);
        if (arrImage == null || arrImage.length == 0) {
            return false;
        }
        listener.onUpgradeContinueData(MLUpgradeSe.startUpgrade(arrImage, listener));
        return true;
    }

    /**
     * A write to the band has completed on the characteristic uuid. Only writes of a running
     * band upgrade move it on.
     */
    public synchronized boolean onDataChange(String uuid) {
        if (m_nState == 0 || uuid == null) {
            return false;
        }
        boolean bMoved = false;
        if (uuid.equalsIgnoreCase(BleManager.getInstance().getUpgradeChara().getRead())) {
            switch (m_nState) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                    m_nState = MLUpgradeAir.sendUpgradeControl(m_nState, m_arrImage, m_lsnRelay);
                    bMoved = true;
                    break;
                default:
                    break;
            }
        } else if (m_nState == 6 && uuid.equalsIgnoreCase(BleManager.getInstance().getUpgradeChara().getWri())) {
            MLUpgradeAir.sendUpgradeData(m_nState, m_lsnRelay);
            bMoved = true;
        }
        checkDone();
        return bMoved;
    }

    /**
     * A notification of the upgrade control point.
     */
    synchronized void onRespData(byte[] data) {
        if (m_nState != 0) {
            m_nState = MLUpgradeAir.analyzeResp(m_nState, data, m_lsnRelay);
            checkDone();
        }
    }

    private void checkDone() {
        if (m_bDone) {
            m_nState = 0;
            m_arrImage = null;
        }
    }
}
