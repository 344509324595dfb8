package cn.com.cylalix.bleswiping.ui.listener;

import android.bluetooth.BluetoothDevice;

/**
 * Called by the BLE scanners for every device they see, with its signal strength.
 */
public interface IDeviceListener {
	void addDevice(BluetoothDevice device, int rssi);
}
