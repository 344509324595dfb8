/*
 * Finds Bluetooth devices by classic discovery. startScan registers an inner receiver for
 * discovery-started, discovery-finished and device-found broadcasts, then starts discovery on the
 * adapter. Each found device is passed with its RSSI to the listener given at construction.
 * stopScan cancels discovery and unregisters the receiver only while isStart is true, so a second
 * stop, or a stop without a start, skips unregistering.
 */
package cn.com.cylalix.bleswiping.ui.search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cn.com.cylalix.bleswiping.ui.listener.IDeviceListener;

import com.androidcat.utilities.log.Logger;

public class TraditionBleSearch extends BaseBleSearch 
{
	private static final String TAG = "TraditionBleSearch";
	private Context m_pContent = null;
	private BluetoothAdapter m_adtBle = null;
	private BleReceiver m_brBle = new BleReceiver();
	/**
	 * Records whether the receiver is registered. stopScan uses it to decide whether to unregister
	 * it.
	 */
	private boolean isStart = false;
	/**
	 * Briefly holds cancelDiscovery's result, then is set to true in stopScan.
	 */
	private boolean isStop;

	public TraditionBleSearch(Context ctx,BluetoothAdapter adt,IDeviceListener lsn)
	{
		m_pContent = ctx;
		m_adtBle = adt;
		m_lsnDevice = lsn;
	}
	
	@Override
	public boolean startScan()
	{
		IntentFilter filter = new IntentFilter();
		
		//Action for broadcast when bluetooth device start discovery.
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		//Action for broadcast when bluetooth device is ended discovery
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		//Action for broadcast when a bluetooth device is found
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		
		m_pContent.registerReceiver(m_brBle, filter);
		Logger.w("BleReceiver m_brBle---m_pContent.registerReceiver(m_brBle, filter)");
		// Set before discovery starts, so stopScan still unregisters the receiver even when
		// startDiscovery returns false.
		this.isStart = true;
		// startDiscovery returns false when discovery could not begin; that result goes to the
		// caller.
		return m_adtBle.startDiscovery();
	}

	@Override
	public boolean stopScan()
	{
	 this.isStop=	m_adtBle.cancelDiscovery();
	 if(isStart)
		{
			 m_pContent.unregisterReceiver(m_brBle);
			 Logger.w("BleReceiver m_brBle---m_pContent.unregisterReceiver(m_brBle)");
		}
		isStart = false;
		this.isStop = true;
		// Always true, because the line above overwrites cancelDiscovery's result.
		return isStop;
	}
	
	private class BleReceiver extends BroadcastReceiver
	{
		private static final String TAG = "BleReceiver";

		@Override
        public void onReceive(Context context, Intent intent) 
		{
        	String sAction = intent.getAction();

        	// Only ACTION_FOUND is handled; the started and finished broadcasts are received but
        	// ignored.
        	if(BluetoothDevice.ACTION_FOUND.equals(sAction))
        	{//搜索到设备
        		 BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);    	
        		 // Bundle.getShort yields 0 when the RSSI extra is missing; the short widens to
        		 // int for the listener.
        		 short nRssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
        		 Log.e(TAG, device.getAddress()+"---"+device.getName()+"---"+nRssi);
        		 m_lsnDevice.addDevice(device, nRssi);
        	}
        	        	
        }
    	
    }
	
}
