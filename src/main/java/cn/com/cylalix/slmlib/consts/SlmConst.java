package cn.com.cylalix.slmlib.consts;

/**
 * 手环库常量
 */
public class SlmConst {
    /** 1 = ML band (the protocol of utils.ml), 2 = XRZ band. Set by BleManager.setBleType. */
    public static int m_nBleCompanyType = 1;

    /** ML health/command service, its write and notify characteristics. */
    public static final String ML_HEALTH_SRV = "c3e6fea0-e966-1000-8000-be99c223df6a";
    public static final String ML_HEALTH_WRI = "c3e6fea1-e966-1000-8000-be99c223df6a";
    public static final String ML_HEALTH_READ = "c3e6fea2-e966-1000-8000-be99c223df6a";

    /** ML secure-element service, its write and notify characteristics. */
    public static final String ML_SE_SRV = "c3e6feb0-e966-1000-8000-be99c223df6a";
    public static final String ML_SE_WRI = "c3e6feb1-e966-1000-8000-be99c223df6a";
    public static final String ML_SE_READ = "c3e6feb2-e966-1000-8000-be99c223df6a";

    /** Firmware upgrade (DFU) service, control point (written and notifying) and packet. */
    public static final String DFU_SRV = "00001530-1212-efde-1523-785feabcd123";
    public static final String DFU_CTRL = "00001531-1212-efde-1523-785feabcd123";
    public static final String DFU_PACKET = "00001532-1212-efde-1523-785feabcd123";

    /** ML health packet: magic byte and header length; the payload starts at byte 10. */
    public static final int ML_MAGIC = 0xAB;
    public static final int ML_HEAD_LEN = 10;
}
