/*
 * Runs a BLE scan and keeps the devices that match. The constructor picks a search implementation
 * by SDK level and registers itself as its device listener. startBleScan ensures Bluetooth is on
 * and resets the list before starting. Each found device comes back through addDevice, which
 * filters by signal and name and notifies the SearchChangeListener; getDevice then picks the
 * strongest entry. startBleScan must run before addDevice, because it creates the list.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import cn.com.cylalix.bleswiping.ui.consts.DeviceType;
import cn.com.cylalix.bleswiping.ui.listener.IDeviceListener;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.search.BaseBleSearch;
import cn.com.cylalix.bleswiping.ui.search.JellyBleSearch;
import cn.com.cylalix.bleswiping.ui.search.LollipopBleSearch;
import cn.com.cylalix.bleswiping.ui.search.TraditionBleSearch;
import cn.com.cylalix.slmlib.BleManager;

import java.util.ArrayList;
import java.util.List;

public class BleScanManager implements IDeviceListener {
	/**
	 * Limit on the absolute RSSI: -70 passes and -71 is dropped.
	 */
	private static final int MAX_RSSI = 70;
	private BluetoothManager m_mgBle = null;
	private BluetoothAdapter m_adtBle = null;
	private BaseBleSearch m_scBle = null;
	private List<BleProfile> m_arrBle = null;
	private SearchChangeListener listener;

	private Context m_pContent = null;

	public BleScanManager(Context context, SearchChangeListener listener) {
		m_pContent = context;
		m_mgBle = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		this.listener = listener;
		m_adtBle = m_mgBle.getAdapter();

		if (Build.VERSION.SDK_INT >= 21) {
			m_scBle = new LollipopBleSearch(m_adtBle, this);
		} else if (Build.VERSION.SDK_INT >= 18) {
			m_scBle = new JellyBleSearch(context, m_adtBle, this);
		}
	}

	/**
	 * Returns whether the adapter was already on. If it was off, it requests enabling yet still
	 * returns false, so startBleScan fails that time and a later call can proceed.
	 */
	private boolean enableBle() {
		boolean bEnable = false;
		if (m_adtBle != null) {
			bEnable = m_adtBle.isEnabled();
		}
		if (m_adtBle != null && !m_adtBle.isEnabled()) {
			m_adtBle.enable();
		}
		return bEnable;
	}

	public boolean startBleScan() {
		if (!enableBle()) {
			return false;
		}

		// The list is reused between scans; clearing it drops devices from the previous run.
		if (m_arrBle == null) {
			m_arrBle = new ArrayList<BleProfile>();
		} else {
			m_arrBle.clear();
		}
		
		return m_scBle.startScan();
	}

	public boolean stopBleScan() {
		return m_scBle.stopScan();
	}
	
	/**
	 * Only replaces the search object for the same SDK ranges; scanning still goes through
	 * startBleScan.
	 */
	public void repeatScan(){
		if (Build.VERSION.SDK_INT >= 21) {
			m_scBle = new JellyBleSearch(m_pContent, m_adtBle, this);
		} else if (Build.VERSION.SDK_INT >= 18) {
			m_scBle = new TraditionBleSearch(m_pContent, m_adtBle, this);
		}
	}

	// 返回信号最强的设备
	public BleProfile getDevice() {
		if (m_arrBle == null || m_arrBle.size() < 1) {
			return null;
		}
		// A smaller absolute RSSI means a stronger signal: for -60, -45 and -80 the loop keeps
		// -45. Ties keep the earlier entry.
		BleProfile profile = m_arrBle.get(0);
		int nRssi = Math.abs(m_arrBle.get(0).getRssi());
		for (int i = 1; i < m_arrBle.size(); i++) {
			int nCurrRssi = Math.abs(m_arrBle.get(i).getRssi());
			if (nRssi > nCurrRssi) {
				nRssi = nCurrRssi;
				profile = m_arrBle.get(i);
			}
		}
		return profile;
	}

	@Override
	public synchronized void addDevice(BluetoothDevice device, int rssi) {
		int nRssi = Math.abs(rssi);
		if (device != null && nRssi <= MAX_RSSI) {
			String sDeviceName = device.getName();
			// Only devices whose name contains the fixed marker are kept; nameless devices are
			// skipped.
			if (sDeviceName != null && (sDeviceName.contains("NTL"))) {
					BleProfile objProfile = new BleProfile();
					objProfile.setName(device.getName());
					objProfile.setAddr(device.getAddress());
					objProfile.setRssi(rssi);

					BleManager.getInstance().setBleType(DeviceType.BLETYPE_AUTO);

					// 将发现的设备添加到列表中
					m_arrBle.add(objProfile);
					listener.searchOneDevice();
			}
		}
		// Every callback is forwarded here, including devices rejected by the filters above.
		listener.searchListDevice(device, rssi);

	}
	
	public interface SearchChangeListener{
		void searchOneDevice();
		void searchListDevice(BluetoothDevice device, int rssi);
	}

}
