/*
 * Scans for a band and hands the result to BleBandActivity through hdScanBle messages. If
 * Bluetooth is off, SCAN_BLE_OFF opens the band screen with no device after 5 s; otherwise a scan
 * starts and SCAN_TIME_OUT is queued for 10 s. The first report through searchOneDevice queues
 * SCAN_STOP 1 s later, which passes the found device on. If SCAN_TIME_OUT fires first, the scan is
 * restarted and SCAN_TIME_OUT_NORMAL passes on whatever getDevice returns 10 s later; each handoff
 * finishes this activity.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.listener.IUpdateBleFragmentListener;
import cn.com.cylalix.bleswiping.ui.manager.BleScanManager;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

/**
 * SEARCH AC
 * 
 * 
 */
public class BleSearchActivity extends Activity implements BleScanManager.SearchChangeListener {
	private static final String TAG = "BleSearchActivity";
	private static final int SCAN_TIME_OUT = 0x0a;// 10
	private static final int SCAN_STOP = 0x0b;// 11
	private static final int SCAN_BLE_OFF = 0x0c;// 12
	private static final int SCAN_TIME_OUT_NORMAL = 0x0d;// 13
	/**
	 * Base delay in milliseconds: SCAN_TIME_OUT and SCAN_TIME_OUT_NORMAL wait the full 10000,
	 * SCAN_BLE_OFF waits 10000 / 2 = 5000 and SCAN_STOP waits 10000 / 10 = 1000.
	 */
	private static final int TIME_OUT = 10 * 1000;// time out
	private BleScanManager m_mgScanBle = null;
	private BleProfile m_objBle = null;

	private IUpdateBleFragmentListener listener;
	private Button btn_search_nearby, btn_search_watch;
	private Dialog bleDailog;

	private View mBack;
	private ImageView bg_OperatingIV = null;
	private Animation operatingAnim = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_search);
		bg_OperatingIV = (ImageView) findViewById(R.id.bg_OperatingIV);
		mBack = findViewById(R.id.tv_back);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotating);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (null != operatingAnim) {
			bg_OperatingIV.startAnimation(operatingAnim);
		}
		searchDevice();
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	// 搜索设备
	public void searchDevice() {
		// 检查蓝牙是否打开
		int nSwitch = ServiceManager.getBleSwitch();
		// Only STATE_OFF is treated as Bluetooth off; any other value returned by getBleSwitch
		// goes on to scan.
		if (BluetoothAdapter.STATE_OFF == nSwitch) {// bluetooth off
			Toast.makeText(getApplicationContext(), "请检查手机蓝牙是否打开", Toast.LENGTH_SHORT).show();
			hdScanBle.sendEmptyMessageDelayed(SCAN_BLE_OFF, TIME_OUT / 2);
		} else {
			// 检查蓝牙是否搜到
			if (null == m_mgScanBle) {
				m_mgScanBle = new BleScanManager(getApplicationContext(), this);
			}
			if (null != m_mgScanBle) {
				LogUtil.e(TAG, "startBleScan");
				m_mgScanBle.startBleScan();
			}
			hdScanBle.sendEmptyMessageDelayed(SCAN_TIME_OUT, TIME_OUT);
		}
	}

	/**
	 * handler message
	 */
	private Handler hdScanBle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message builds a fresh intent to BleBandActivity; a null "objBle" there selects
			// its nothing-found layout.
			Intent intent = new Intent(BleSearchActivity.this, BleBandActivity.class);
			Bundle bundle = new Bundle();
			switch (msg.what) {
			case SCAN_TIME_OUT: {
				if (null != m_mgScanBle) {
					m_mgScanBle.stopBleScan();
					// The timed-out scan is stopped and started again, and SCAN_TIME_OUT_NORMAL
					// ends the second attempt, so the search lasts at most about 20 s.
					m_mgScanBle.repeatScan();
					m_mgScanBle.startBleScan();// restart scan
					hdScanBle.sendEmptyMessageDelayed(SCAN_TIME_OUT_NORMAL, TIME_OUT);
				}
			}
				break;
			case SCAN_STOP: {
				if (null != m_mgScanBle) {
					m_mgScanBle.stopBleScan();
					m_objBle = m_mgScanBle.getDevice();
					if (null == m_objBle) {
						LogUtil.e(TAG, "SCAN_STOP ");
					} else {
						LogUtil.e(TAG, "SCAN_STOP " + m_objBle.getAddr());
					}
					bundle.putSerializable("objBle", m_objBle);
					// BleBandActivity only tests whether "SearcgFlag" exists, so "true" here and
					// "false" in SCAN_TIME_OUT_NORMAL lead to the same found layout when a device
					// is present.
					bundle.putString("SearcgFlag", "true");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
				break;
			case SCAN_BLE_OFF:
				// No flag is added here, but because "objBle" is null the band screen still shows
				// nothing found.
				m_objBle = null;
				bundle.putSerializable("objBle", m_objBle);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			case SCAN_TIME_OUT_NORMAL:
				if (null != m_mgScanBle) {
					m_mgScanBle.stopBleScan();
					m_objBle = m_mgScanBle.getDevice();
					if (null == m_objBle) {
						LogUtil.e(TAG, "SCAN_TIME_OUT_NORMAL ");
					} else {
						LogUtil.e(TAG, "SCAN_TIME_OUT_NORMAL " + m_objBle.getAddr());
					}
					bundle.putSerializable("objBle", m_objBle);
					bundle.putString("SearcgFlag", "false");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scan and drops queued messages so a pending timeout or SCAN_STOP cannot open
		// another BleBandActivity after this one is gone.
		if (m_mgScanBle != null) {
			m_mgScanBle.stopBleScan();
		}
		hdScanBle.removeCallbacksAndMessages(null);
		hdScanBle = null;
	}

	@Override
	public void searchOneDevice() {
		// Only the first report queues SCAN_STOP; later reports find it queued and add none.
		if (!hdScanBle.hasMessages(SCAN_STOP)) {
			hdScanBle.sendEmptyMessageDelayed(SCAN_STOP, TIME_OUT / 10);
		}
	}

	@Override
	public void searchListDevice(BluetoothDevice devices, int RSSI) {
	}
	
	/**
	 * If the rotation had started, it is cleared and restarted on the image after a configuration
	 * change reaches the activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(null != operatingAnim && null != bg_OperatingIV) {
			if(operatingAnim.hasStarted()) {
				bg_OperatingIV.clearAnimation();
				bg_OperatingIV.startAnimation(operatingAnim);
			}
		}
	}
}
