/*
 * Tests the band search, bind and unbind screens against a simulated band and server. found()
 * builds the intent the search hands to BleBandActivity: the band's profile under "objBle", plus
 * "SearcgFlag" for the bind tests. Unbind tests, which already have a band bound, leave the flag
 * out. Results are checked on the stored profile, ServiceManager's BLE state (22 while bound and
 * connected, 18 after unbinding) and the server's band list from serverBands().
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.widget.TextView;

import band.BandHost;
import cn.com.cylalix.bleswiping.BandTestBase;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.manager.DeviceManager;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** C1 search for the band, C2 bind it, C3 unbind it. */
public class BleBandActivityTest extends BandTestBase {

    private static Intent found(String flag) {
        BleProfile band = new BleProfile();
        band.setName(BandHost.NAME);
        band.setAddr(BandHost.ADDRESS);
        Intent intent = new Intent(app(), BleBandActivity.class).putExtra("objBle", band);
        // With a null flag the extra is left out altogether rather than stored as null.
        return flag == null ? intent : intent.putExtra("SearcgFlag", flag);
    }

    @Test
    public void searchFromDeviceManagementFindsTheBand() {
        startNotifyService();
        idle(200);
        DeviceManageActivity manage = show(DeviceManageActivity.class);
        click(manage, "vg_conn_state");
        Intent search = nextStarted(1000);
        assertEquals(BleSearchActivity.class.getName(), search.getComponent().getClassName());

        show(BleSearchActivity.class, search);
        // The search screen starts BleBandActivity itself once the simulated band is found.
        Intent result = nextStarted(3000);
        assertEquals(BleBandActivity.class.getName(), result.getComponent().getClassName());
        BleBandActivity band = show(BleBandActivity.class, result);
        assertEquals("成功搜索到", text(band, "tv_info"));
        assertEquals("序列号：" + BandHost.ADDRESS, text(band, "tv_Mac"));
        assertEquals("绑定手环", text(band, "button1"));
    }

    @Test
    public void aBandReportedAgainBeforeTheSearchEndsOpensOneBandScreen() {
        startNotifyService();
        idle(200);
        ActivityController<BleSearchActivity> search = Robolectric.buildActivity(BleSearchActivity.class).create();
        search.get().searchOneDevice(); // the scanner reports the band twice more at once
        search.get().searchOneDevice();
        assertTrue(idleUntil(search.get()::isFinishing, 3000));
        search.destroy(); // as the platform does once the screen has finished
        // Exactly one band screen may be started despite the repeated reports, so the second
        // nextStarted must return null within 500 ms.
        assertEquals(BleBandActivity.class.getName(), nextStarted(500).getComponent().getClassName());
        assertNull(nextStarted(500));
    }

    @Test
    public void closingTheBandScreenEndsItsWorkerThread() throws InterruptedException {
        ActivityController<BleBandActivity> screen = Robolectric.buildActivity(BleBandActivity.class, found("true")).setup();
        // The worker thread is taken by reflection before the screen goes down, so its end can be
        // checked after destroy.
        HandlerThread worker = ReflectionHelpers.getField(screen.get(), "mHandlerThread");
        screen.pause().stop().destroy();
        // join waits at most two seconds; isAlive then tells whether destroying the screen stopped
        // the thread.
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void searchWithBluetoothOffEndsWithNoBand() {
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        // The BLE service is bound only after the adapter is switched off.
        BandHost.bindBleService(app());
        startNotifyService();
        idle(200);

        show(BleSearchActivity.class);
        assertTrue(toastShown("请检查手机蓝牙是否打开", 1000));
        // Up to seven seconds are allowed for the search to end without a band, against three when
        // the band is found.
        Intent result = nextStarted(7000);
        BleBandActivity band = show(BleBandActivity.class, result);
        assertEquals("哎呦，未搜索到炫佩手环", text(band, "tv_info"));
        assertEquals("重新搜索", text(band, "button1"));
    }

    @Test
    public void bindConnectsStoresTheBandAndTellsTheServer() {
        login("13800138000", "123456");
        startNotifyService();
        idle(200);

        BleBandActivity band = show(BleBandActivity.class, found("true"));
        click(band, "button1");
        assertTrue(idleUntil(() -> "已绑定成功！".equals(text(band, "tv_info")), 15000));
        assertEquals("解除绑定", text(band, "button1"));
        assertEquals(BandHost.ADDRESS, storedProfile().getAddr());
        assertEquals(22, ServiceManager.getBleState());

        String bands = null;
        // The server's list is polled up to six times at 500 ms intervals until the band's address
        // appears in it.
        for (int i = 0; i < 6 && (bands == null || !bands.contains(BandHost.ADDRESS)); i++) {
            idle(500);
            bands = serverBands();
        }
        assertTrue(bands, bands.contains(BandHost.ADDRESS));
    }

    /** The logged-in user's bands as the server lists them (1312). */
    private static String serverBands() {
        UserEntity user = (UserEntity) new SharePreferencesUtil(app()).getSharePreferences(UserEntity.class);
        AtomicReference<String> reply = new AtomicReference<String>();
        // The callback stores the reply entity as text. The method returns null if no reply
        // arrives within three seconds, which the poll above treats as not yet listed.
        new DeviceManager(app()).QueryDevice((code, entity) -> reply.set(String.valueOf(entity)),
                user.getUserName(), user.getToken(), "1");
        idleUntil(() -> reply.get() != null, 3000);
        return reply.get();
    }

    @Test
    public void bindingASecondBandIsRefused() {
        // bound() has already stored a band, so this bind is refused with an error toast and the
        // bind button keeps its label.
        bound();
        startNotifyService();
        idle(200);

        BleBandActivity band = show(BleBandActivity.class, found("true"));
        click(band, "button1");
        assertTrue(toastShown("绑定异常", 3000));
        assertEquals("绑定手环", text(band, "button1"));
    }

    @Test
    public void unbindDisconnectsAndForgetsTheBand() {
        connected();
        // A stored firmware version lets the test show that unbinding clears it to an empty
        // string.
        SharedPreferencesTools.setPreferenceValue(app(), "FirmwareVer", "NTLBAND_1.0.4");

        BleBandActivity band = show(BleBandActivity.class, found(null));
        assertEquals("解除绑定", text(band, "button1"));
        click(band, "button1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(id("tv_dialog_msg"))).getText().toString().startsWith("亲，你正在解绑当前设备？"));
        dialog.findViewById(id("tv_nfc_confirm")).performClick();

        assertTrue(idleUntil(band::isFinishing, 5000));
        assertNull(storedProfile().getAddr());
        assertEquals("", SharedPreferencesTools.getPreferenceValue(app(), "FirmwareVer"));
        // Four seconds are idled before the state is read, giving the disconnect time to reach 18.
        idle(4000);
        assertEquals(18, ServiceManager.getBleState());
    }

    @Test
    public void cancellingTheUnbindDialogKeepsTheBand() {
        connected();

        BleBandActivity band = show(BleBandActivity.class, found(null));
        click(band, "button1");
        // Cancelling must leave everything as it was: the screen stays open, the profile is kept
        // and the state is still 22 after a second of idling.
        ShadowDialog.getLatestDialog().findViewById(id("tv_nfc_cancel")).performClick();
        idle(1000);
        assertFalse(band.isFinishing());
        assertEquals(BandHost.ADDRESS, storedProfile().getAddr());
        assertEquals(22, ServiceManager.getBleState());
    }
}
