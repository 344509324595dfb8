package cn.com.cylalix.slmlib.listeners;

/**
 * Firmware upgrade: writes to the band and progress.
 */
public interface IUpgradeListener {
    /** Write to the upgrade control point. */
    void onUpgradeContinueControl(byte[] ctl);

    /** Write to the upgrade packet characteristic. */
    void onUpgradeContinueData(byte[] data);

    /** status 1 = progress (value = percent), 0 = done (100), -1 = failed (value = error code). */
    void onUpgradeProgress(int status, int value);
}
