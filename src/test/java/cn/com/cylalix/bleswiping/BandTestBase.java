package cn.com.cylalix.bleswiping;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import band.BandHost;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.services.NotifyService;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Base of the band job tests: Bluetooth on with the band stand-in in reach, BleService bindable,
 * and NotifyService (which the screens start) run as the platform would run it.
 */
public abstract class BandTestBase extends AppTestBase {

    protected BandHost host;
    private ServiceController<NotifyService> notify;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void bandInReach() {
        host = BandHost.install(app());
        BandHost.bindBleService(app());
    }

    /** The managers are static: no screen or service of this test may stay registered in them. */
    @After
    public void leaveNoListener() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (notify != null) {
            notify.destroy();
        }
        ServiceManager.m_srvBle = null;
    }

    /** The band as bound earlier: its profile stored as BleBandActivity stores it. */
    protected static void bound() {
        BleProfile profile = new BleProfile();
        profile.setName(BandHost.NAME);
        profile.setAddr(BandHost.ADDRESS);
        new SharePreferencesUtil(app()).setSharePreferences(profile, "BleProfile");
    }

    protected static BleProfile storedProfile() {
        return (BleProfile) new SharePreferencesUtil(app()).getSharePreferences(BleProfile.class);
    }

    /** NotifyService as started by the screens (DeviceObserverActivity.onCreate). */
    protected void startNotifyService() {
        notify = Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
    }

    /** A bound band, connected by NotifyService, with its notifications on and the talk that follows over. */
    protected void connected() {
        bound();
        startNotifyService();
        assertTrue(idleUntil(host::notificationsOn, 5000));
        // A second later NotifyService syncs the band's clock and the band hands over its past days. BleService
        // keeps one reply buffer for all the band's channels, so a test's own exchange (a card read) waits until
        // that is over: 1.5 s of the looper's clock (30 steps of idleUntil) and the handover, slower under load.
        assertTrue(idleUntil(() -> host.quietFor(1500), 10000));
    }

    /** Opens a screen that this test destroys at its end. */
    protected <T extends Activity> T show(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T show(Class<T> screen) {
        return show(screen, new Intent(app(), screen));
    }

    protected static String text(Activity screen, String idName) {
        return ((TextView) screen.findViewById(id(idName))).getText().toString();
    }
}
