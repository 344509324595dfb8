package cn.com.cylalix.bleswiping.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import band.BandHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleScanManagerTest {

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

        assertTrue(scan.startBleScan());
        assertEquals(1, found);
        assertEquals(BandHost.ADDRESS, scan.getDevice().getAddr());
        assertTrue(scan.stopBleScan());
    }
}
