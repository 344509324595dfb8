package cn.com.cylalix.bleswiping.ui.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import cn.com.cylalix.bleswiping.ui.listener.IDeviceListener;

import java.util.List;

//在Android 5.0及以上，低功耗搜索使用BluetoothLeScanner
@SuppressLint("NewApi")
@TargetApi(21)
public class LollipopBleSearch extends BaseBleSearch
{
	private static final String TAG = "LollipopBleSearch";
	private BluetoothAdapter m_adtBle = null;

	/**
	 * The same callback instance has to be passed to stopScan.
	 */
	private ScanCallback m_cbScan = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			Log.e(TAG, result.getRssi() + "---" + result.getDevice().getAddress());
			m_lsnDevice.addDevice(result.getDevice(), result.getRssi());
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult result : results) {
				m_lsnDevice.addDevice(result.getDevice(), result.getRssi());
			}
		}
	};

	public LollipopBleSearch(BluetoothAdapter adt, IDeviceListener lsn)
	{
		m_adtBle = adt;
		m_lsnDevice = lsn;
	}

	@Override
	public boolean startScan()
	{
		// The scanner is null while Bluetooth is off; the scan has not started then.
		BluetoothLeScanner scanner = m_adtBle.getBluetoothLeScanner();
		if (scanner == null) {
			return false;
		}
		scanner.startScan(m_cbScan);
		return true;
	}

	@Override
	public boolean stopScan()
	{
		BluetoothLeScanner scanner = m_adtBle.getBluetoothLeScanner();
		if (scanner == null) {
			return false;
		}
		scanner.stopScan(m_cbScan);
		return true;
	}

}
