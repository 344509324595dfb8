package cn.com.cylalix.slmlib.utils.ml;

import cn.com.cylalix.slmlib.consts.SlmConst;
import cn.com.cylalix.slmlib.entities.AlarmEntity;
import cn.com.cylalix.slmlib.entities.NotifySwtichEntity;
import cn.com.cylalix.slmlib.jni.A1501;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * Requests on the ML health/command channel, in the layout MLMsgPacketResp reads:
 * AB 00 00 00 | CRC-16 of bytes 6.. (2) | total length (2) | type | sub-type | payload.
 * Config writes carry TLVs 9E control length value.
 */
public class MLMsgPacketReq {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] packData(int type, int sub, byte[] payload) {
        int nLen = SlmConst.ML_HEAD_LEN + payload.length;
        byte[] arrData = new byte[nLen];
        arrData[0] = (byte) SlmConst.ML_MAGIC;
        arrData[6] = (byte) (nLen >> 8);
        arrData[7] = (byte) nLen;
        arrData[8] = (byte) type;
        arrData[9] = (byte) sub;
        System.arraycopy(payload, 0, arrData, SlmConst.ML_HEAD_LEN, payload.length);
        byte[] arrBody = new byte[nLen - 6];
        System.arraycopy(arrData, 6, arrBody, 0, arrBody.length);
        int nCrc = A1501.getCRC(arrBody, arrBody.length);
        arrData[4] = (byte) (nCrc >> 8);
        arrData[5] = (byte) nCrc;
        return arrData;
    }

    /** 应答/继续: sent after each packet the band pushes. */
    public static byte[] normalData(byte b) {
        return packData(0x00, b & 0xff, new byte[0]);
    }

    /** The next part (2 or 3) of the sleep data asked for last. */
    public static byte[] sleepData(byte part) {
        return packData(0x08, 4, new byte[]{part});
    }

    /** Part 1 of the sleep data of the day that lies day days back. */
    public static byte[] sleepStart(int day) {
        return packData(0x08, 4, new byte[]{1, (byte) day});
    }

    /** Today's totals (day 0) or the totals of the day that lies day days back. */
    public static byte[] sportData(int day) {
        return packData(0x08, day == 0 ? 3 : 1, new byte[]{(byte) day});
    }

    /** Hourly steps of the day that lies day days back. */
    public static byte[] sportDetailData(int day) {
        return packData(0x08, 2, new byte[]{(byte) day});
    }

    /** Writes today's totals back to the band. */
    public static byte[] restoreSport(int step, int cal) {
        byte[] arrData = new byte[8];
        putInt(arrData, 0, step);
        putInt(arrData, 4, cal);
        return packData(0x08, 6, arrData);
    }

    public static byte[] sysTime(Calendar cal) {
        return packData(0x04, 1, new byte[]{
                (byte) (cal.get(Calendar.YEAR) - 2000), (byte) (cal.get(Calendar.MONTH) + 1),
                (byte) cal.get(Calendar.DAY_OF_MONTH), (byte) cal.get(Calendar.HOUR_OF_DAY),
                (byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND)});
    }

    /** Reads the whole config (answered by a 9E sub-type 1 packet). */
    public static byte[] readConfig() {
        return packData(0x9e, 1, new byte[0]);
    }

    /** Control 7: one alarm slot (0..2), on/off, hour, minute, repeat days. */
    public static byte[] setAlarm(AlarmEntity[] alarms) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (AlarmEntity alarm : alarms) {
            putTlv(out, 7, new byte[]{(byte) alarm.getIndex(), (byte) (alarm.isStatus() ? 1 : 0),
                    (byte) alarm.getHour(), (byte) alarm.getMinute(), (byte) alarm.getWeek()});
        }
        return packData(0x9e, 0, out.toByteArray());
    }

    /**
     * Controls 5 (key vibration), 13 (lift wrist; language FF = unchanged), 9 (call notice),
     * 10 (SMS notice).
     */
    public static byte[] setNotifySwitch(NotifySwtichEntity entity) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putTlv(out, 5, new byte[]{(byte) (entity.isKeyMotor() ? 1 : 0)});
        putTlv(out, 13, new byte[]{0, (byte) 0xff, (byte) (entity.isWristOn() ? 1 : 0)});
        putTlv(out, 9, new byte[]{(byte) (entity.isCallOn() ? 1 : 0)});
        putTlv(out, 10, new byte[]{(byte) (entity.isSmsOn() ? 1 : 0)});
        return packData(0x9e, 0, out.toByteArray());
    }

    /** Control 6: the daily step target. */
    public static byte[] setSportTarget(int step) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] arrStep = new byte[4];
        putInt(arrStep, 0, step);
        putTlv(out, 6, arrStep);
        return packData(0x9e, 0, out.toByteArray());
    }

    /** Notice on the band: sub-type 2 SMS, 3 incoming call; name and text in UTF-8. */
    public static byte[] notice(int sub, String name, String text) {
        byte[] arrName = (name == null ? "" : name).getBytes(UTF8);
        byte[] arrText = (text == null ? "" : text).getBytes(UTF8);
        int nName = Math.min(arrName.length, 255);
        byte[] arrData = new byte[1 + nName + arrText.length];
        arrData[0] = (byte) nName;
        System.arraycopy(arrName, 0, arrData, 1, nName);
        System.arraycopy(arrText, 0, arrData, 1 + nName, arrText.length);
        return packData(0x90, sub, arrData);
    }

    /** The call has ended or was answered. */
    public static byte[] callEnd() {
        return packData(0x90, 4, new byte[0]);
    }

    private static void putTlv(ByteArrayOutputStream out, int control, byte[] value) {
        out.write(0x9e);
        out.write(control);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static void putInt(byte[] data, int pos, int value) {
        data[pos] = (byte) (value >> 24);
        data[pos + 1] = (byte) (value >> 16);
        data[pos + 2] = (byte) (value >> 8);
        data[pos + 3] = (byte) value;
    }
}
