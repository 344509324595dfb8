/*
 * Checks BleScanManager and TraditionBleSearch under Robolectric. After BandHost.install sets up
 * the simulated band, a scan started through BleScanManager must report exactly one device and
 * keep it as the found device. A classic discovery whose start fails must leave no ACTION_FOUND
 * receiver registered after stopScan.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import band.BandHost;
import cn.com.cylalix.bleswiping.ui.search.TraditionBleSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class BleScanManagerTest {

    /**
     * Counts the reports of both tests' listeners; JUnit makes a new instance for each test
     * method, so it starts at zero each time.
     */
    private int found;

    @Test
    public void scanFindsTheBandByItsNameAndSignal() {
        Application app = RuntimeEnvironment.getApplication();
        BandHost.install(app);
        BleScanManager scan = new BleScanManager(app, new BleScanManager.SearchChangeListener() {
            public void searchOneDevice() {
                found++;
            }

            public void searchListDevice(BluetoothDevice device, int rssi) {
            }
        });

        // The count is read straight after startBleScan with no idling, so the band must be
        // reported within that call.
        assertTrue(scan.startBleScan());
        assertEquals(1, found);
        assertEquals(BandHost.ADDRESS, scan.getDevice().getAddr());
        assertTrue(scan.stopBleScan());
    }

    /** An adapter that is busy: its discovery does not start. */
    @Implements(BluetoothAdapter.class)
    public static class BusyAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean startDiscovery() {
            return false;
        }
    }

    @Test
    @Config(shadows = BusyAdapter.class)
    public void aDiscoveryThatDoesNotStartLeavesNoReceiverAfterStop() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        TraditionBleSearch search = new TraditionBleSearch(app, adapter, (device, rssi) -> found++);
        // The failed discovery start comes back as false, and stopScan must still be callable
        // after it.
        assertFalse(search.startScan());
        search.stopScan();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
    }
}
