/*
 * Extends the basic device info, so battery and version live in the parent class while this class
 * adds the band's profile and settings fields. setHex_ver keeps the inherited version in step with
 * the hex version. The battery is never read from the config itself: BleManager's HealthRelay
 * writes its last noted level into every config it passes on. toString lists the fields and the
 * inherited battery for logging.
 */
package cn.com.cylalix.slmlib.entities;

import java.util.Arrays;

/**
 * 设备配置, read from the band's config packet. It is also the band's device info: the version is
 * the firmware (hex) version and the battery is the last reading the band reported.
 */
public class DeviceConfigEntity extends DeviceInfoEntity {
    private int height;
    private int weight;
    private int sex;
    private int age;
    private int step_len;
    private int vibrate;
    private int press_vibrate;
    private int languge;
    private int liftwrist;
    private String device_name;
    private String hex_ver;
    /**
     * The array is stored and returned as the same reference with no copy, so changes a caller
     * makes to its elements show in this entity.
     */
    private AlarmEntity[] alarm;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getStep_len() {
        return step_len;
    }

    public void setStep_len(int step_len) {
        this.step_len = step_len;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public int getPress_vibrate() {
        return press_vibrate;
    }

    public void setPress_vibrate(int press_vibrate) {
        this.press_vibrate = press_vibrate;
    }

    public int getLanguge() {
        return languge;
    }

    public void setLanguge(int languge) {
        this.languge = languge;
    }

    public int getLiftwrist() {
        return liftwrist;
    }

    public void setLiftwrist(int liftwrist) {
        this.liftwrist = liftwrist;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getHex_ver() {
        return hex_ver;
    }

    public void setHex_ver(String hex_ver) {
        this.hex_ver = hex_ver;
        // Mirrors the value into the inherited version, so getVersion equals getHex_ver after this
        // call. A direct setVersion call does not change hex_ver, though.
        setVersion(hex_ver);
    }

    public AlarmEntity[] getAlarm() {
        return alarm;
    }

    public void setAlarm(AlarmEntity[] alarm) {
        this.alarm = alarm;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null alarm array. Each AlarmEntity prints in
        // Object's default form, because it has no toString of its own.
        return "DeviceConfigEntity [height=" + height + ", weight=" + weight + ", sex=" + sex
                + ", age=" + age + ", step_len=" + step_len + ", vibrate=" + vibrate
                + ", press_vibrate=" + press_vibrate + ", languge=" + languge + ", liftwrist="
                + liftwrist + ", device_name=" + device_name + ", hex_ver=" + hex_ver
                + ", battery=" + getBattery() + ", alarm=" + Arrays.toString(alarm) + "]";
    }
}
