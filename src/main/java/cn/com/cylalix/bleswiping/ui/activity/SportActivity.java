/*
 * Shows a wearable's step and sleep figures on two tabs, asks the device for fresh data over
 * Bluetooth, and uploads stored readings to a server. Broadcasts read a step or sleep entity from
 * shared preferences and post it to baseHandler, which redraws the views. Stored history and raw
 * rows in the local "Test" table are deserialised and uploaded through ServerManager, then deleted
 * when the handler gets the matching reply codes; raw rows are decoded one per reply. Sleep-in and
 * wake-up choices are turned into gradation numbers, checked against each other and the clock,
 * saved, and fed to parseSleepDate to recompute durations.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.adapter.EventAdapter;
import cn.com.cylalix.bleswiping.ui.entity.EventEntity;
import cn.com.cylalix.bleswiping.ui.entity.HisSpEntity;
import cn.com.cylalix.bleswiping.ui.entity.SleepEntity;
import cn.com.cylalix.bleswiping.ui.entity.StepEntity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.manager.RankManager;
import cn.com.cylalix.bleswiping.ui.manager.ServerManager;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.utils.DeviceDataAnalyser;
import cn.com.cylalix.bleswiping.utils.DBServices;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.bleswiping.widget.pulltorefresh.PullToRefreshLayout;
import cn.com.cylalix.jl.mohurd.bleswiping.R;
import cn.com.cylalix.slmlib.HealthManager;
import cn.com.cylalix.slmlib.consts.SlmConst;

import com.androidcat.utilities.Utils;
import com.androidcat.utilities.log.Logger;
import com.androidcat.utilities.view.progress.sector.ColorfulRingProgressView;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计步与睡眠界面
 * 
 */
public class SportActivity extends DeviceObserverActivity implements
		View.OnClickListener {

	private static final String TAG = "SportActivity";
	public static final int MSG_NO_RECORD = 6;
	/**
	 * Kilocalories per hamburger, used as a divisor in updateStepUI: 496 kcal shows "2个汉堡包".
	 */
	public static final float CAL_HAMBURGER = 248.0f;
	/**
	 * Metres per playground lap: a distance of 1200 shows "3圈操场".
	 */
	public static final float PLAYGROUND_ROUND = 400f;
	public static final int MSG_SHARE_SUCCESS = 1139;
	public static final int MSG_SHARE_FAIL = 1140;
	public static final int CODE_RELOGIN = 375;
	/**
	 * A rank success message must carry the rank as an Integer in obj, and a rank failure message
	 * carries a String to toast.
	 */
	public static final int MSG_RANK_SUCCESS = 1137;
	public static final int MSG_RANK_FAIL = 1138;
	public static final int MSG_DISCONNECT = 1143;
	private static final int MSG_EMPTY_DATA = 1144;
	/**
	 * Both refresh codes carry the entity to draw in obj, a StepEntity for the first and a
	 * SleepEntity for the second.
	 */
	private static final int MSG_REFRESH_STEP = 1;
	private static final int MSG_REFRESH_SLEEP = 1101;

	private View back;
	private ColorfulRingProgressView circle;
	private TextView tvErrTips;
	private TextView tv_target;
	private TextView disTv;
	private View wakeTime;
	private TextView playgroundTv;
	private TextView hamburgerTv;
	private TextView tv_kio_cal;
	private TextView wakeDayTv;
	private TextView wakeTimeTv;
	private LinearLayout layout_ble_msg;
	private LinearLayout layout_step;
	private LinearLayout layout_sleep;
	private PullToRefreshLayout pf_layout;
	private TextView tv_step;
	private TextView rankTv;
	private View rankView;

	private View sportTab;
	private TextView sportTabTv;
	private View sleepTab;
	private TextView sleepTabTv;
	private View sportView;
	private View sleepView;

	/**
	 * Step-target labels "2000" to "50000" in steps of 1000, filled by pickerListener, so a wheel
	 * index maps straight to an entry.
	 */
	private ArrayList<String> targetItems = new ArrayList<String>();
	private ArrayList<EventEntity> eventList = null;
	/**
	 * Device address taken from the last stored BleProfile with a non-null address; it stays empty
	 * until one is seen, and both uploads send it as the device code.
	 */
	private String adress = "";
	private EventAdapter eventAdapter;
	private ServerManager manager;
	/**
	 * Ids of the HisSp rows read by the last uploadHisData call; message 4107 deletes each of them
	 * and empties the list.
	 */
	private ArrayList<Integer> his_Id = null;
	/**
	 * Row ids kept in the order their payloads were read into dataList; message 4108 deletes the
	 * head id and then decodes the next payload.
	 */
	private ArrayList<Integer> raw_Id = null;
	/**
	 * Raw payloads waiting to be decoded; index 0 is always the one last passed to decodeRawData.
	 */
	private List<byte[]> dataList = null;
	/**
	 * Database helper created in intLayout; the upload methods open and close a database from it
	 * on every call.
	 */
	private DBServices db = null;

	/**
	 * Three-level picker data: one day list, one hour list and one minute list, each wrapped once.
	 * That is why the select listeners always read the hour and minute lists at index 0, whatever
	 * day is picked.
	 */
	private ArrayList<String> sleepDayItems = new ArrayList<String>();
	private ArrayList<ArrayList<String>> sleepHourItems = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<ArrayList<String>>> sleepMinuteItems = new ArrayList<ArrayList<ArrayList<String>>>();
	private ArrayList<String> wakeDayItems = new ArrayList<String>();
	private ArrayList<ArrayList<String>> wakeHourItems = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<ArrayList<String>>> wakeMinuteItems = new ArrayList<ArrayList<ArrayList<String>>>();

	private OptionsPopupWindow pwOptions;
	private OptionsPopupWindow pwSleepInTime;
	private OptionsPopupWindow pwWakeUpTime;
	TimePopupWindow pwTime; // 时间选择对话框
	TimePopupWindow pwWakeTime;
	/**
	 * Last step completion, clamped by caculatePercent to 0..100.
	 */
	private int percent = 0;
	private int mRankNumber = 0;
	private TextView deepSleepHourTv;
	private TextView deepSleepMinTv;
	private TextView deepSleepTv;
	private TextView shallowSleepTv;
	private TextView wokeupTv;
	private View inSleepTime;
	private TextView inSleepDayTv;
	private TextView inSleepTimeTv;
	private RelativeLayout ring_step_info;
	private View targetLL;
	/**
	 * Gradation numbers produced by getGradation; a larger value means a later sleep-in or wake-up
	 * moment.
	 */
	private int mSleepGarda;
	private int mWKUPGarda;
	/**
	 * Two-digit minute strings such as "05". They are compared as strings, which matches numeric
	 * order only because every value is zero-padded.
	 */
	private String sleepMinute;
	private String wakeMinute;
	private View shareView;
	private String picName = "/sdcard/SLM_SceenShot.jpg";
	/**
	 * True while the sport tab is shown. It picks which refresh message ends a pull and which data
	 * a pull asks for.
	 */
	private boolean isSportMode = true;
	private RankManager rankManager;

	/**
	 * The handler is bound to the thread that constructs the activity, so every view change below
	 * runs on the UI thread whoever posts the message.
	 */
	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SportActivity.MSG_RANK_SUCCESS:// 获取排名成功
				rankView.setVisibility(View.VISIBLE);
				mRankNumber = (Integer) msg.obj;
				rankTv.setText(mRankNumber + "");
				break;

			case SportActivity.MSG_RANK_FAIL:// 获取排名失败
				showToast((String) msg.obj);
				break;
			case SportActivity.MSG_SHARE_SUCCESS:// 分享成功
				Logger.e("分享积分:" + msg.obj);
				break;

			case SportActivity.MSG_SHARE_FAIL:// 分享失败
				showToast((String) msg.obj);
				break;
			case SportActivity.MSG_DISCONNECT:
				rankView.setVisibility(View.GONE);
				break;
			// Parses the JSON String in obj and rebuilds eventList from its xpTheme, xpDescription
			// and xpUrl fields. On a JSONException the list is left cleared or partly filled, and
			// the adapter is still given it.
			case 4100:
				String entity = (String) msg.obj;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(entity);
					eventList.clear();
					for (int i = 0; i < 10; i++) {
						EventEntity eventEntity = new EventEntity();
						eventEntity.setTheme(jsonObject
								.getString("xpTheme"));
						eventEntity.setDescription(jsonObject
								.getString("xpDescription"));
						eventEntity.setUrl(jsonObject.getString("xpUrl"));
						eventList.add(eventEntity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				eventAdapter.setData(eventList);
				eventAdapter.notifyDataSetChanged();
				break;
			// The spinner is closed only when the sport tab is active, so a step reply does not
			// end a pull started on the sleep tab.
			case MSG_REFRESH_STEP:
				StepEntity stepEntity = (StepEntity) msg.obj;
				updateStepUI(stepEntity);
				if (pf_layout != null && isSportMode) {
					pf_layout.refreshFinish(0);
				}
				break;
			case MSG_REFRESH_SLEEP:
				SleepEntity sleepEntity = (SleepEntity) msg.obj;
				updateSleepUI(sleepEntity);
				if (pf_layout != null && !isSportMode) {
					pf_layout.refreshFinish(0);
				}
				break;
			// Deletes the rows listed in his_Id one by one, taking the head each time until the
			// list is empty. If an SQLiteException stops the loop, the ids not yet deleted stay in
			// his_Id.
			case 4107:
				if (his_Id.size() > 0) {
					SQLiteDatabase db = null;
					try {
						DBServices dbService = new DBServices(SportActivity.this);
						db = dbService.getReadableDatabase();
						if (db != null) {
							while (his_Id.size() > 0) {
								db.delete("Test", "_id=?",
										new String[] { his_Id.get(0)
												.toString() });
								his_Id.remove(0);
							}
						}
					} catch (SQLiteException e) {
						e.printStackTrace();
					} finally {
						if (db != null) {
							db.close();
						}
					}
				}
				break;
			// Advances the raw upload chain, but only when the company type is 1. The head row is
			// deleted by its id, the head payload is dropped, and the next payload is decoded. For
			// ids 7, 8 and 9: uploadRawData decodes 7, the first 4108 deletes 7 and decodes 8, and
			// the third deletes 9 and stops. The rank is requested for every type.
			case 4108:
				int val = SlmConst.m_nBleCompanyType;
				switch (val) {
				case 1:
					synchronized (raw_Id) {
						if (raw_Id.size() > 0 && SportActivity.this != null) {
							SQLiteDatabase db;
							DBServices dbService = new DBServices(SportActivity.this);
							db = dbService.getReadableDatabase();
							if (db != null) {
								db.delete("Test", "_id=?",
										new String[] { raw_Id.get(0)
												.toString() });
								raw_Id.remove(0);
								db.close();
							}
						}
					}
					if (dataList.size() > 0) {
						dataList.remove(0);
						if (dataList.size() > 0) {
							manager.decodeRawData(dataList.get(0));
						}
					}
					break;

				default:
					break;
				}
				getMyRank();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Requests the first page of ten ranks for the stored user, stamped with the current time as
	 * "yyyy-MM-dd HH:mm:ss". A UserEntity must already be stored in preferences.
	 */
	private void getMyRank() {
		UserEntity mUserEntity = (UserEntity) SharePreferencesUtil
				.getSharePreferences(UserEntity.class, this);
		String mToken = mUserEntity.getToken();
		String mUserName = mUserEntity.getUserName();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		Date date = new Date();
		String mDate = df.format(date);
		rankManager.getRankDateForPageSize(mUserName, mDate, mToken,
				1, 10);
		Logger.d("获取运动排名");
	}

	/**
	 * Worked example: a distance of 2500 shows "2.5公里" and "6.25圈操场". The "###0.##" pattern drops
	 * trailing zeros, so 3000 shows "3公里". The goal is read back from tv_target, so that text must
	 * always be a plain integer.
	 */
	private void updateStepUI(StepEntity stepEntity) {

		tv_step.setText(String.valueOf(stepEntity.getStep()));
		DecimalFormat df = new DecimalFormat("###0.##");
		disTv.setText(df.format(stepEntity.getDis() / 1000f) + "公里");
		playgroundTv.setText(df.format(stepEntity.getDis() / PLAYGROUND_ROUND)
				+ "圈操场");
		tv_kio_cal.setText(df.format(stepEntity.getCal()) + "千卡");
		hamburgerTv.setText(df.format(stepEntity.getCal() / CAL_HAMBURGER)
				+ "个汉堡包");
		int target = Integer.parseInt((tv_target.getText().toString()));
		percent = caculatePercent((int) stepEntity.getStep(), target);
		circle.setPercent(percent);
	}

	/**
	 * Integer percent, truncated and clamped. 7500 of 10000 gives 75, 12000 of 10000 gives 120
	 * clamped to 100, and a target of 0 gives 0 instead of dividing.
	 */
	private int caculatePercent(int step, int target) {
		int percent = 0;
		if (target != 0) {
			percent = step * 100 / target;
		}
		Logger.d("step:" + step + " / target:" + target + " = percent:"
				+ percent);
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		return percent;
	}

	/**
	 * Times are in minutes: a deep time of 135 shows hour 2 and minute 15 in the split fields.
	 */
	private void updateSleepUI(SleepEntity sleepEntity) {
		deepSleepHourTv.setText(sleepEntity.getDeepTime() / 60 + "");
		deepSleepMinTv.setText(sleepEntity.getDeepTime() % 60 + "");
		deepSleepTv.setText(DeviceDataAnalyser.minToHourStr(sleepEntity
				.getDeepTime()));
		shallowSleepTv.setText(DeviceDataAnalyser.minToHourStr(sleepEntity
				.getLightTime()));
		wokeupTv.setText(DeviceDataAnalyser.minToHourStr(sleepEntity.getAwTime()));
	}

	/**
	 * Called for the current-step broadcast. It posts the stored StepEntity for drawing and
	 * uploads the current totals. The address is updated before uploadHisData, which reads it as
	 * the device code. The StepEntity must already be stored, or getStep throws.
	 */
	public void onGetCurSp() {// 获取当前计步信息
		LogUtil.e(TAG, "onGetCurSp");
		SharePreferencesUtil spBle = new SharePreferencesUtil(this);
		BleProfile objBle = (BleProfile) spBle
				.getSharePreferences(BleProfile.class);
		StepEntity stepEntity = (StepEntity) spBle
				.getSharePreferences(StepEntity.class);
		Message msg = baseHandler.obtainMessage(MSG_REFRESH_STEP);
		msg.obj = stepEntity;
		msg.sendToTarget();
		if (null != objBle && null != objBle.getAddr()) {
			adress = objBle.getAddr();
		}
		manager.uploadCurHealthData(adress, stepEntity.getStep(),
				stepEntity.getDis(), stepEntity.getCal());
		uploadHisData();

	}

	/**
	 * Runs only for a user with a token. It reads every HisSp row, deserialises its data blob into
	 * a HisSpEntity, and uploads the batch when any entity was read, then starts uploadRawData.
	 * Column 0 is taken as the row id. An id is recorded even when its blob fails to deserialise.
	 */
	private void uploadHisData() {
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
		UserEntity mUserEntity = (UserEntity) mgSharePre
				.getSharePreferences(UserEntity.class);
		if (mUserEntity != null && mUserEntity.getToken() != null) {
			String devicecode = adress;
			// This local list shadows the dataList field, so history entities never mix with the
			// raw payload queue.
			List<HisSpEntity> dataList = new ArrayList<HisSpEntity>();
			his_Id = new ArrayList<Integer>();
			SQLiteDatabase db = null;
			try {
				if (this.db != null) {
					db = this.db.getReadableDatabase();
					Cursor cursor = db.query("Test", null,
							"dataname=?",
							new String[] { "HisSp" }, null, null,
							null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							Log.d("data-id", "HisData" + cursor.getString(0));
							his_Id.add(cursor.getInt(0));
							byte[] data = cursor.getBlob(cursor
									.getColumnIndex("data"));
							ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(
									data);
							ObjectInputStream inputStream;
							try {
								inputStream = new ObjectInputStream(
										arrayInputStream);
								HisSpEntity hisSp = (HisSpEntity) inputStream
										.readObject();
								dataList.add(hisSp);
								inputStream.close();
								arrayInputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						cursor.close();
					}
				}
			} catch (SQLiteException e) {
				if (this.db != null) {
					this.db.createTable();
				}
			} finally {
				if (db != null) {
					db.close();
				}
			}
			if (dataList.size() > 0) {
				manager.uploadHisHealthData(devicecode, dataList);
			}
			// Raw upload always follows the history step, even when no history rows were found.
			uploadRawData();
		}
	}

	private void uploadRawData() {
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
		UserEntity mUserEntity = (UserEntity) mgSharePre
				.getSharePreferences(UserEntity.class);
		if (mUserEntity != null && mUserEntity.getToken() != null) {
			// dataList and raw_Id are filled afresh from the rows not yet deleted, so a row is
			// queued once. Only its first entry is decoded now, and later entries are chained
			// through 4108.
			if (dataList == null) {
				dataList = new ArrayList<byte[]>();
			}
			dataList.clear();
			raw_Id.clear();
			SQLiteDatabase db = null;
			try {
				if (this.db != null) {
					db = this.db.getReadableDatabase();
					Cursor cursor = db.query("Test", null,
							"dataname=?",
							new String[] { "RawSp" }, null, null,
							null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							Log.d("data-id", "RawData "
									+ cursor.getString(0));
							// raw_Id holds the ids in the same order rows are appended to
							// dataList.
							raw_Id.add(cursor.getInt(0));
							byte[] data = cursor.getBlob(cursor
									.getColumnIndex("data"));
							ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(
									data);
							ObjectInputStream inputStream;
							try {
								inputStream = new ObjectInputStream(
										arrayInputStream);
								byte[] rawData = (byte[]) inputStream
										.readObject();
								dataList.add(rawData);
								inputStream.close();
								arrayInputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						cursor.close();
					}
				}
			} catch (SQLiteException e) {
				if (this.db != null) {
					this.db.createTable();
				}
			} finally {
				if (db != null) {
					db.close();
				}
			}
			// Only the head payload is decoded here. The rest wait for 4108 replies, one per
			// reply.
			LogUtil.e(TAG, "raw data size in database " + dataList.size());
			if (dataList.size() > 0) {
				manager.decodeRawData(dataList.get(0));
			}
		}

	}

	/**
	 * Called for the sleep broadcast. It posts the stored SleepEntity as it is, with no
	 * recomputation.
	 */
	private void onGetCurSleep() {// 获取当前睡眠
		LogUtil.e(TAG, "onGetCurSleep");
		SharePreferencesUtil spBle = new SharePreferencesUtil(this);
		SleepEntity sleepEntity = (SleepEntity) spBle
				.getSharePreferences(SleepEntity.class);
		Message msg = baseHandler.obtainMessage(MSG_REFRESH_SLEEP);
		msg.obj = sleepEntity;
		msg.sendToTarget();
	}

	@Override
	protected int getResID() {
		return R.layout.fragment_my_sport;
	}

	/**
	 * The receiver is registered here from intLayout and removed in onDestroy; the two calls must
	 * stay paired. The priority affects only ordered broadcasts.
	 */
	private void registerSpReceive() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.whty.blecall.ACTION_SEND_CUR_SP");
		intentFilter.addAction("com.whty.blecall.ACTION_SEND_SLEEP_SP");
		intentFilter.setPriority(1000);
		registerReceiver(brPhone, intentFilter);
	}

	/**
	 * Lists and the database helper are created before the receiver is registered, because a
	 * broadcast can start an upload that uses them.
	 */
	@Override
	protected void intLayout() {
		his_Id = new ArrayList<Integer>();
		raw_Id = new ArrayList<Integer>();
		eventList = new ArrayList<EventEntity>();
		db = new DBServices(this);
		registerSpReceive();
		this.back = findViewById(R.id.back);
		this.shareView = findViewById(R.id.shareView);
		sportView = findViewById(R.id.sportView);
		sleepView = findViewById(R.id.sleepView);
		sportTab = findViewById(R.id.sportTab);
		sleepTab = findViewById(R.id.sleepTab);
		inSleepTime = findViewById(R.id.inSleepTime);
		inSleepDayTv = (TextView) findViewById(R.id.inSleepDayTv);
		inSleepTimeTv = (TextView) findViewById(R.id.inSleepTimeTv);
		rankView = findViewById(R.id.rankView);

		sportTabTv = (TextView) findViewById(R.id.sportTabTv);
		sleepTabTv = (TextView) findViewById(R.id.sleepTabTv);

		ring_step_info = (RelativeLayout) findViewById(R.id.ring_step_info);
		tv_target = (TextView) findViewById(R.id.tv_target);
		targetLL = findViewById(R.id.targetLL);
		deepSleepHourTv = (TextView) findViewById(R.id.deepSleepHourTv);
		deepSleepMinTv = (TextView) findViewById(R.id.deepSleepMinTv);
		deepSleepTv = (TextView) findViewById(R.id.deepSleepTv);
		shallowSleepTv = (TextView) findViewById(R.id.shallowSleepTv);
		wokeupTv = (TextView) findViewById(R.id.wokeupTv);
		rankTv = (TextView) findViewById(R.id.rankTv);
		disTv = (TextView) findViewById(R.id.disTv);
		playgroundTv = (TextView) findViewById(R.id.playgroundTv);
		hamburgerTv = (TextView) findViewById(R.id.hamburgerTv);
		layout_ble_msg = (LinearLayout) findViewById(R.id.layout_ble_msg);
		tvErrTips = (TextView) findViewById(R.id.tv_error_tips);
		circle = (ColorfulRingProgressView) findViewById(R.id.crpv);
		layout_step = (LinearLayout) findViewById(R.id.layout_step);
		layout_sleep = (LinearLayout) findViewById(R.id.layout_deep_sleep);
		pf_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		tv_step = (TextView) findViewById(R.id.tv_step);
		tv_kio_cal = (TextView) findViewById(R.id.calTv);
		wakeDayTv = (TextView) findViewById(R.id.wakeDayTv);
		wakeTimeTv = (TextView) findViewById(R.id.wakeTimeTv);
		wakeTime = findViewById(R.id.wakeTime);
		eventAdapter = new EventAdapter(this);
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
		StepEntity stepEntity = (StepEntity) mgSharePre
				.getSharePreferences(StepEntity.class);
		String recordDay = SharedPreferencesTools.getPreferenceValue(this,
				"updateDate");
		Date today = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String day = df.format(today);
		// A stored step entity is shown only when its updateDate equals today's "yyyy-MM-dd". A
		// date from another day removes it. A null or empty date leaves it untouched and shows
		// nothing.
		if (recordDay != null && recordDay.equals(day) && stepEntity != null) {
			Message msg = baseHandler.obtainMessage(MSG_REFRESH_STEP);
			msg.obj = stepEntity;
			msg.sendToTarget();
		} else if (recordDay != null && !recordDay.equals("")
				&& (!recordDay.equals(day))) {
			mgSharePre.removeSharePreferences(stepEntity,
					StepEntity.class.getSimpleName());
		}
		String sleepDay = SharedPreferencesTools.getSleepDayPrefValue(this,
				"sleepInDay");
		String sleepTime = SharedPreferencesTools.getSleepTimePrefValue(this,
				"sleepInTime");
		inSleepDayTv.setText(sleepDay);
		inSleepTimeTv.setText(sleepTime);
		// Keeps the text after the colon: "23:45" gives "45". A time with no colon yields the
		// whole string.
		sleepMinute = sleepTime.substring(sleepTime.indexOf(":") + 1);
		String wkUpDay = SharedPreferencesTools.getWKDayPrefValue(this,
				"wkUpDay");
		String wkUpTime = SharedPreferencesTools.getWKTimePrefValue(this,
				"wkUpTime");
		wakeDayTv.setText(wkUpDay);
		wakeTimeTv.setText(wkUpTime);
		wakeMinute = wkUpTime.substring(wkUpTime.indexOf(":") + 1);
		Logger.e("入睡分钟数" + sleepMinute + "醒来分钟数" + wakeMinute);
		String sleepGrada = SharedPreferencesTools.getSleepGradaPrefValue(this,
				"sleepInGrada");
		String wakeGrada = SharedPreferencesTools.getWKGradaPrefValue(this,
				"wkUpGrada");
		// Recomputes sleep durations from the stored gradations before the pickers exist.
		parseSleepDate(sleepGrada, wakeGrada);
		rankManager = new RankManager(this, baseHandler);
		manager = new ServerManager(this, baseHandler);
		// The managers are created before the first data request, so later replies and uploads
		// find them set.
		getSportData(0);
	}

	@Override
	public void onDestroy() {
		destroyViews();
		unregisterSpReceive();
		// Matches the addListener in onCreate, so the observer base stops calling this activity
		// after destruction.
		removeListener(this);
		super.onDestroy();
	}

	private void destroyViews() {
		pf_layout.destory();
		pwTime = null;
		pwWakeTime = null;
		pwSleepInTime = null;
		pwWakeUpTime = null;
		pwOptions = null;
		circle.destroyDrawingCache();
		circle = null;
	}

	private void unregisterSpReceive() {
		unregisterReceiver(brPhone);
	}

	/**
	 * Asks HealthManager for the command bytes for the given day and sends them to the device.
	 * Every caller here passes 0.
	 */
	public void getSportData(int day) {
		HealthManager mgHealth = HealthManager.getInstance();
		byte[] arrSportData = mgHealth.getSportData(day);
		ServiceManager.sendBleData(arrSportData);
	}

	public void getSleepData(int day) {
		HealthManager mgHealth = HealthManager.getInstance();
		byte[] arrSleep = mgHealth.getSleepData(day);
		ServiceManager.sendBleData(arrSleep);
	}

	/**
	 * Builds all pickers. setListener calls it first because it attaches listeners to pwTime and
	 * pwWakeTime, which are created here.
	 */
	private void pickerListener() {
		targetItems.clear();
		this.pwOptions = new OptionsPopupWindow(this);
		for (int i = 2; i <= 50; i++) {
			targetItems.add((i * 1000) + "");
		}
		pwOptions.setPicker(targetItems);
		pwOptions.setLabels("步");
		pwOptions.setSelectOptions(0);
		pwOptions.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		pwOptions
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// options1 indexes targetItems directly: index 0 is "2000". The new goal
						// is applied to the ring, saved under "step", then sent to the device by
						// setTarget, which reads it back from preferences.
						String target = targetItems.get(options1);
						SharePreferencesUtil spBle = new SharePreferencesUtil(
								SportActivity.this);
						StepEntity stepEntity = (StepEntity) spBle
								.getSharePreferences(StepEntity.class);
						percent = caculatePercent((int) stepEntity.getStep(),
								Integer.parseInt(target));
						circle.setPercent(percent);
						tv_target.setText(target);
						int step = Integer.parseInt(target);
						SharedPreferencesTools.setPreferenceValue(
								SportActivity.this, "step", step + "");
						setTarget();
					}
				});

		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.HOURS_MINS);// 时分
		pwWakeTime = new TimePopupWindow(this, TimePopupWindow.Type.HOURS_MINS);// 时分
		pwTime.setTime(new Date());// 重置时间
		pwWakeTime.setTime(new Date());// 重置时间
		int year = Calendar.getInstance().get(Calendar.YEAR);
		pwTime.setRange(1900, year);
		pwWakeTime.setRange(1900, year);
		// 日24小时level
		sleepDayItems.clear();
		sleepHourItems.clear();
		sleepMinuteItems.clear();
		this.pwSleepInTime = new OptionsPopupWindow(this);
		sleepDayItems.add("昨天");
		sleepDayItems.add("今天");

		ArrayList<String> secondRollStr = new ArrayList<String>();
		// Hours and minutes are zero-padded to two digits, so Integer.parseInt works on them and
		// sleepMinute and wakeMinute compare correctly as strings.
		for (int i = 0; i <= 23; i++) {
			if (i <= 9) {
				secondRollStr.add("0" + i);
			} else {
				secondRollStr.add(i + "");
			}

		}
		sleepHourItems.add(secondRollStr);

		ArrayList<String> thirdRollStr1 = new ArrayList<String>();
		ArrayList<ArrayList<String>> thirdRollStr2 = new ArrayList<ArrayList<String>>();
		for (int i = 0; i <= 59; i++) {
			if (i <= 9) {
				thirdRollStr1.add("0" + i);
			} else {
				thirdRollStr1.add(i + "");
			}
		}
		thirdRollStr2.add(thirdRollStr1);
		sleepMinuteItems.add(thirdRollStr2);
		pwSleepInTime.setPicker(sleepDayItems, sleepHourItems, sleepMinuteItems,
				false);
		pwSleepInTime.setLabels(null, "时", "分");
		// The current hour and minute are captured once, when the pickers are built. Both "not in
		// the future" checks compare against that moment, not the time of selection.
		final int currenthour = new Date().getHours();
		final int currentMinu = new Date().getMinutes();
		pwSleepInTime.setSelectOptions(1, currenthour, currentMinu);
		pwSleepInTime.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		pwSleepInTime
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						String sleepDay = sleepDayItems.get(options1);
						String sleepHour = sleepHourItems.get(0).get(option2);
						sleepMinute = sleepMinuteItems.get(0).get(0).get(options3);
						int selectedHour = Integer.parseInt(sleepHour);
						int selectedMinu = Integer.parseInt(sleepMinute);
						mSleepGarda = getGradation(sleepDay, sleepHour,
								sleepMinute);
						String wakeGrada = SharedPreferencesTools
								.getWKGradaPrefValue(SportActivity.this,
										"wkUpGrada");
						// The stored wake gradation must parse as an integer here, or the
						// selection throws before any check runs.
						int inteWakeGrade = Integer.parseInt(wakeGrada);
						// Checks run in order: a time later than the captured clock on "今天", then
						// a sleep gradation after the wake gradation, then equal gradations with a
						// sleep minute not before the wake minute. Each failure clears the shown
						// time and saves nothing.
						if (sleepDay.equals("今天")
								&& selectedHour > currenthour) {
							inSleepDayTv.setText("");
							inSleepTimeTv.setText("");
							showToast("选择有误,入睡时间超出当前时间!");
						} else if (sleepDay.equals("今天")
								&& selectedHour == currenthour
								&& selectedMinu > currentMinu) {
							inSleepDayTv.setText("");
							inSleepTimeTv.setText("");
							showToast("选择有误,入睡时间超出当前时间!");
						} else if (mSleepGarda > inteWakeGrade) {
							inSleepDayTv.setText("");
							inSleepTimeTv.setText("");
							showToast("选择有误,入睡时间晚于醒来时间!");
						} else if (mSleepGarda == inteWakeGrade
								&& sleepMinute.compareToIgnoreCase(wakeMinute) >= 0) {
							inSleepDayTv.setText("");
							inSleepTimeTv.setText("");
							showToast("选择有误,入睡时间晚于醒来时间!");
						} else {
							// Only a valid choice is displayed and saved as day, "HH:mm" and
							// gradation, then durations are recomputed against the stored wake
							// gradation.
							inSleepDayTv.setText(sleepDay);
							inSleepTimeTv.setText(sleepHour + ":" + sleepMinute);
							SharedPreferencesTools.setPreferenceValue(
									SportActivity.this, "sleepInDay", sleepDay);
							SharedPreferencesTools.setPreferenceValue(
									SportActivity.this, "sleepInTime",
									sleepHour + ":" + sleepMinute);
							SharedPreferencesTools.setPreferenceValue(
									SportActivity.this, "sleepInGrada", mSleepGarda
											+ "");
							parseSleepDate(mSleepGarda + "", wakeGrada);
						}
					}
				});

		wakeDayItems.clear();
		wakeHourItems.clear();
		wakeMinuteItems.clear();
		this.pwWakeUpTime = new OptionsPopupWindow(this);
		wakeDayItems.add("昨天");
		wakeDayItems.add("今天");
		ArrayList<String> sixthRollStr = new ArrayList<String>();
		for (int i = 0; i <= 23; i++) {
			if (i <= 9) {
				sixthRollStr.add("0" + i);
			} else {
				sixthRollStr.add(i + "");
			}
		}
		wakeHourItems.add(sixthRollStr);
		ArrayList<String> sevenRollStr1 = new ArrayList<String>();
		ArrayList<ArrayList<String>> sevenRollStr2 = new ArrayList<ArrayList<String>>();
		for (int i = 0; i <= 59; i++) {
			if (i <= 9) {
				sevenRollStr1.add("0" + i);
			} else {
				sevenRollStr1.add(i + "");
			}
		}
		sevenRollStr2.add(sevenRollStr1);
		wakeMinuteItems.add(sevenRollStr2);
		pwWakeUpTime.setPicker(wakeDayItems, wakeHourItems, wakeMinuteItems,
				false);
		pwWakeUpTime.setLabels(null, "时", "分");
		pwWakeUpTime.setSelectOptions(1, currenthour, currentMinu);
		pwWakeUpTime.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		pwWakeUpTime
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						String wakeDay = wakeDayItems.get(options1);
						String wakeHour = wakeHourItems.get(0).get(option2);
						// Updates the shared wakeMinute field before validation, so the field
						// changes even when the choice is rejected. The sleep gradation is re-read
						// from preferences rather than taken from mSleepGarda.
						wakeMinute = wakeMinuteItems.get(0).get(0).get(options3);
						String sleepGrada = SharedPreferencesTools
								.getSleepGradaPrefValue(SportActivity.this,
										"sleepInGrada");
						mSleepGarda = Integer.parseInt(sleepGrada);
						int selectedHour = Integer.parseInt(wakeHour);
						int selectedMinu = Integer.parseInt(wakeMinute);
						mWKUPGarda = getGradation(wakeDay, wakeHour, wakeMinute);
						if (wakeDay.equals("今天") && selectedHour > currenthour) {
							wakeDayTv.setText("");
							wakeTimeTv.setText("");
							showToast("选择有误,醒来时间超出当前时间!");
						} else if (wakeDay.equals("今天")
								&& selectedHour == currenthour
								&& selectedMinu > currentMinu) {
							wakeDayTv.setText("");
							wakeTimeTv.setText("");
							showToast("选择有误,醒来时间超出当前时间!");
						} else if (mSleepGarda > mWKUPGarda) {
							wakeDayTv.setText("");
							wakeTimeTv.setText("");
							showToast("选择有误,入睡时间晚于醒来时间!");
						} else if (mSleepGarda == mWKUPGarda
								&& sleepMinute.compareToIgnoreCase(wakeMinute) >= 0) {
							wakeDayTv.setText("");
							wakeTimeTv.setText("");
							showToast("选择有误,入睡时间晚于醒来时间!");
						} else {
							wakeDayTv.setText(wakeDay);
							wakeTimeTv.setText(wakeHour + ":" + wakeMinute);
							SharedPreferencesTools.setPreferenceValue(
									SportActivity.this, "wkUpDay", wakeDay);
							SharedPreferencesTools.setPreferenceValue(
									SportActivity.this, "wkUpTime", wakeHour
											+ ":" + wakeMinute);
							SharedPreferencesTools.setPreferenceValue(
									SportActivity.this, "wkUpGrada", mWKUPGarda
											+ "");
							// Passes the sleep gradation string from preferences with the new wake
							// gradation, matching what the sleep picker saves.
							parseSleepDate(sleepGrada, mWKUPGarda + "");
						}
					}
				});
	}

	/**
	 * The "step" preference must hold an integer when this runs; the picker saves it just before
	 * calling.
	 */
	private void setTarget() {
		String step = SharedPreferencesTools.getPreferenceValue(this, "step");
		byte[] arrTarget = HealthManager.getInstance().setSportTarget(
				Integer.parseInt(step));
		ServiceManager.sendBleData(arrTarget);
	}

	/**
	 * Needs a stored "sleepData" string, or it only logs. Empty or null bounds fall back to the
	 * saved gradations. analyzeSleepData returns deep, light and awake minutes at indexes 0, 1 and
	 * 2. The result is drawn and stored.
	 */
	private void parseSleepDate(String startSleepTime, String endSleepTime) {
		String sleepDataStr = SharedPreferencesTools.getPreferenceValue(this,
				"sleepData");
		if (Utils.isNull(sleepDataStr)) {
			Logger.w("读取的睡眠数据为空");
		} else {
			SharePreferencesUtil spBle = new SharePreferencesUtil(this);
			SleepEntity sleepEntity = (SleepEntity) spBle.getSharePreferences(SleepEntity.class);
			if (sleepEntity == null) {
				sleepEntity = new SleepEntity();
			}

			if (startSleepTime == null || startSleepTime.equals("")
					|| endSleepTime == null || endSleepTime.equals("")) {
				startSleepTime = SharedPreferencesTools.getSleepGradaPrefValue(
						this, "sleepInGrada");
				endSleepTime = SharedPreferencesTools.getWKGradaPrefValue(this,
						"wkUpGrada");
			}
			String[] sleepData = DeviceDataAnalyser.analyzeSleepData(
					Integer.parseInt(startSleepTime),
					Integer.parseInt(endSleepTime), sleepDataStr);
			sleepEntity.setDeepTime(Integer.parseInt(sleepData[0]));
			sleepEntity.setLightTime(Integer.parseInt(sleepData[1]));
			sleepEntity.setAwTime(Integer.parseInt(sleepData[2]));
			updateSleepUI(sleepEntity);
			spBle.setSharePreferences(sleepEntity, SleepEntity.class.getSimpleName());
		}
	}

	/**
	 * Counts quarter-hours from the start of yesterday, rounding the minute up to its quarter.
	 * Yesterday 23:45 gives 23*4+3 = 95. Today 07:10 gives (7+24)*4+1 = 125. 00:00 counts as
	 * quarter 1, so today 00:00 gives 97. Different times can share a value, such as 06:59 and
	 * 07:00 both giving 28, so the pickers break ties by comparing minute strings.
	 */
	public int getGradation(String day, String hour, String minute) {
		int grada = 0;
		int hourNumber = Integer.parseInt(hour);
		int minuNumber = Integer.parseInt(minute);
		if (minuNumber % 15 == 0) {
			if (hourNumber == 0 && minuNumber == 0) {
				minuNumber = 1;
			} else {
				minuNumber = minuNumber / 15;
			}
		} else {
			minuNumber = minuNumber / 15 + 1;
		}

		if (day.equals("昨天")) {
			grada = grada + hourNumber * 4 + minuNumber;
		} else {
			grada = grada + (hourNumber + 24) * 4 + minuNumber;
		}

		return grada;
	}

	@Override
	protected void setListener() {
		pickerListener();
		back.setOnClickListener(this);
		shareView.setOnClickListener(this);
		inSleepTime.setOnClickListener(this);
		sportTab.setOnClickListener(this);
		sleepTab.setOnClickListener(this);
		layout_step.setOnClickListener(this);
		targetLL.setOnClickListener(this);
		layout_sleep.setOnClickListener(this);
		rankView.setOnClickListener(this);
		layout_ble_msg.setOnClickListener(this);
		wakeTime.setOnClickListener(this);
		pf_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// A pull requests data only when Bluetooth is on. Otherwise
						// nothing closes the spinner here, since refreshFinish is called only from
						// the refresh messages.
						if (ServiceManager.getBleSwitch() == BluetoothAdapter.STATE_ON) {
							if (isSportMode) {
								getSportData(0);
							} else {
								getSleepData(0);
							}

						}
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					}
				});

		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				inSleepTimeTv.setText(getTime(date));
			}
		});
		pwWakeTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				wakeTimeTv.setText(getTime(date));
			}
		});
		pwTime.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		pwWakeTime.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Acts only when the sport view is hidden, so repeated taps do nothing. The tab's icon bounds
	 * must be set, because setCompoundDrawables does not size drawables itself.
	 */
	private void showSportTabView() {
		if (sportView.getVisibility() != View.VISIBLE) {
			sportView.setVisibility(View.VISIBLE);
			sleepView.setVisibility(View.GONE);
			sportTab.setBackgroundResource(R.drawable.sport_select);
			sleepTab.setBackgroundResource(R.drawable.sleep_notselect);
			Drawable sportDrawable = getResources().getDrawable(
					R.drawable.tab_sport_on);
			sportDrawable.setBounds(0, 0,
					sportDrawable.getMinimumWidth(),
					sportDrawable.getMinimumHeight());
			sportTabTv.setCompoundDrawables(sportDrawable, null, null, null);
			sportTabTv.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.white));
			Drawable sleepDrawable = getResources().getDrawable(
					R.drawable.tab_sleep_off);
			sleepDrawable.setBounds(0, 0,
					sleepDrawable.getMinimumWidth(),
					sleepDrawable.getMinimumHeight());
			sleepTabTv.setCompoundDrawables(sleepDrawable, null, null, null);
			sleepTabTv.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.red_one));
			isSportMode = true;
		}
	}

	private void showSleepTabView() {
		if (sleepView.getVisibility() != View.VISIBLE) {
			sportView.setVisibility(View.GONE);
			sleepView.setVisibility(View.VISIBLE);
			sportTab.setBackgroundResource(R.drawable.sport_notselect);
			sleepTab.setBackgroundResource(R.drawable.sleep_select);
			Drawable sportDrawable = getResources().getDrawable(
					R.drawable.tab_sport_off);
			sportDrawable.setBounds(0, 0,
					sportDrawable.getMinimumWidth(),
					sportDrawable.getMinimumHeight());
			sportTabTv.setCompoundDrawables(sportDrawable, null, null, null);
			sportTabTv.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.red_one));
			Drawable sleepDrawable = getResources().getDrawable(
					R.drawable.tab_sleep_on);
			sleepDrawable.setBounds(0, 0,
					sleepDrawable.getMinimumWidth(),
					sleepDrawable.getMinimumHeight());
			sleepTabTv.setCompoundDrawables(sleepDrawable, null, null, null);
			sleepTabTv.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.white));
			isSportMode = false;
		}
	}

	/**
	 * Passes the displayed texts including their units: the extra named "stepNumber" carries the
	 * distance text, such as "2.5公里".
	 */
	private void gotoShare() {
		Intent intent = new Intent(SportActivity.this,ShareActivity.class);
		intent.putExtra("stepNumber", disTv.getText().toString());
		intent.putExtra("cal", tv_kio_cal.getText().toString());
		intent.putExtra("todayStep", tv_step.getText().toString());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sportTab:
			showSportTabView();
			break;
		case R.id.sleepTab:
			showSleepTabView();
			break;
		case R.id.layout_ble_msg:
			this.processMsgLayoutOnclick();
			break;
		case R.id.layout_step:
			startActivity(new Intent(this, StepActivity.class));
			break;
		case R.id.shareView:
			gotoShare();
			break;

		case R.id.targetLL:
			// The window is dimmed while a popup is open, and each popup's dismiss listener
			// restores alpha 1.
			backgroundAlpha(0.5f);
			pwOptions.showAtLocation(targetLL, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rankView:
			startActivity(new Intent(this, RankActivity.class));
			break;
		case R.id.layout_deep_sleep:
			startActivity(new Intent(this, SleepActivity.class));
			break;
		case R.id.inSleepTime:
			backgroundAlpha(0.5f);
			pwSleepInTime.showAtLocation(inSleepTime, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.wakeTime:
			backgroundAlpha(0.5f);
			// With Gravity.BOTTOM, showAtLocation uses the anchor view only for its window token,
			// so anchoring to inSleepTime still places the picker at the bottom.
			pwWakeUpTime.showAtLocation(inSleepTime, Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	/**
	 * Registers with the observer base so the set*State callbacks below reach this activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The saved goal is applied before updateStepUI, which parses tv_target, so the ring uses
		// the stored target. Without a stored goal, the layout's own text is used.
		String target_step = SharedPreferencesTools.getPreferenceValue(this,
				"step");
		if (target_step != null && !target_step.equals("")) {
			tv_target.setText(target_step);
		}
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
		StepEntity stepEntity = (StepEntity) mgSharePre
				.getSharePreferences(StepEntity.class);
		if (stepEntity != null) {
			updateStepUI(stepEntity);
		}
		processDeviceConn(layout_ble_msg, tvErrTips);
	}

	/**
	 * 将Date类型转换为时间格式字符串
	 *
	 * @param date
	 * @return
	 */
	private String getTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH时mm分");
		return sdf.format(date);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 *
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Each state callback ignores its flag and re-evaluates the connection banner from scratch.
	 */
	@Override
	public void setGattConnectState(boolean isOn) {
		Logger.e("setGattConnectState " + isOn);
		processDeviceConn(layout_ble_msg, tvErrTips);
	}

	@Override
	public void setBindState(boolean isOn) {
		Logger.e("setBindState " + isOn);
		processDeviceConn(layout_ble_msg, tvErrTips);
	}

	@Override
	public void setBleState(boolean isOn) {
		Logger.e("setBleState " + isOn);
		processDeviceConn(layout_ble_msg, tvErrTips);
	}

	@Override
	public void setNetworkState(boolean isOn) {
		Logger.e("setNetworkState " + isOn);
		processDeviceConn(layout_ble_msg, tvErrTips);
	}

	/**
	 * 计步及睡眠信息接收广播
	 */
	private BroadcastReceiver brPhone = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both handlers read their entity from preferences rather than the intent, so it must
			// already be stored when the broadcast arrives.
			String sAction = intent.getAction();
			if (sAction.equals("com.whty.blecall.ACTION_SEND_CUR_SP")) {
				onGetCurSp();
			}
			if (sAction.equals("com.whty.blecall.ACTION_SEND_SLEEP_SP")) {
				onGetCurSleep();
			}
		}
	};
}
