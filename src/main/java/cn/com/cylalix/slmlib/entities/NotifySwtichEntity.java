/*
 * Four independent on/off flags with no logic of their own, each false until set.
 * HealthManager.setNotifySwitch hands an instance to MLMsgPacketReq.setNotifySwitch, which builds
 * the request that writes them to the band.
 */
package cn.com.cylalix.slmlib.entities;

/**
 * 提醒开关: call and SMS notices, key vibration and lift-wrist display.
 */
public class NotifySwtichEntity {
    private boolean callOn;
    private boolean smsOn;
    private boolean keyMotor;
    private boolean wristOn;

    public boolean isCallOn() {
        return callOn;
    }

    public void setCallOn(boolean callOn) {
        this.callOn = callOn;
    }

    public boolean isSmsOn() {
        return smsOn;
    }

    public void setSmsOn(boolean smsOn) {
        this.smsOn = smsOn;
    }

    public boolean isKeyMotor() {
        return keyMotor;
    }

    public void setKeyMotor(boolean keyMotor) {
        this.keyMotor = keyMotor;
    }

    public boolean isWristOn() {
        return wristOn;
    }

    public void setWristOn(boolean wristOn) {
        this.wristOn = wristOn;
    }
}
