package cn.com.cylalix.slmlib.listeners;

/**
 * Replies on the band's health/command channel.
 * onDeviceRespData types: 1 time synced, 2 config (DeviceConfigEntity), 3 battery (Integer),
 * 6/7/8/10/11/12 setting acks (8 = alarm), 9 alarms (AlarmEntity[]), 14 notify switches, 17 find phone.
 * onHealthRespData types: 6 sport target, 7 today's sport, 8 a history day, 9 raw sport detail,
 * 10 sleep (360 bytes).
 */
public interface IHealthListener {
    void onFindMobile();

    /** The next request to send to the band (ack or next part). */
    void onHealthContinueData(byte[] data);

    void onDeviceRespData(int type, Object obj);

    void onHealthRespData(int type, Object obj);
}
