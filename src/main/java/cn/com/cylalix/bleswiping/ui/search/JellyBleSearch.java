/*
 * Scans for Bluetooth low-energy devices through BluetoothAdapter.startLeScan, using itself as the
 * callback. It passes each reported device and its RSSI to the listener given at construction.
 */
package cn.com.cylalix.bleswiping.ui.search;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import cn.com.cylalix.bleswiping.ui.listener.IDeviceListener;

//在蓝牙4.0中，启动低功耗搜索是这个方法
@SuppressLint("NewApi")
public class JellyBleSearch extends BaseBleSearch implements BluetoothAdapter.LeScanCallback
{
	private static final String TAG = "JellyBleSearch";
	private Context m_pContent = null;
	private BluetoothAdapter m_adtBle = null;

	public JellyBleSearch(Context ctx,BluetoothAdapter adt,IDeviceListener lsn)
	{
		m_pContent = ctx;
		m_adtBle = adt;
		m_lsnDevice = lsn;
	}
	
	@Override
	public boolean startScan()
	{
		// Returns the adapter's result, which is false when the scan could not start; stopLeScan
		// must receive this same callback instance to stop it.
		return m_adtBle.startLeScan(this);
	}

	@Override
	public boolean stopScan() 
	{
		// Always reports true; stopLeScan returns nothing to check.
		m_adtBle.stopLeScan(this);
		
		return true;
	}
	
	@Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) 
	{
		Log.e(TAG, rssi+"---"+device.getAddress()+"--"+device.getName());
        
        // onLeScan can fire many times for the same device, so the listener may receive the same
        // device more than once.
        m_lsnDevice.addDevice(device, rssi);
        
    }
	
}
