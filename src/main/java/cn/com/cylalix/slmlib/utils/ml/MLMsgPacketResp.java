/*
 * Parses response packets from the health device and reports them to an IHealthListener.
 * analyzeResp reads the packet type at byte 8 and routes the packet to the notify, config or
 * health handler. Health packets must pass Parser.checkPacket first, and their sub-type at byte 9
 * picks the decoder. Most decoders end by asking the listener to send the next request, built by
 * MLMsgPacketReq, through onHealthContinueData. Sleep data spans several packets and is collected
 * in one static buffer shared by all calls, so part 1 must arrive before the later parts.
 */
package cn.com.cylalix.slmlib.utils.ml;

import android.util.Log;

import cn.com.cylalix.slmlib.entities.AlarmEntity;
import cn.com.cylalix.slmlib.entities.DeviceConfigEntity;
import cn.com.cylalix.slmlib.entities.HealthInfoEntity;
import cn.com.cylalix.slmlib.listeners.IHealthListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import com.milink.air.ble.Parser;

import java.nio.ByteBuffer;

public class MLMsgPacketResp {

    private static  final String TAG = "MsgPacketResp";
    
    /**
     * Holds three 120-byte sleep parts (360 bytes). It is created on the first part 1, rewound on
     * each later part 1, and kept between calls.
     */
    private static ByteBuffer m_buffSleep = null;

    /**
     * Asks the listener to send the next normal-data request. Nothing happens when there is no
     * listener.
     */
    private static void continueData(IHealthListener listener) {
        if (listener != null)
            listener.onHealthContinueData(MLMsgPacketReq.normalData((byte) 0));
    }

    /**
     * The part number is cut to its low byte, so pos 2 requests sleep part 2.
     */
    private static void continueSleepData(int pos, IHealthListener listener) {
        if (listener != null)
            listener.onHealthContinueData(MLMsgPacketReq.sleepData((byte) (pos & 0xff)));
    }

    /**
     * The total packet length is big-endian in bytes 6 and 7. For example, 0x00 then 0x8f gives
     * 143, so the packet counts as complete once 143 or more bytes are buffered. The array must
     * hold at least 8 bytes.
     */
    public static boolean isFinish(byte[] data) {
        boolean bIsFinish = false;

        int nLen = ((data[6] & 0xff) << 8) + (data[7] & 0xff);
        if (data.length >= nLen) {
            bIsFinish = true;
        }

        return bIsFinish;
    }

    public static void analyzeResp(byte[] data, IHealthListener listener) {
        // Masked so that values above 127 compare as unsigned: 144 is 0x90 and 158 is 0x9e.
        int nPacketType = data[8] & 0xff;

        if (listener == null) {
            Log.e(TAG, "health listener is null");
        } else {
            Log.e("analyzeResp", "data=" + ConvertUtil.bytesToHex(data));
            switch (nPacketType) {
                case 144:
                    notifyPacket(data, listener);
                    break;
                case 158:
                    configPacket(data, listener);
                    break;
                case 8:
                    healthPacket(data, listener);
                    break;
                // Type 4 reports response code 1 with no payload, then requests the next data.
                case 4:
                    if (listener != null) {
                        listener.onDeviceRespData(1, null);
                        continueData(listener);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void configPacket(byte[] data, IHealthListener listener) {
        // Sub-type 1 carries the full configuration and sub-type 0 acknowledges a setting.
        int nType = data[9] & 0xff;

        switch (nType) {
            case 1:
                DeviceConfigEntity objConfig = getConfig(data);
                if (listener != null) {
                    // The alarm array can hold null slots for alarms the packet did not contain.
                    listener.onDeviceRespData(2, objConfig);
                    listener.onDeviceRespData(9, objConfig.getAlarm());
                }
                break;
            case 0:
                settingResp(data, listener);
                break;
            default:
                break;
        }
    }

    private static void healthPacket(byte[] data, IHealthListener listener) {
        int nType = data[9] & 0xff;
        // When the check fails, nothing is reported and no follow-up request is sent.
        boolean bIsOK = Parser.checkPacket(data);

        if (!bIsOK) {
            Log.e(TAG, "packet is error!");
        } else {
            switch (nType) {
                case 3:
                    currData(data, listener);
                    break;
                case 1:
                    historyData(data, listener);
                    break;
                case 2:
                    rawSpData(data, listener);
                    break;
                case 4:
                    sleepData(data, listener);
                    break;
                case 5:
                    advSpData(data, listener);
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Only one combination is acted on: byte 9 equal to 1, byte 10 equal to 0x90 and byte 11 equal
     * to 0x04. It triggers onFindMobile.
     */
    private static void notifyPacket(byte[] data, IHealthListener listener) {
        int nPacketType = data[9] & 0xff;
        int nControl = data[10] & 0xff;
        switch (nPacketType) {
            case 1:
                if (nControl == 0x90) {
                    switch (data[11]) {
                        case 0x04:
                            listener.onFindMobile();
                            break;
                        default:

                            break;
                    }
                }

                break;
            default:

                break;
        }
    }

    private static void settingResp(byte[] data, IHealthListener listener) {
        // Maps the acknowledged setting at byte 11 to a response code: 4 gives 6, 5 gives 7, 7
        // gives 8, 13 gives 10 and 37 gives 11. Any other value gives 12.
        int nControl = data[11] & 0xff;

        switch (nControl) {
            case 4:
                listener.onDeviceRespData(6, null);
                break;
            case 5:
                listener.onDeviceRespData(7, null);
                break;
            case 7:
                listener.onDeviceRespData(8, null);
                break;
            case 13:
                listener.onDeviceRespData(10, null);
                break;
            case 37:
                listener.onDeviceRespData(11, null);
                break;
            default:
                listener.onDeviceRespData(12, null);
                break;
        }
    }

    /**
     * Scans from byte 10 up to the smaller of the declared length and the array length. Each 0x9e
     * byte starts a record with the control at i+1, a length or extra byte at i+2 and the value at
     * i+3. The loop moves one byte at a time, so a 0x9e inside a record body is also read as a
     * record start.
     */
    private static DeviceConfigEntity getConfig(byte[] data) {
        DeviceConfigEntity objEntity = new DeviceConfigEntity();
        int nLen = (data[7] & 0xff) + ((data[6] & 0xff) << 8);
        // Alarm slots get indexes 1 to 3 and stay null until a control-7 record fills them.
        AlarmEntity[] arrAlarm = new AlarmEntity[3];
        int nEnd = Math.min(nLen, data.length);
        for (int i = 10; i < nEnd; i++) {
            if ((data[i] & 0xff) == 0x9e) {
                // A record needs at least its value byte at i+3, otherwise scanning stops.
                if (i + 3 >= data.length) {
                    break;
                }
                int nControl = data[i + 1] & 0xff;
                int nData = data[i + 3] & 0xff;
                switch (nControl) {
                    case 1:
                        objEntity.setHeight(nData);
                        break;
                    case 2:
                        objEntity.setWeight(nData);
                        break;
                    case 3:
                        objEntity.setSex(nData);
                        break;
                    case 8:
                        objEntity.setAge(nData);
                        break;
                    case 4:
                        objEntity.setStep_len(nData);
                        break;
                    case 5:
                        objEntity.setVibrate(nData);
                        break;
                    case 37:
                        objEntity.setPress_vibrate(nData);
                        break;
                    // Week masks are applied only to alarms that an earlier control-7 record in
                    // the same packet created. Byte i+2 goes to alarm 1, i+3 to alarm 2 and i+4 to
                    // alarm 3.
                    case 35:
                        if (arrAlarm[0] != null && arrAlarm[1] != null) {
                            arrAlarm[0].setWeek(data[i + 2] & 0xff);
                            arrAlarm[1].setWeek(data[i + 3] & 0xff);
                        }
                        if (arrAlarm[2] != null && i + 4 < data.length) {
                            arrAlarm[2].setWeek(data[i + 4] & 0xff);
                        }
                        break;
                    // Two alarms need bytes i+3 through i+8, as status (1 means on), hour and
                    // minute. The third alarm is read only when i+11 is inside the array.
                    case 7:
                        if (i + 8 >= data.length) {
                            break;
                        }
                        arrAlarm[0] = new AlarmEntity();
                        arrAlarm[0].setIndex(1);
                        arrAlarm[0].setStatus((data[i + 3] & 0xff) == 1);
                        arrAlarm[0].setHour(data[i + 4] & 0xff);
                        arrAlarm[0].setMinute(data[i + 5] & 0xff);
                        arrAlarm[1] = new AlarmEntity();
                        arrAlarm[1].setIndex(2);
                        arrAlarm[1].setStatus((data[i + 6] & 0xff) == 1);
                        arrAlarm[1].setHour(data[i + 7] & 0xff);
                        arrAlarm[1].setMinute(data[i + 8] & 0xff);
                        if (i + 11 < data.length) {
                            arrAlarm[2] = new AlarmEntity();
                            arrAlarm[2].setIndex(3);
                            arrAlarm[2].setStatus((data[i + 9] & 0xff) == 1);
                            arrAlarm[2].setHour(data[i + 10] & 0xff);
                            arrAlarm[2].setMinute(data[i + 11] & 0xff);
                        }
                        break;
                    case 22:
                        String sHexVer = "";
                        // The length is read at i+2 as a signed byte, so a length of 0x80 or more
                        // yields an empty string. Reading also stops at a zero byte or the array
                        // end. For example, length 3 with the bytes 'V', '1', 0 gives "V1".
                        for (int j = 0; j < data[i + 2] && i + 3 + j < data.length && data[i + 3 + j] != 0; j++) {
                            sHexVer += (char) data[i + 3 + j];
                        }
                        objEntity.setHex_ver(sHexVer);
                        break;
                    case 20:
                        String sDeviceName = "";
                        for (int j = 0; j < data[i + 2] && i + 3 + j < data.length && data[i + 3 + j] != 0; j++) {
                            sDeviceName += (char) data[i + 3 + j];
                        }
                        objEntity.setDevice_name(sDeviceName);
                        break;
                    case 13:
                        // Language is read at i+4 and lift-wrist at i+5, and only when both lie
                        // inside the array.
                        if (i + 5 < data.length) {
                            objEntity.setLanguge(data[i + 4] & 0xff);
                            objEntity.setLiftwrist(data[i + 5] & 0xff);
                        }
                        break;
                }

            }
        }

        objEntity.setAlarm(arrAlarm);
        return objEntity;
    }

    /**
     * Reports the battery level under code 3 and the current totals under code 7, then requests
     * the next data.
     */
    private static void currData(byte[] data, IHealthListener listener) {
        int nCal = Parser.getCurrentCal(data);
        int nStep = Parser.getCurrentStep(data);
        int nDis = Parser.getCurrentDis(data);
        if (listener != null) {
            HealthInfoEntity objHealth = new HealthInfoEntity();
            objHealth.setCal(nCal);
            objHealth.setStep(nStep);
            objHealth.setDistance(nDis);
            listener.onDeviceRespData(3, Parser.getCurrentBat(data));
            listener.onHealthRespData(7, objHealth);
            continueData(listener);
        }
    }

    private static void historyData(byte[] data, IHealthListener listener) {
        // The year byte is an offset from 2000. Month and day are padded to two digits.
        String sDate = String.format("%04d-%02d-%02d", 2000 + (data[11] & 0xff), data[12] & 0xff, data[13] & 0xff);
        int nCal = Parser.getCurrentCal(data);
        int nStep = Parser.getCurrentStep(data);
        int nDis = Parser.getCurrentDis(data);

        if (listener != null) {
            HealthInfoEntity objHealth = new HealthInfoEntity();
            objHealth.setDate(sDate);
            objHealth.setCal(nCal);
            objHealth.setStep(nStep);
            objHealth.setDistance(nDis);

            if (listener != null) {
                listener.onHealthRespData(8, objHealth);
                continueData(listener);
            }
        }

    }

    /**
     * The detail code is the payload length and must lie between 0 and length minus 10, so the
     * copy stays in range.
     */
    private static void rawSpData(byte[] data, IHealthListener listener) {
        int nCode = Parser.getDetailCode(data);
        if (nCode < 0 || nCode > data.length - 10) {
            Log.e(TAG, "raw data length is invalid");
            return;
        }
        // Adding 12 and then subtracting it leaves the copy length equal to the code. For example,
        // code 20 copies bytes 10 to 29.
        nCode = nCode + 12;
        byte[] arrRaw = new byte[nCode - 12];
        System.arraycopy(data, 10, arrRaw, 0, nCode - 12);
        if (listener != null) {

            listener.onHealthRespData(9, arrRaw);
            continueData(listener);
        }
    }

    /**
     * Each sleep part carries 120 bytes starting at byte 10 + 1. The part number is the signed
     * byte at index 10.
     */
    private static void sleepData(byte[] data, IHealthListener listener) {
        int nLen = 120;
        if (data.length < 11 + nLen) {
            Log.e(TAG, "sleep packet is too short");
            return;
        }
        byte[] arrSleep = new byte[nLen];
        System.arraycopy(data, 11, arrSleep, 0, nLen);

        if (listener != null) {
            // sleep data arrives in parts; collect them and report once the third one is in
            int nPos = data[10];

            // Parts other than 1 are dropped when there is no buffer or it lacks room. For
            // example, a part 2 arriving after part 3 filled all 360 bytes finds 0 bytes remaining
            // and is dropped.
            if (nPos != 1 && (m_buffSleep == null || m_buffSleep.remaining() < nLen)) {
                Log.e(TAG, "sleep data is out of order");
                return;
            }

            if (nPos >= 3) {
                m_buffSleep.put(arrSleep);

                // array() hands out the buffer's backing array itself, so the next part 1
                // overwrites the array the listener received. No follow-up request is sent after
                // this part.
                listener.onHealthRespData(10, m_buffSleep.array());

            } else if (nPos == 1) {
                // The first part 1 allocates the buffer. Later ones rewind it so the three parts
                // always fill it from the start.
                if (m_buffSleep == null) {
                    m_buffSleep = ByteBuffer.allocate(360);
                } else {
                    m_buffSleep.clear();
                }

                m_buffSleep.put(arrSleep);
                continueSleepData(nPos + 1, listener);
            } else {
                // Covers part 2 and any other part number below 3 apart from 1.
                m_buffSleep.put(arrSleep);
                continueSleepData(nPos + 1, listener);
            }
        }
    }

    private static void advSpData(byte[] data, IHealthListener listener) {
        // Steps are big-endian 32-bit in bytes 10 to 13, and calories in bytes 14 to 17.
        int nStep = ((data[10] & 0xff) << 24) + ((data[11] & 0xff) << 16) + ((data[12] & 0xff) << 8) + (data[13] & 0xff);
        int nCal = ((data[14] & 0xff) << 24) + ((data[15] & 0xff) << 16) + ((data[16] & 0xff) << 8) + (data[17] & 0xff);

        if (listener != null) {
            HealthInfoEntity objHealth = new HealthInfoEntity();

            // Calories are scaled by 100 and distance is taken as 6 per step.
            objHealth.setCal(nCal * 100);
            objHealth.setStep(nStep);
            objHealth.setDistance(nStep * 6);
        }
    }
}
