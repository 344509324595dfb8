/*
 * Plain holder with no checks. DeviceConfigEntity extends it; setHex_ver fills version and
 * BleManager's HealthRelay fills battery.
 */
package cn.com.cylalix.slmlib.entities;

/**
 * 设备信息: battery in percent and the firmware version.
 */
public class DeviceInfoEntity {
    private int battery;
    private String version;

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
