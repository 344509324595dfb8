/*
 * Sends HealthManager requests to a simulated band in 20-byte writes, gathers its notifications
 * into one buffer and parses each complete packet with MLMsgPacketResp. Replies land in a map by
 * type, health replies shifted by 100, and follow-up requests go back through send, so one call
 * can run a whole multi-part exchange. The alarm test depends on its write coming before its read.
 */
package cn.com.cylalix.slmlib.utils.ml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import band.Band;
import cn.com.cylalix.slmlib.HealthManager;
import cn.com.cylalix.slmlib.entities.AlarmEntity;
import cn.com.cylalix.slmlib.entities.DeviceConfigEntity;
import cn.com.cylalix.slmlib.listeners.IHealthListener;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MLMsgPacketRespTest {

    private final Band band = new Band();
    private final ByteArrayOutputStream notified = new ByteArrayOutputStream();
    private final Map<Integer, Object> replies = new HashMap<Integer, Object>();

    @Before
    public void setUp() {
        // Every notification is appended to the shared buffer, which send drains.
        band.setLink((uuid, value) -> notified.write(value, 0, value.length));
    }

    /** Passes the requests it is asked to send on to the band, as NotifyService does. */
    private final IHealthListener listener = new IHealthListener() {
        public void onFindMobile() {
        }

        public void onHealthContinueData(byte[] data) {
            // Continuation requests reenter send, nesting one exchange inside another.
            send(data);
        }

        public void onDeviceRespData(int type, Object obj) {
            replies.put(type, obj);
        }

        public void onHealthRespData(int type, Object obj) {
            // Adding 100 keeps health reply types apart from device reply types that use the same
            // numbers.
            replies.put(100 + type, obj);
        }
    };

    /** Writes a request in 20-byte pieces and parses each whole packet the band sends back. */
    private void send(byte[] request) {
        // 20 bytes is the payload of one BLE write at the default MTU.
        for (int i = 0; i < request.length; i += 20) {
            band.write(Band.HEALTH_WRI, Arrays.copyOfRange(request, i, Math.min(request.length, i + 20)));
        }
        // isFinish is asked only once 8 bytes are in; the loop runs again if nested sends have
        // completed another packet.
        while (notified.size() >= 8 && MLMsgPacketResp.isFinish(notified.toByteArray())) {
            byte[] packet = notified.toByteArray();
            // The buffer is cleared before parsing because parsing may call send, whose
            // notifications must start a fresh packet rather than join this one.
            notified.reset();
            MLMsgPacketResp.analyzeResp(packet, listener);
        }
    }

    @Test
    public void alarmWrittenToTheBandIsReadBackWithTheOtherTwo() {
        AlarmEntity alarm = new AlarmEntity();
        alarm.setIndex(2);
        alarm.setStatus(true);
        alarm.setHour(6);
        alarm.setMinute(45);
        alarm.setWeek(0x41);
        send(HealthManager.getInstance().setAlarm(new AlarmEntity[]{alarm}));
        // Device reply 8 confirms the write.
        assertTrue(replies.containsKey(8));

        send(HealthManager.getInstance().getAlarm());
        // Reply 9 holds all three alarm slots; the one just written sits at its index 2.
        AlarmEntity[] alarms = (AlarmEntity[]) replies.get(9);
        assertEquals(3, alarms.length);
        assertTrue(alarms[2].isStatus());
        assertEquals(6, alarms[2].getHour());
        assertEquals(45, alarms[2].getMinute());
        assertEquals(0x41, alarms[2].getWeek());
        // Slot 0 keeps the band's own alarm, whose second byte is the hour.
        assertEquals(band.getAlarm(0)[1], alarms[0].getHour());
        // By this point a device config reply, type 2, has arrived carrying the band's firmware
        // version.
        assertEquals(band.getFirmware(), ((DeviceConfigEntity) replies.get(2)).getHex_ver());
    }

    @Test
    public void sleepArrivesInThreePartsAsOneBlock() {
        send(HealthManager.getInstance().getSleepData(1));
        // Health reply 10 is the requested day's sleep, joined from the band's three parts into
        // one array equal to the band's data.
        assertArrayEquals(band.getSleep(1), (byte[]) replies.get(110));
    }
}
