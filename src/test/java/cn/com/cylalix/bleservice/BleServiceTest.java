/*
 * Robolectric tests of the bound BLE service, run after BandHost installs its band and binds the
 * service. One test drives connect and disconnect through the AIDL interface and records the
 * callback's state and discovery events. The other sends a pairing-request broadcast for the band
 * and checks that nothing answered it.
 */
package cn.com.cylalix.bleservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import band.BandHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    @Test
    public void connectReachesTwentyTwoAndDisconnectEighteen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BandHost.install(app);
        IBleService ble = IBleService.Stub.asInterface(BandHost.bindBleService(app));
        // Copy-on-write, so the callback can add events while the wait conditions read the list.
        final List<String> events = new CopyOnWriteArrayList<String>();
        ble.registerCallback(new IBleCallback.Stub() {
            public void setBleSwitch(int power) {
            }

            public void setBleState(int type) {
                events.add("state " + type);
            }

            public void onServicesDiscovered() {
                events.add("discovered");
            }

            public void onCharacteristicWrite(String uuid) {
            }

            public void onDescriptorWrite(String uuid) {
            }

            public void onCharacteristicChanged(String uuid) {
            }
        });
        // 18 is both the state before any connect and the state the disconnect must return to.
        assertEquals(18, ble.getBleState());

        // 200 is what connect returns when it takes the request; an immediate repeat returns 4.
        assertEquals(200, ble.connect(BandHost.ADDRESS));
        assertEquals(19, ble.getBleState());
        // a second connect while the first is under way is refused
        assertEquals(4, ble.connect(BandHost.ADDRESS));
        // idleUntil runs the main looper so the connection can advance; the wait ends once
        // onServicesDiscovered has fired, or fails after 5 s.
        assertTrue(BandHost.idleUntil(() -> events.contains("discovered"), 5000));
        assertEquals(22, ble.getBleState());
        // The first recorded event must be state 22, so no state callback may arrive for the
        // intermediate 19.
        assertEquals("state 22", events.get(0));

        ble.disconnect();
        // Disconnect completes asynchronously, so the test waits for the state-18 callback before
        // reading the state.
        assertTrue(BandHost.idleUntil(() -> events.contains("state 18"), 5000));
        assertEquals(18, ble.getBleState());
    }

    @Test
    public void aPairingRequestIsLeftToTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        BandHost.install(app);
        BandHost.bindBleService(app);
        BluetoothDevice device = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(BandHost.ADDRESS);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Delivers the broadcast to the receivers registered on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // A null pairing confirmation means nothing confirmed or declined the pairing, so the
        // request is left to the user.
        assertNull(shadowOf(device).getPairingConfirmation());
    }
}
