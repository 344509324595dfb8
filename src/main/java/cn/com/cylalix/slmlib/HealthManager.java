package cn.com.cylalix.slmlib;

import cn.com.cylalix.slmlib.entities.AlarmEntity;
import cn.com.cylalix.slmlib.entities.NotifySwtichEntity;
import cn.com.cylalix.slmlib.listeners.IHealthListener;
import cn.com.cylalix.slmlib.utils.ml.MLMsgPacketReq;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 健康数据管理: builds the requests of the health/command channel and holds the listeners that
 * BleManager hands the band's replies to. The requests are sent with ServiceManager.sendBleData.
 */
public class HealthManager {

    private static HealthManager m_mgHealth = null;

    private final List<IHealthListener> m_lstListener = new CopyOnWriteArrayList<IHealthListener>();

    public static synchronized HealthManager getInstance() {
        if (m_mgHealth == null) {
            m_mgHealth = new HealthManager();
        }
        return m_mgHealth;
    }

    public void addListener(IHealthListener listener) {
        if (listener != null && !m_lstListener.contains(listener)) {
            m_lstListener.add(listener);
        }
    }

    public void removeListener(IHealthListener listener) {
        m_lstListener.remove(listener);
    }

    List<IHealthListener> getListeners() {
        return m_lstListener;
    }

    /** 同步时间 */
    public byte[] sysTime() {
        return MLMsgPacketReq.sysTime(Calendar.getInstance());
    }

    /** 运动数据: day 0 = today, otherwise that many days back. */
    public byte[] getSportData(int day) {
        return MLMsgPacketReq.sportData(day);
    }

    /** 睡眠数据, in three parts; the later parts are asked for as the earlier ones arrive. */
    public byte[] getSleepData(int day) {
        return MLMsgPacketReq.sleepStart(day);
    }

    /** 运动详细数据 (hourly steps). */
    public byte[] getSportDetailData(int day) {
        return MLMsgPacketReq.sportDetailData(day);
    }

    /** 恢复运动数据: writes today's totals back to the band. */
    public byte[] restoreSport(int step, int cal) {
        return MLMsgPacketReq.restoreSport(step, cal);
    }

    public byte[] setReceivedSms(String name, String text) {
        return MLMsgPacketReq.notice(2, name, text);
    }

    public byte[] setCallInComming(String name, String text) {
        return MLMsgPacketReq.notice(3, name, text);
    }

    public byte[] setCallEnd() {
        return MLMsgPacketReq.callEnd();
    }

    /** 闹钟: the band reports its alarms in its config. */
    public byte[] getAlarm() {
        return MLMsgPacketReq.readConfig();
    }

    public byte[] setAlarm(AlarmEntity[] alarms) {
        return MLMsgPacketReq.setAlarm(alarms);
    }

    /** 设备信息: battery and firmware version come with the config. */
    public byte[] getDeviceInfo() {
        return MLMsgPacketReq.readConfig();
    }

    public byte[] getNotifySwitch() {
        return MLMsgPacketReq.readConfig();
    }

    public byte[] setNotifySwitch(NotifySwtichEntity entity) {
        return MLMsgPacketReq.setNotifySwitch(entity);
    }

    public byte[] getSportTarget() {
        return MLMsgPacketReq.readConfig();
    }

    public byte[] setSportTarget(int step) {
        return MLMsgPacketReq.setSportTarget(step);
    }
}
