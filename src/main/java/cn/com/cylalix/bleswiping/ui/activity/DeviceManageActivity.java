/*
 * Drives the wristband settings screen. It shows the Bluetooth connection state, reads the battery
 * level, firmware version, notification switches and step target from the band, and writes toggle
 * changes back to it. Device requests and toggle writes run on a single-thread executor, so they
 * reach ServiceManager.sendBleData one at a time in submit order. Replies arrive through the
 * IHealthListener callbacks and are posted to hdUI, which updates the views on the main thread.
 * Connection broadcasts pass through brConn to hdDevice, which enables or greys the controls.
 * Settings are kept in a stored SettingEntity and in a separate "step" preference.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.cylalix.bleswiping.ui.entity.SettingEntity;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.manager.ApduHelper;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.manager.UserManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.jl.mohurd.bleswiping.R;
import cn.com.cylalix.slmlib.HealthManager;
import cn.com.cylalix.slmlib.entities.DeviceInfoEntity;
import cn.com.cylalix.slmlib.entities.NotifySwtichEntity;
import cn.com.cylalix.slmlib.listeners.IHealthListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.OptionsPopupWindow.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is registered as a HealthManager listener in intLayout and removed in onDestroy, so band
 * replies reach it for its whole lifetime, including while it is stopped.
 */
public class DeviceManageActivity extends BaseActivity implements
		IHealthListener {
	/**
	 * Message codes for hdUI (3, 7, 8, 9) and hdDevice (4). Each handler ignores codes it does not
	 * list.
	 */
	private static final int MSG_GET_CONFIG = 3;
	private static final int MSG_GATT_CHANGE = 4;

	private static final int MSG_GET_TARGET = 7;
	private static final int MSG_SET_NOTIFY_SWITCH = 8;
	private static final int MSG_FIRMWARE_INFO = 9;

	/**
	 * Single worker that serializes every BLE request and toggle write. It is created in
	 * intLayout, then shut down and nulled in onDestroy.
	 */
	private ExecutorService m_esThread = null;

	/**
	 * Request kinds for getDeviceInfo. Any other value leaves the request buffer null.
	 */
	private static final int GET_CONFIG = 0x10;
	private static final int GET_NOTIFY = 0x11;
	private static final int GET_SPORT_TARGET = 0x12;

	private ViewGroup m_vgBack = null;

	private ViewGroup m_vgConnState = null;
	private TextView m_tvConnState = null;

	private TextView m_tvBattery = null;

	private ToggleButton m_tbCallSwitch = null;
	private ToggleButton m_tbSMSSwitch = null;

	private ViewGroup m_vgAlarm = null;

	private ViewGroup m_vgSportTarget = null;
	private TextView m_tvSportTarget = null;

	private ToggleButton m_tbWristSwitch = null;
	private ToggleButton m_tbKeyMotorSwitch = null;
	private ToggleButton m_tbCallPhoneSwitch = null;
	private ToggleButton m_tbBalanceSwitch = null;

	private ViewGroup m_vgFirmwareVer = null;
	private TextView m_tvFirmwareVer = null;

	private TextView m_connection;
	private TextView m_hcCharge;
	private TextView m_tvCall;
	private TextView m_tvSMS;
	private TextView m_tvAlarm;
	private TextView m_tvTarget;
	private TextView m_tvWrist;
	private TextView m_tvKeyMotor;
	private TextView m_tvCallPhone;
	private TextView m_tvBalance;
	private TextView m_tvFirmware;

	/**
	 * Persisted toggle state, loaded in initSetting and saved again after every toggle change.
	 * When nothing is stored, initSetting asks the band instead.
	 */
	private SettingEntity m_objSetting = null;

	private String m_sFirmwareVer = null;
	/**
	 * The initial 15000 is replaced in initSetting by the stored "step" value, or by 0 when none
	 * is stored.
	 */
	private int m_nSportTarget = 15000;

	private SharePreferencesUtil m_spSetting = null;

	/**
	 * Switch set sent whole by setNotifySwitch. It is either built from the toggles in initSetting
	 * or replaced by the band's own report in hdUI.
	 */
	private NotifySwtichEntity m_objNotify = null;

	/**
	 * Bluetooth-off notice shown by connDetail. Both dialog buttons dismiss it through this
	 * reference.
	 */
	private Dialog m_dlgBle = null;

	@Override
	protected int getResID() {
		return R.layout.activity_device_manage;
	}

	@Override
	protected void intLayout() {
		// getDeviceInfo and both toggle listeners submit to this executor, so it has to exist
		// before them. The listener is added before any request is queued, so no reply is missed.
		m_esThread = Executors.newSingleThreadExecutor();
		HealthManager.getInstance().addListener(this);
		registerBroadcast();

		m_vgBack = (LinearLayout) findViewById(R.id.vg_back);

		m_vgConnState = (RelativeLayout) findViewById(R.id.vg_conn_state);
		m_tvConnState = (TextView) findViewById(R.id.tv_conn_state);

		m_tvBattery = (TextView) findViewById(R.id.tv_device_battery);

		m_tbCallSwitch = (ToggleButton) findViewById(R.id.tb_call_switch);
		m_tbSMSSwitch = (ToggleButton) findViewById(R.id.tb_SMS_switch);

		m_vgAlarm = (RelativeLayout) findViewById(R.id.vg_alarm);

		m_vgSportTarget = (RelativeLayout) findViewById(R.id.vg_sport_target);
		m_tvSportTarget = (TextView) findViewById(R.id.tv_sport_target);

		m_tbWristSwitch = (ToggleButton) findViewById(R.id.tb_wrist_switch);
		m_tbKeyMotorSwitch = (ToggleButton) findViewById(R.id.tb_keymotor_switch);
		m_tbCallPhoneSwitch = (ToggleButton) findViewById(R.id.tb_callphone_switch);
		m_tbBalanceSwitch = (ToggleButton) findViewById(R.id.tb_balance_switch);

		m_tvFirmwareVer = (TextView) findViewById(R.id.tv_firmware_ver);
		m_vgFirmwareVer = (RelativeLayout) findViewById(R.id.vg_firmware_ver);

		m_connection = (TextView) findViewById(R.id.connectionTv);// 已连接蓝牙
		m_hcCharge = (TextView) findViewById(R.id.hcChargeTv);// 汇充电池
		m_tvCall = (TextView) findViewById(R.id.tv_notice_call);// 来电提醒
		m_tvSMS = (TextView) findViewById(R.id.tv_message);// 短信提醒
		m_tvAlarm = (TextView) findViewById(R.id.tv_alarm);// 智能闹铃
		m_tvTarget = (TextView) findViewById(R.id.tv_target);// 运动目标
		m_tvWrist = (TextView) findViewById(R.id.tv_upview);// 抬腕显示
		m_tvKeyMotor = (TextView) findViewById(R.id.tv_press);// 按键震动反馈
		m_tvCallPhone = (TextView) findViewById(R.id.tv_callphone);// 手机查找
		m_tvBalance = (TextView) findViewById(R.id.tv_show_amount);// 显示余额
		m_tvFirmware = (TextView) findViewById(R.id.tv_upgrade);// 固件升级
	}

	@Override
	protected void setListener() {
		m_vgBack.setOnClickListener(onClickListener);
		m_vgConnState.setOnClickListener(onClickListener);
		m_vgAlarm.setOnClickListener(onClickListener);
		m_vgSportTarget.setOnClickListener(onClickListener);
		m_vgFirmwareVer.setOnClickListener(onClickListener);

		m_tbCallSwitch.setOnClickListener(onNotifyClickListener);
		m_tbSMSSwitch.setOnClickListener(onNotifyClickListener);
		m_tbWristSwitch.setOnClickListener(onNotifyClickListener);
		m_tbKeyMotorSwitch.setOnClickListener(onNotifyClickListener);

		m_tbCallPhoneSwitch.setOnClickListener(onSettingClickListener);
		m_tbBalanceSwitch.setOnClickListener(onSettingClickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Only state 22 counts as connected here. Any other state shows the not-connected text, a
		// "--%" battery and greyed, unclickable controls.
		if (ServiceManager.getBleState() == 22) {
			m_tvConnState.setText("已连接");
			enableUI();
		} else {
			m_tvConnState.setText("未连接");
			m_tvBattery.setText("--%");
			disableUI();
		}

		// Runs on every start whether connected or not, so requests are queued for the band even
		// while it is disconnected.
		initSetting();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes the listener, executor and receiver set up in intLayout, in that order.
		HealthManager.getInstance().removeListener(this);
		stopThread();
		unregisterBroadcast();
	}

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.whty.ble.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.whty.ble.ACTION_GATT_DISCONNECTED");
		registerReceiver(brConn, intentFilter);
	}

	private void unregisterBroadcast() {
		unregisterReceiver(brConn);
	}

	/**
	 * Always queues a device-config request first; its reply fills in the battery and firmware
	 * version. With stored settings, the six toggles are set from them and a new
	 * NotifySwtichEntity is filled from four of them. Without stored settings, the notify switches
	 * and sport target are requested from the band, and the replies fill the toggles and target
	 * text through hdUI.
	 */
	private void initSetting() {
		getDeviceInfo(GET_CONFIG);

		m_spSetting = new SharePreferencesUtil(this);
		m_objSetting = (SettingEntity) m_spSetting
				.getSharePreferences(SettingEntity.class);
		if (m_objSetting != null) {
			m_tbCallSwitch.setChecked(m_objSetting.getPhone_setting() == 1);
			m_tbSMSSwitch.setChecked(m_objSetting.getMsg_setting() == 1);
			m_tbWristSwitch.setChecked(m_objSetting.getUp_view() == 1);
			m_tbKeyMotorSwitch.setChecked(m_objSetting
					.getDown_vibrate_setting() == 1);
			m_tbCallPhoneSwitch.setChecked(m_objSetting.getCall_setting() == 1);
			m_tbBalanceSwitch.setChecked(m_objSetting.getAmount_open() == 1);

			m_objNotify = new NotifySwtichEntity();
			setNotify();
		} else {
			getDeviceInfo(GET_NOTIFY);
			getDeviceInfo(GET_SPORT_TARGET);
		}

		String sSportTarget = SharedPreferencesTools.getPreferenceValue(this,
				"step");
		if (sSportTarget != null && !sSportTarget.isEmpty()) {
			// The picker stores strings from "2000" to "50000", which parse directly, e.g. "10000"
			// gives 10000.
			m_nSportTarget = Integer.parseInt(sSportTarget);
		} else {
			m_nSportTarget = 0;
		}
	}

	/**
	 * Copies the four notification toggles into m_objNotify, so m_objNotify has to be created
	 * first.
	 */
	private void setNotify() {
		m_objNotify.setCallOn(m_tbCallSwitch.isChecked());
		m_objNotify.setSmsOn(m_tbSMSSwitch.isChecked());
		m_objNotify.setKeyMotor(m_tbKeyMotorSwitch.isChecked());
		m_objNotify.setWristOn(m_tbWristSwitch.isChecked());
	}

	/**
	 * shutdown lets already queued tasks finish but accepts no new ones. The null marks the
	 * executor as stopped.
	 */
	private void stopThread() {
		if (m_esThread != null) {
			m_esThread.shutdown();
			m_esThread = null;
		}
	}

	/**
	 * Dims the whole window: 0.5 while the step picker is open, and back to 1 when it is
	 * dismissed.
	 */
	private void setAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	private void showSportTargetOption() {
		final OptionsPopupWindow opwOption = new OptionsPopupWindow(this);

		final ArrayList<String> lstOptionItem = new ArrayList<String>();
		// Produces 49 options, 2000 to 50000 in steps of 1000. Index k maps to (k + 2) * 1000, so
		// index 8 is 10000.
		for (int i = 2; i <= 50; i++) {
			lstOptionItem.add("" + i * 1000);
		}

		opwOption.setPicker(lstOptionItem);
		opwOption.setLabels("步");
		// The picker always opens on the first entry, 2000, not on the stored target.
		opwOption.setSelectOptions(0);
		opwOption.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setAlpha(1f);

			}
		});
		opwOption.setOnoptionsSelectListener(new OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Only the first wheel index is used. The chosen string is shown and saved under
				// "step", but it is not sent to the band here.
				String target = lstOptionItem.get(options1);
				m_tvSportTarget.setText(target);

				SharedPreferencesTools.setPreferenceValue(
						DeviceManageActivity.this, "step", target);
			}
		});
		opwOption.showAtLocation(m_vgSportTarget, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds the request bytes for the given kind on the worker thread and sends them. The reply
	 * returns asynchronously through onDeviceRespData or onHealthRespData.
	 */
	private void getDeviceInfo(final int type) {
		m_esThread.submit(new Runnable() {
			@Override
			public void run() {
				byte[] buffReq = null;
				switch (type) {
				case GET_CONFIG:
					buffReq = HealthManager.getInstance().getDeviceInfo();
					break;
				case GET_NOTIFY:
					buffReq = HealthManager.getInstance().getNotifySwitch();
					break;
				case GET_SPORT_TARGET:
					buffReq = HealthManager.getInstance().getSportTarget();
					break;
				default:
					break;
				}
				// An unknown type reaches this send with buffReq still null.
				ServiceManager.sendBleData(buffReq);
			}
		});
	}

	/**
	 * Checks three cases in order: Bluetooth off shows the notice dialog; a stored BleProfile with
	 * an address opens BleBandActivity with that profile; otherwise BleSearchActivity opens to
	 * look for a band.
	 */
	private void connDetail() {
		BleProfile mBleProfile = (BleProfile) SharePreferencesUtil
				.getSharePreferences(BleProfile.class,
						getApplicationContext());
		if(BluetoothAdapter.STATE_OFF == ServiceManager.getBleSwitch()){
			m_dlgBle = DialogUtils.getNoticeDialog(this,
					"打开蓝牙来允许“卡娃易”连接到手环", "设置", "好", onOpenBleListener,
					onDismissListener);
			m_dlgBle.show();
		}  else if (mBleProfile != null && mBleProfile.getAddr() != null) {
			Intent intent = new Intent(this, BleBandActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("objBle", mBleProfile);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, BleSearchActivity.class));
		}
	}

	private void showBalance() {
		// The card channel is opened around the balance commands and closed afterwards. Nothing is
		// sent when opening fails.
		boolean isOpen = ApduHelper.getInstance().openCard();
		if (isOpen) {
			// Three fixed command strings are converted to bytes and passed to showBalance(true,
			// 2, ...). Its result is then sent with sendSeData.
			List<byte[]> lstShowBalance = new ArrayList<byte[]>();
			lstShowBalance.add(ConvertUtil
					.strToBytes("00a4040009A00000000386980701"));
			lstShowBalance.add(ConvertUtil.strToBytes("00a40000023f01"));
			lstShowBalance.add(ConvertUtil.strToBytes("805c000204"));

			byte[] buffBalance = ApduHelper.getInstance().showBalance(true, 2,
					lstShowBalance);
			ApduHelper.getInstance().sendSeData(buffBalance);
			ApduHelper.getInstance().closeCard();
		}
	}

	private void closeBalance() {
		boolean isOpen = ApduHelper.getInstance().openCard();
		if (isOpen) {
			// Turning the display off passes no command list.
			ApduHelper.getInstance().showBalance(false, 1, null);
			ApduHelper.getInstance().closeCard();
		}
	}
	
	// 接受蓝牙按键监听
	private OnClickListener onOpenBleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the general system Settings screen, not a Bluetooth-enable request, and then
			// closes the notice.
			if (m_dlgBle != null) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				m_dlgBle.dismiss();
			}
		}
	};

	// dialog取消或不接受蓝牙事件按键监听
	private OnClickListener onDismissListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (m_dlgBle != null) {
				m_dlgBle.dismiss();
			}
		}

	};

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the five row views and dispatches on the view id.
			switch (v.getId()) {
			case R.id.vg_back:
				finish();
				break;
			case R.id.vg_conn_state:
				connDetail();
				break;
			case R.id.vg_alarm:
				Intent intent = new Intent(DeviceManageActivity.this,
						AlarmSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.vg_sport_target:
				// The window is dimmed before the picker shows; the picker's dismiss listener
				// restores it.
				setAlpha(0.5f);
				showSportTargetOption();
				break;
			case R.id.vg_firmware_ver:
				// 先向服务器查询最新固件(1304)，回复在hdUI中打开升级页面
				new UserManager().getFirmwareUpgrade(new RequestListener() {
					@Override
					public void response(int code, String entity) {
						// Posting through hdUI moves the reply onto the main thread before any
						// view is touched. The code argument is ignored and only the body is
						// passed on.
						hdUI.obtainMessage(MSG_FIRMWARE_INFO, entity).sendToTarget();
					}
				});
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener onNotifyClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Runs on m_esThread, so the write and BLE send stay in order with the initial
			// requests. Each change updates m_objNotify, which is sent whole, and m_objSetting,
			// which is saved, with 1 for on and 0 for off.
			m_esThread.submit(new Runnable() {
				@Override
				public void run() {
					boolean isChecked = ((CompoundButton) v).isChecked();
					switch (v.getId()) {
					case R.id.tb_call_switch:
						m_objNotify.setCallOn(isChecked);
						m_objSetting.setPhone_setting(isChecked ? 1 : 0);
						break;
					case R.id.tb_SMS_switch:
						m_objNotify.setSmsOn(isChecked);
						m_objSetting.setMsg_setting(isChecked ? 1 : 0);
						break;
					case R.id.tb_wrist_switch:
						m_objNotify.setWristOn(isChecked);
						m_objSetting.setUp_view(isChecked ? 1 : 0);
						break;
					case R.id.tb_keymotor_switch:
						m_objNotify.setKeyMotor(isChecked);
						m_objSetting
								.setDown_vibrate_setting(isChecked ? 1 : 0);
						break;
					default:
						break;
					}

					// The whole entity is saved under the SettingEntity simple class name. Then
					// all four switches are sent together, not only the one that changed.
					m_spSetting.setSharePreferences(m_objSetting,
							SettingEntity.class.getSimpleName());

					ServiceManager.sendBleData(HealthManager.getInstance()
							.setNotifySwitch(m_objNotify));
				}
			});
		}
	};

	private OnClickListener onSettingClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// These two switches are only saved locally. The balance switch also talks to the
			// card, through showBalance or closeBalance, on the worker thread.
			m_esThread.submit(new Runnable() {
				@Override
				public void run() {
					boolean isChecked = ((CompoundButton) v).isChecked();
					switch (v.getId()) {
					case R.id.tb_callphone_switch:
						m_objSetting.setCall_setting(isChecked ? 1 : 0);
						break;
					case R.id.tb_balance_switch:
						m_objSetting.setAmount_open(isChecked ? 1 : 0);
						if (isChecked) {
							showBalance();
						} else {
							closeBalance();
						}
						break;
					default:
						break;
					}

					m_spSetting.setSharePreferences(m_objSetting,
							SettingEntity.class.getSimpleName());
				}
			});
		}
	};

	/**
	 * Created on the main thread, so handleMessage runs there. Each case casts msg.obj to the type
	 * its sender posted.
	 */
	private Handler hdUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_GET_CONFIG:
				DeviceInfoEntity objConfig = (DeviceInfoEntity) msg.obj;
				// The battery value is shown as a whole-number percent, e.g. 80 becomes "80%".
				m_tvBattery.setText(String.valueOf(objConfig.getBattery()) + "%");
				m_tvFirmwareVer.setText(objConfig.getVersion());
				break;
			case MSG_GET_TARGET:
				// msg.obj comes straight from onHealthRespData type 6 and is shown through
				// String.valueOf, exactly as received.
				m_tvSportTarget.setText(String.valueOf(msg.obj));
				break;
			case MSG_SET_NOTIFY_SWITCH:
				// The switches the device reports are kept and shown on the toggles.
				m_objNotify = (NotifySwtichEntity) msg.obj;
				m_tbCallSwitch.setChecked(m_objNotify.isCallOn());
				m_tbSMSSwitch.setChecked(m_objNotify.isSmsOn());
				m_tbWristSwitch.setChecked(m_objNotify.isWristOn());
				m_tbKeyMotorSwitch.setChecked(m_objNotify.isKeyMotor());
				break;
			case MSG_FIRMWARE_INFO:
				openFirmwareUpgrade((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 用1304的回复打开固件升级页面，finVersion为手环当前版本
	 */
	private void openFirmwareUpgrade(String entity) {
		// A null body is parsed as an empty string, which org.json rejects with a JSONException.
		// So a missing reply, like any non-JSON body, ends in the network-error toast.
		try {
			JSONObject json = new JSONObject(entity == null ? "" : entity);
			// Any returnCode other than a case-insensitive SUCCESS shows returnDes and stops. A
			// missing returnCode makes getString throw, which also ends in the catch.
			if (!"SUCCESS".equalsIgnoreCase(json.getString("returnCode"))) {
				showToast(json.optString("returnDes"));
				return;
			}
			Intent intent = new Intent(this, FirmwareUpgradeActivity.class);
			// The six version fields are copied under the same key names. optString with a null
			// default puts null in the intent for any absent key.
			for (String key : new String[] { "versionCode", "versionLog", "julianVersionPath",
					"seVersionCode", "seVersionLog", "seJulianVersionPath" }) {
				intent.putExtra(key, json.optString(key, null));
			}
			// finVersion is the version text currently on screen, which is whatever MSG_GET_CONFIG
			// last displayed.
			intent.putExtra("finVersion", m_tvFirmwareVer.getText().toString());
			startActivity(intent);
		} catch (JSONException e) {
			showToast("网络连接异常，请检查网络");
		}
	}

	@Override
	public void onFindMobile() {

	}

	@Override
	public void onHealthContinueData(byte[] data) {

	}

	@Override
	public void onDeviceRespData(int type, Object entity) {
		// Type 2 carries a DeviceInfoEntity and type 14 a NotifySwtichEntity, matching the casts
		// in hdUI. All other types are ignored.
		switch (type) {
		case 2:
			hdUI.obtainMessage(MSG_GET_CONFIG, entity).sendToTarget();
			break;
		case 14:
			hdUI.obtainMessage(MSG_SET_NOTIFY_SWITCH, entity).sendToTarget();
			break;
		default:
			break;
		}

	}

	@Override
	public void onHealthRespData(int type, Object entity) {
		switch (type) {
		case 6:
			hdUI.obtainMessage(MSG_GET_TARGET, entity).sendToTarget();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the text color and a left icon. setBounds is required because setCompoundDrawables does
	 * not size the drawable itself.
	 */
	private void setTextDraw(TextView tv, int color, int pic) {
		tv.setTextColor(getResources().getColor(color));
		Drawable drawable = this.getResources().getDrawable(pic);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv.setCompoundDrawables(drawable, null, null, null);
	}

	private void setTextDrawGrey(TextView tv, int color, int pic) {
		tv.setTextColor(getResources().getColor(color));
		// Decodes the icon and draws a desaturated copy of it, so the greyed state reuses the same
		// drawable resources as enableUI.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), pic);
		Bitmap bmpGrey = bitmap2Gray(bmp);
		Drawable drawable = new BitmapDrawable(getResources(), bmpGrey);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 图片灰度化
	 * 
	 * 
	 * @param bmSrc
	 *            图片
	 * @return 灰度图片
	 */
	public Bitmap bitmap2Gray(Bitmap bmSrc) {
		// 得到图片的长和宽
		int width = bmSrc.getWidth();
		int height = bmSrc.getHeight();
		// 创建目标灰度图像
		Bitmap bmpGray = null;
		bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// 创建画布
		Canvas c = new Canvas(bmpGray);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// A saturation of 0 turns each pixel into its luminance grey while keeping its alpha, so
		// transparent areas stay transparent.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmSrc, 0, 0, paint);
		return bmpGray;
	}

	/**
	 * Restores dark text and full-color icons and makes every settings control clickable again.
	 * disableUI is its counterpart.
	 */
	private void enableUI() {
		setTextDraw(m_connection, R.color.slm_dark_grey, R.drawable.connection);
		setTextDraw(m_hcCharge, R.color.slm_dark_grey, R.drawable.hc_charge);
		setTextDraw(m_tvCall, R.color.slm_dark_grey, R.drawable.enable_phone);
		m_tbCallSwitch.setClickable(true);
		setTextDraw(m_tvSMS, R.color.slm_dark_grey, R.drawable.enable_message);
		m_tbSMSSwitch.setClickable(true);
		setTextDraw(m_tvAlarm, R.color.slm_dark_grey, R.drawable.enable_alarm);
		m_vgAlarm.setClickable(true);
		setTextDraw(m_tvTarget, R.color.slm_dark_grey, R.drawable.enable_target);
		m_vgSportTarget.setClickable(true);
		setTextDraw(m_tvWrist, R.color.slm_dark_grey, R.drawable.enable_upview);
		m_tbWristSwitch.setClickable(true);
		setTextDraw(m_tvKeyMotor, R.color.slm_dark_grey, R.drawable.enable_shake);
		m_tbKeyMotorSwitch.setClickable(true);
		setTextDraw(m_tvCallPhone, R.color.slm_dark_grey,
				R.drawable.enable_findphone);
		m_tbCallPhoneSwitch.setClickable(true);
		setTextDraw(m_tvBalance, R.color.slm_dark_grey,
				R.drawable.enable_amountshow);
		m_tbBalanceSwitch.setClickable(true);
		setTextDraw(m_tvFirmware, R.color.slm_dark_grey,
				R.drawable.enable_upgrade);
		m_vgFirmwareVer.setClickable(true);
	}

	private void setTextStyle(int resouId, TextView tv) {
	}

	/**
	 * Greys text and icons and blocks clicks on the settings controls. The back and connection
	 * rows are left clickable so the user can still start the connection flow.
	 */
	private void disableUI() {
		setTextDrawGrey(m_connection, R.color.slm_light_grey,
				R.drawable.connection);
		setTextDrawGrey(m_hcCharge, R.color.slm_light_grey, R.drawable.hc_charge);
		setTextDrawGrey(m_tvCall, R.color.slm_light_grey, R.drawable.enable_phone);
		setTextDrawGrey(m_tvSMS, R.color.slm_light_grey, R.drawable.enable_message);
		setTextDrawGrey(m_tvAlarm, R.color.slm_light_grey, R.drawable.enable_alarm);
		setTextDrawGrey(m_tvTarget, R.color.slm_light_grey, R.drawable.enable_target);
		setTextDrawGrey(m_tvWrist, R.color.slm_light_grey, R.drawable.enable_upview);
		setTextDrawGrey(m_tvKeyMotor, R.color.slm_light_grey, R.drawable.enable_shake);
		setTextDrawGrey(m_tvCallPhone, R.color.slm_light_grey, R.drawable.enable_findphone);
		setTextDrawGrey(m_tvBalance, R.color.slm_light_grey, R.drawable.enable_amountshow);
		setTextDrawGrey(m_tvFirmware, R.color.slm_light_grey, R.drawable.enable_upgrade);
		m_tbCallSwitch.setClickable(false);
		m_tbSMSSwitch.setClickable(false);
		m_vgAlarm.setClickable(false);
		m_vgSportTarget.setClickable(false);
		m_tbWristSwitch.setClickable(false);
		m_tbKeyMotorSwitch.setClickable(false);
		m_tbCallPhoneSwitch.setClickable(false);
		m_tbBalanceSwitch.setClickable(false);
		m_vgFirmwareVer.setClickable(false);
	}

	/**
	 * Every exception is caught, so a broadcast with no action is only logged and does not stop
	 * the activity.
	 */
	private BroadcastReceiver brConn = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String sAction = intent.getAction();
				LogUtil.e("BleService", "action:" + sAction);
				if (sAction.equals("com.whty.ble.ACTION_GATT_CONNECTED")) {
					hdDevice.obtainMessage(MSG_GATT_CHANGE, true)
							.sendToTarget();
				} else if (sAction.equals("com.whty.ble.ACTION_GATT_DISCONNECTED")) {
					hdDevice.obtainMessage(MSG_GATT_CHANGE, false)
							.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * On connect, it re-enables the controls and reruns initSetting to refresh the battery,
	 * version and switches. On disconnect, it only greys the controls, so the toggles keep their
	 * last states.
	 */
	private Handler hdDevice = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_GATT_CHANGE:
				boolean isConnect = (Boolean) msg.obj;

				if (isConnect) {
					m_tvConnState.setText("已连接");
					enableUI();
					initSetting();
				} else {
					m_tvConnState.setText("未连接");
					m_tvBattery.setText("--%");
					disableUI();
				}
				break;
			default:
				break;
			}
		};
	};
}
