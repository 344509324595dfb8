/*
 * Starts NotifyService under Robolectric against the simulated band of BandHost, with the band's
 * name and address stored under BleProfile and a Replies listener added to the HealthManager
 * singleton. The test first waits for the BLE state to reach 22 and for the first device reply. It
 * then sends the device-info and sport requests that HealthManager builds through
 * ServiceManager.sendBleData. Their decoded replies are compared with the band's own firmware,
 * steps, distance, calories and battery.
 */
package cn.com.cylalix.bleswiping.ui.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import band.Band;
import band.BandHost;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.slmlib.HealthManager;
import cn.com.cylalix.slmlib.entities.DeviceConfigEntity;
import cn.com.cylalix.slmlib.entities.HealthInfoEntity;
import cn.com.cylalix.slmlib.listeners.IHealthListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    /** What the band's replies bring to a health listener, by type. */
    private static class Replies implements IHealthListener {
        /**
         * Concurrent maps let the listener write replies while the test thread polls containsKey.
         */
        final Map<Integer, Object> device = new ConcurrentHashMap<Integer, Object>();
        final Map<Integer, Object> health = new ConcurrentHashMap<Integer, Object>();

        public void onFindMobile() {
        }

        public void onHealthContinueData(byte[] data) {
        }

        public void onDeviceRespData(int type, Object obj) {
            // ConcurrentHashMap rejects null values, so a reply with no payload is kept as an
            // empty string and still marks its type as arrived.
            device.put(type, obj == null ? "" : obj);
        }

        public void onHealthRespData(int type, Object obj) {
            health.put(type, obj);
        }
    }

    private final Replies replies = new Replies();
    private ServiceController<NotifyService> service;

    @After
    public void tearDown() {
        // the managers are static: leave none of this test's objects in them
        HealthManager.getInstance().removeListener(replies);
        if (service != null) {
            service.destroy();
        }
        ServiceManager.m_srvBle = null;
    }

    @Test
    public void connectsToTheStoredBandAndGetsItsDeviceInfoAndSport() {
        Application app = RuntimeEnvironment.getApplication();
        BandHost host = BandHost.install(app);
        Band band = host.band();
        // The band is given activity through walk(1234) before the service starts, so the sport
        // figures compared below are ones the test set.
        band.walk(1234);
        BandHost.bindBleService(app);
        BleProfile profile = new BleProfile();
        profile.setName(BandHost.NAME);
        profile.setAddr(BandHost.ADDRESS);
        // The profile is saved before the service starts, so it is already stored when the service
        // looks for a band to connect to.
        new SharePreferencesUtil(app).setSharePreferences(profile, "BleProfile");
        HealthManager.getInstance().addListener(replies);

        // create then startCommand with flags 0 and start id 1 runs the service's lifecycle as a
        // start request would.
        service = Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);

        // No request is sent until ServiceManager's BLE state reaches 22.
        assertTrue(BandHost.idleUntil(() -> ServiceManager.getBleState() == 22, 5000));
        // NotifyService syncs the band's clock once the notifications are on
        assertTrue(BandHost.idleUntil(() -> replies.device.containsKey(1), 5000));

        // The request bytes are built by HealthManager and sent as they are; the decoded reply
        // comes to the listener as device type 2.
        ServiceManager.sendBleData(HealthManager.getInstance().getDeviceInfo());
        assertTrue(BandHost.idleUntil(() -> replies.device.containsKey(2), 5000));
        DeviceConfigEntity config = (DeviceConfigEntity) replies.device.get(2);
        assertEquals(band.getFirmware(), config.getVersion());

        ServiceManager.sendBleData(HealthManager.getInstance().getSportData(0));
        assertTrue(BandHost.idleUntil(() -> replies.health.containsKey(7), 5000));
        HealthInfoEntity sport = (HealthInfoEntity) replies.health.get(7);
        // Each figure of the reply for index 0 must equal the band's own value for the same index,
        // and the battery arrives separately as device type 3.
        assertEquals(band.getSteps(0), sport.getStep());
        assertEquals(band.getDistance(0), sport.getDistance());
        assertEquals(band.getCalories(0), sport.getCal());
        assertEquals(band.getBattery(), replies.device.get(3));
    }
}
