/*
 * Edits three wristband alarms (on/off, hour and minute, weekday repeat) and writes them to the
 * band over BLE. intLayout fills per-alarm arrays with defaults and, when a paired band profile is
 * saved, asks the band for its alarms. The reply (code 9) reaches hdTime, which saves it to
 * preferences; getSetting then loads it back into the arrays and initAlarm paints the views.
 * Toggles, time pickers and repeat dialogs edit the arrays and set isChanged. On back with
 * changes, sendAlarmXRZ sends slot 0 and each band acknowledgement (code 8) triggers the next
 * slot; after the third, the handler saves all three and closes, while a 3000 ms timer instead
 * reports failure.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.cylalix.bleswiping.ui.entity.SettingEntity;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;
import cn.com.cylalix.slmlib.HealthManager;
import cn.com.cylalix.slmlib.entities.AlarmEntity;
import cn.com.cylalix.slmlib.listeners.IHealthListener;

import com.bigkoo.pickerview.TimePopupWindow;

import java.text.DecimalFormat;
import java.util.Date;

public class AlarmSettingActivity extends BaseActivity implements
		View.OnClickListener, IHealthListener {

	private static String TAG = AlarmSettingActivity.class.getSimpleName();
	/**
	 * 时间选择PopupWindow
	 */
	private TimePopupWindow pwTime1;
	/**
	 * One hour-and-minute picker per alarm slot. Their selection and dismiss listeners are
	 * attached in onClick, not when the pickers are built.
	 */
	private TimePopupWindow pwTime2;
	private TimePopupWindow pwTime3;
	/**
	 * 重复
	 */
	private Dialog dateChooseDialog = null;
	/**
	 * 开关按钮
	 */
	private ToggleButton btn_alarm_open1;
	private ToggleButton btn_alarm_open2;
	private ToggleButton btn_alarm_open3;
	/**
	 * 时间布局
	 */
	private LinearLayout layout_time1;
	private LinearLayout layout_time2;
	private LinearLayout layout_time3;
	/**
	 * 重复布局
	 */
	private LinearLayout layout_repeat1;
	private LinearLayout layout_repeat2;
	private LinearLayout layout_repeat3;
	/**
	 * 闹钟时间
	 */
	private TextView tv_time1;
	private TextView tv_time2;
	private TextView tv_time3;
	/**
	 * 闹钟重复选择
	 */
	private TextView tv_repeat1;
	private TextView tv_repeat2;
	private TextView tv_repeat3;
	private LinearLayout layout_back;
	/**
	 * Pads hours and minutes to two digits, so hour 7 and minute 5 show as 07:05.
	 */
	DecimalFormat df = new DecimalFormat("00");
	/**
	 * These mirror the three toggles' checked state; alarmSwitch holds the same value as 1 or 0,
	 * and that is what gets sent and saved.
	 */
	private boolean bAlarm1 = false, bAlarm2 = false, bAlarm3 = false;
	/**
	 * Message codes for hdTime. A timeout is not handled directly; it is turned into MSG_SET_FAIL.
	 */
	private final static int MSG_TIME_OUT = 0;
	private final static int MSG_SET_SUCCESS = 1;
	private final static int MSG_SET_FAIL = 2;
	private final static int MSG_GET_SUCCESS = 3;
	/**
	 * Milliseconds allowed for the whole three-slot send, counted from the first send; the timer
	 * is not restarted per slot.
	 */
	private final static int TIMEOUT = 3000;
	/**
	 * Per-slot weekday flags, Monday first, as booleans for the repeat dialog. They are kept equal
	 * to repeatDate, which holds the same flags as 1 or 0 for getWeekText and createXRZInt.
	 */
	private boolean[][] areaState;
	private int[][] repeatDate;
	/**
	 * Per-slot on/off (1 or 0), hour and minute, indexed by alarm slot 0 to 2.
	 */
	private int[] alarmSwitch;
	private int[] alarmHour;
	private int[] alarmMinute;

	/**
	 * Slot of the next alarm to send. sendAlarmXRZ(i) leaves it at i + 1, so onDeviceRespData can
	 * tell whether slots remain.
	 */
	private int index = 0;
	@Override
	protected int getResID() {
		return R.layout.activity_alarm_set;
	}

	/**
	 * Sets defaults of every alarm off at 07:00, repeating Monday to Friday. These only reach the
	 * views through initAlarm, which runs after the band's read reply. The listener is added
	 * before the read request is sent, so the reply has a receiver.
	 */
	@Override
	protected void intLayout() {

		btn_alarm_open1 = (ToggleButton) findViewById(R.id.alarm1_open);
		btn_alarm_open2 = (ToggleButton) findViewById(R.id.alarm2_open);
		btn_alarm_open3 = (ToggleButton) findViewById(R.id.alarm3_open);
		layout_time1 = (LinearLayout) findViewById(R.id.layout_time1_set);
		layout_time2 = (LinearLayout) findViewById(R.id.layout_time2_set);
		layout_time3 = (LinearLayout) findViewById(R.id.layout_time3_set);
		layout_repeat1 = (LinearLayout) findViewById(R.id.layout_repeat1_set);
		layout_repeat2 = (LinearLayout) findViewById(R.id.layout_repeat2_set);
		layout_repeat3 = (LinearLayout) findViewById(R.id.layout_repeat3_set);
		tv_time1 = (TextView) findViewById(R.id.tv_time1_show);
		tv_time2 = (TextView) findViewById(R.id.tv_time2_show);
		tv_time3 = (TextView) findViewById(R.id.tv_time3_show);
		tv_repeat1 = (TextView) findViewById(R.id.tv_repeat1_show);
		tv_repeat2 = (TextView) findViewById(R.id.tv_repeat2_show);
		tv_repeat3 = (TextView) findViewById(R.id.tv_repeat3_show);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);

		// Row 0..2 is the alarm slot and column 0..6 is Monday..Sunday.
		areaState = new boolean[3][7];
		repeatDate = new int[3][7];
		alarmSwitch = new int[3];
		alarmHour = new int[3];
		alarmMinute = new int[3];
		for (int i = 0; i < 3; i++) {
			areaState[i] = new boolean[] { true, true, true, true, true, false,
					false };
			repeatDate[i] = new int[] { 1, 1, 1, 1, 1, 0, 0 };
			alarmSwitch[i] = 0;
			alarmHour[i] = 7;
			alarmMinute[i] = 0;
		}
		// A saved band profile with a name stands for a paired band; without one no read is
		// requested and the defaults stay in the arrays.
		SharePreferencesUtil m_spBle = new SharePreferencesUtil(this);
		BleProfile m_objBle = (BleProfile) m_spBle
				.getSharePreferences(BleProfile.class);

		if (m_objBle != null && m_objBle.getName() != null) {
			// 从手环读取闹钟信息
			HealthManager.getInstance().addListener(this);
			byte[] arrAlarm = HealthManager.getInstance().getAlarm();
			ServiceManager.sendBleData(arrAlarm);
		}
		initTimePickers();

	}

	/**
	 * Copies the three alarms stored in SettingEntity into the arrays, converting each week mask
	 * with getWeekRepeat; if any of the three is missing, nothing changes. It updates only the
	 * time texts, so initAlarm must follow to refresh the toggles and repeat labels.
	 */
	private void getSetting() {
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
		SettingEntity entity = (SettingEntity) mgSharePre
				.getSharePreferences(SettingEntity.class);
		AlarmEntity[] alarms_settings = new AlarmEntity[3];
		if (entity.getAlarmEntity1() == null
				|| entity.getAlarmEntity2() == null
				|| entity.getAlarmEntity3() == null) {

		} else {
			alarms_settings[0] = entity.getAlarmEntity1();
			alarms_settings[1] = entity.getAlarmEntity2();
			alarms_settings[2] = entity.getAlarmEntity3();
			if (alarms_settings == null || alarms_settings[0] == null
					|| alarms_settings[1] == null
					|| alarms_settings[2] == null) {

			} else {
				for (int i = 0; i < 3; i++) {
					alarmSwitch[i] = alarms_settings[i].isStatus() ? 1 : 0;
					alarmHour[i] = alarms_settings[i].getHour();
					alarmMinute[i] = alarms_settings[i].getMinute();
					// Example: a stored week of 62 becomes [1,1,1,1,1,0,0], Monday to Friday, and
					// areaState gets the same flags as booleans.
					repeatDate[i] = getWeekRepeat(alarms_settings[i].getWeek());
					for (int j = 0; j < 7; j++) {
						areaState[i][j] = repeatDate[i][j] == 1;
					}
				}
				tv_time1.setText(df.format(alarmHour[0]) + ":"
						+ df.format(alarmMinute[0]));
				tv_time2.setText(df.format(alarmHour[1]) + ":"
						+ df.format(alarmMinute[1]));
				tv_time3.setText(df.format(alarmHour[2]) + ":"
						+ df.format(alarmMinute[2]));
			}
		}
	}

	/**
	 * Pushes the arrays into the views for all three slots. setChecked fires the
	 * OnCheckedChangeListener, which rewrites alarmSwitch with the same value, but not the
	 * OnClickListener. Refreshing from the band therefore does not set isChanged.
	 */
	public void initAlarm() {
		if (alarmSwitch[0] == 1) {
			btn_alarm_open1.setChecked(true);
		} else {
			btn_alarm_open1.setChecked(false);
		}
		tv_time1.setText(df.format(alarmHour[0]) + ":"
				+ df.format(alarmMinute[0]));
		tv_repeat1.setText(getWeekText(repeatDate[0]));

		if (alarmSwitch[1] == 1) {
			btn_alarm_open2.setChecked(true);
		} else {
			btn_alarm_open2.setChecked(false);
		}

		tv_time2.setText(df.format(alarmHour[1]) + ":"
				+ df.format(alarmMinute[1]));
		tv_repeat2.setText(getWeekText(repeatDate[1]));

		if (alarmSwitch[2] == 1) {
			btn_alarm_open3.setChecked(true);
		} else {
			btn_alarm_open3.setChecked(false);
		}
		tv_time3.setText(df.format(alarmHour[2]) + ":"
				+ df.format(alarmMinute[2]));
		tv_repeat3.setText(getWeekText(repeatDate[2]));
	}

	/**
	 * 得到周信息
	 */
	private String getWeekText(int weekdate[]) {
		// Maps a Monday-first 0/1 array to a label. Exactly Monday to Friday gives the workday
		// label, exactly Saturday and Sunday the weekend label, and all seven the every-day label.
		// Anything else lists each set day in order, each followed by a space except Sunday, so
		// [1,0,1,0,0,0,0] gives two names with a trailing space. All zeros yields an empty string.
		String week_text = "";
		if (weekdate[0] == 1 && weekdate[1] == 1 && weekdate[2] == 1
				&& weekdate[3] == 1 && weekdate[4] == 1 && weekdate[5] == 0
				&& weekdate[6] == 0) {
			week_text = "工作日";
		} else if (weekdate[0] == 0 && weekdate[1] == 0 && weekdate[2] == 0
				&& weekdate[3] == 0 && weekdate[4] == 0 && weekdate[5] == 1
				&& weekdate[6] == 1) {
			week_text = "周末";
		} else if (weekdate[0] == 1 && weekdate[1] == 1 && weekdate[2] == 1
				&& weekdate[3] == 1 && weekdate[4] == 1 && weekdate[5] == 1
				&& weekdate[6] == 1) {
			week_text = "每天";
		} else {
			if (weekdate[0] == 1) {
				week_text = week_text + "周一 ";
			}
			if (weekdate[1] == 1) {
				week_text = week_text + "周二 ";
			}
			if (weekdate[2] == 1) {
				week_text = week_text + "周三 ";
			}
			if (weekdate[3] == 1) {
				week_text = week_text + "周四 ";
			}
			if (weekdate[4] == 1) {
				week_text = week_text + "周五 ";
			}
			if (weekdate[5] == 1) {
				week_text = week_text + "周六 ";
			}
			if (weekdate[6] == 1) {
				week_text = week_text + "周日";
			}
		}
		return week_text;
	}

	/**
	 * Each toggle gets two listeners. The click listener marks the edit in onClick, while the
	 * checked-change listener keeps the bAlarm flag and alarmSwitch in step with the toggle.
	 */
	@Override
	protected void setListener() {
		btn_alarm_open1.setOnClickListener(this);
		// 开关控制
		btn_alarm_open1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						bAlarm1 = isChecked;
						if (bAlarm1) {
							alarmSwitch[0] = 1;
						} else {
							alarmSwitch[0] = 0;
						}
					}

				});
		btn_alarm_open2.setOnClickListener(this);
		btn_alarm_open2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						bAlarm2 = isChecked;
						if (bAlarm2) {
							alarmSwitch[1] = 1;
						} else {
							alarmSwitch[1] = 0;
						}
					}

				});
		btn_alarm_open3.setOnClickListener(this);
		btn_alarm_open3
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						bAlarm3 = isChecked;
						if (bAlarm3) {
							alarmSwitch[2] = 1;
						} else {
							alarmSwitch[2] = 0;
						}
					}

				});
		layout_time1.setOnClickListener(this);
		layout_time2.setOnClickListener(this);
		layout_time3.setOnClickListener(this);
		layout_repeat1.setOnClickListener(this);
		layout_repeat2.setOnClickListener(this);
		layout_repeat3.setOnClickListener(this);
		// The back arrow and the hardware back key share one path. With edits, start the send
		// chain at slot 0 and arm the overall timeout; without edits, just close.
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isChanged) {
					index = 0;
					sendAlarmXRZ(index);

					// Only one timeout is posted. It is removed when the third acknowledgement
					// arrives; otherwise it fires 3000 ms after this and the activity closes with
					// a failure toast.
					hdTime.sendEmptyMessageDelayed(MSG_TIME_OUT, TIMEOUT);
				} else {
					finish();
				}

			}
		});

	}

	/**
	 * Set by any toggle click, time pick or repeat confirmation, and only ever set to true; both
	 * outcomes of a send finish the activity.
	 */
	private boolean isChanged = false;

	/**
	 * Consumes the back key in both branches, so with edits the activity closes only through the
	 * success or failure handler. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChanged) {
				index = 0;
				sendAlarmXRZ(index);

				hdTime.sendEmptyMessageDelayed(MSG_TIME_OUT, TIMEOUT);
			} else {
				finish();
			}
			ret = true;
		} else {

			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

	}

	/**
	 * Sends alarm slot i as a single-entry setAlarm frame and advances index to i + 1 before the
	 * reply can arrive. The week is packed by createXRZInt and the status comes from alarmSwitch.
	 * The progress dialog is shown, or kept showing, for each slot. The frame carries slot i
	 * zero-based, whereas the saved copy built in MSG_SET_SUCCESS uses i + 1.
	 */
	private void sendAlarmXRZ(int i) {
		index = i + 1;

		HealthManager mgAlarm = HealthManager.getInstance();
		AlarmEntity[] alarmEntities = new AlarmEntity[1];
		alarmEntities[0] = new AlarmEntity();
		alarmEntities[0].setIndex(i);
		alarmEntities[0].setStatus(alarmSwitch[i] == 1);
		alarmEntities[0].setWeek(createXRZInt(repeatDate[i]));
		alarmEntities[0].setHour(alarmHour[i]);
		alarmEntities[0].setMinute(alarmMinute[i]);
		byte[] arrAlarm = mgAlarm.setAlarm(alarmEntities);
		Log.e("alarm", "arrAlarm " + i + " " + ConvertUtil.bytesToHex(arrAlarm));
		ServiceManager.sendBleData(arrAlarm);
		showDialog();
	}

	/**
	 * Handles three kinds of row. Toggles mark the edit; time rows dim the window and open that
	 * slot's picker at the current time; repeat rows open the weekday dialog seeded with that
	 * slot's areaState. After the switch, every click re-attaches all picker listeners. Nothing
	 * else sets them, and this happens in the same call that opens a picker, before any selection.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.alarm1_open:
			isChanged = true;
			break;
		case R.id.layout_time1_set:
			backgroundAlpha(0.5f);
			pwTime1.showAtLocation(layout_time1, Gravity.BOTTOM, 0, 0,
					new Date());
			break;
		case R.id.layout_repeat1_set:
			// 闹钟重复选择
			dateChooseDialog = DialogUtils.getAlarmDateDialog(this,
					areaState[0], new View.OnClickListener() {
						// On confirm, reads the seven dialog toggles Monday to Sunday into
						// areaState[0], rebuilds repeatDate[0] from them and refreshes the label.
						// It then dismisses and drops the dialog, so the next open builds a new
						// one.
						@Override
						public void onClick(View v) {
							isChanged = true;

							ToggleButton iv_Monday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Monday_choose);
							ToggleButton iv_Tuesday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Tuesday_choose);
							ToggleButton iv_Wednesday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Wednesday_choose);
							ToggleButton iv_Thursday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Thursday_choose);
							ToggleButton iv_Friday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Friday_choose);
							ToggleButton iv_Saturday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Saturday_choose);
							ToggleButton iv_Sunday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Sunday_choose);
							areaState[0][0] = iv_Monday_choose.isChecked();
							areaState[0][1] = iv_Tuesday_choose.isChecked();
							areaState[0][2] = iv_Wednesday_choose.isChecked();
							areaState[0][3] = iv_Thursday_choose.isChecked();
							areaState[0][4] = iv_Friday_choose.isChecked();
							areaState[0][5] = iv_Saturday_choose.isChecked();
							areaState[0][6] = iv_Sunday_choose.isChecked();
							for (int i = 0; i < 7; i++) {
								repeatDate[0][i] = areaState[0][i] ? 1 : 0;
							}
							tv_repeat1.setText(getWeekText(repeatDate[0]));
							if (dateChooseDialog != null
									&& dateChooseDialog.isShowing()) {
								dateChooseDialog.dismiss();
								dateChooseDialog = null;
							}
						}
					});
			// The confirm listener reads this field, so it must already hold the new dialog;
			// show() follows the assignment for that reason.
			dateChooseDialog.show();
			break;
		case R.id.alarm2_open:
			// 设置闹钟开关
			isChanged = true;
			break;

		case R.id.layout_time2_set:
			backgroundAlpha(0.5f);
			pwTime2.showAtLocation(layout_time2, Gravity.BOTTOM, 0, 0,
					new Date());
			break;
		case R.id.layout_repeat2_set:
			// 闹钟重复选择
			dateChooseDialog = DialogUtils.getAlarmDateDialog(this,
					areaState[1], new View.OnClickListener() {
						// Same steps as slot 0, writing row 1 of areaState and repeatDate and
						// tv_repeat2.
						public void onClick(View v) {
							isChanged = true;
							ToggleButton iv_Monday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Monday_choose);
							ToggleButton iv_Tuesday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Tuesday_choose);
							ToggleButton iv_Wednesday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Wednesday_choose);
							ToggleButton iv_Thursday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Thursday_choose);
							ToggleButton iv_Friday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Friday_choose);
							ToggleButton iv_Saturday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Saturday_choose);
							ToggleButton iv_Sunday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Sunday_choose);
							areaState[1][0] = iv_Monday_choose.isChecked();
							areaState[1][1] = iv_Tuesday_choose.isChecked();
							areaState[1][2] = iv_Wednesday_choose.isChecked();
							areaState[1][3] = iv_Thursday_choose.isChecked();
							areaState[1][4] = iv_Friday_choose.isChecked();
							areaState[1][5] = iv_Saturday_choose.isChecked();
							areaState[1][6] = iv_Sunday_choose.isChecked();
							for (int i = 0; i < 7; i++) {
								repeatDate[1][i] = areaState[1][i] ? 1 : 0;
							}
							tv_repeat2.setText(getWeekText(repeatDate[1]));
							if (dateChooseDialog != null
									&& dateChooseDialog.isShowing()) {
								dateChooseDialog.dismiss();
								dateChooseDialog = null;
							}
						}
					});
			dateChooseDialog.show();
			break;
		case R.id.alarm3_open:
			// 设置闹钟开关
			isChanged = true;
			break;
		case R.id.layout_time3_set:
			backgroundAlpha(0.5f);
			pwTime3.showAtLocation(layout_time3, Gravity.BOTTOM, 0, 0,
					new Date());
			break;
		case R.id.layout_repeat3_set:
			// 闹钟重复选择
			dateChooseDialog = DialogUtils.getAlarmDateDialog(this,
					areaState[2], new View.OnClickListener() {
						// Same steps as slot 0, writing row 2 of areaState and repeatDate and
						// tv_repeat3.
						public void onClick(View v) {
							isChanged = true;
							ToggleButton iv_Monday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Monday_choose);
							ToggleButton iv_Tuesday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Tuesday_choose);
							ToggleButton iv_Wednesday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Wednesday_choose);
							ToggleButton iv_Thursday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Thursday_choose);
							ToggleButton iv_Friday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Friday_choose);
							ToggleButton iv_Saturday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Saturday_choose);
							ToggleButton iv_Sunday_choose = (ToggleButton) dateChooseDialog
									.findViewById(R.id.iv_Sunday_choose);
							areaState[2][0] = iv_Monday_choose.isChecked();
							areaState[2][1] = iv_Tuesday_choose.isChecked();
							areaState[2][2] = iv_Wednesday_choose.isChecked();
							areaState[2][3] = iv_Thursday_choose.isChecked();
							areaState[2][4] = iv_Friday_choose.isChecked();
							areaState[2][5] = iv_Saturday_choose.isChecked();
							areaState[2][6] = iv_Sunday_choose.isChecked();
							for (int i = 0; i < 7; i++) {
								repeatDate[2][i] = areaState[2][i] ? 1 : 0;
							}
							tv_repeat3.setText(getWeekText(repeatDate[2]));
							if (dateChooseDialog != null
									&& dateChooseDialog.isShowing()) {
								dateChooseDialog.dismiss();
								dateChooseDialog = null;
							}
						}
					});
			dateChooseDialog.show();
			break;
		default:
			break;
		}
		// 时间选择后回调
		pwTime1.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				isChanged = true;
				// Date.getHours and getMinutes give the picked time in the default time zone. Only
				// these two fields are kept; the date part is ignored.
				alarmHour[0] = date.getHours();
				alarmMinute[0] = date.getMinutes();
				tv_time1.setText(df.format(alarmHour[0]) + ":"
						+ df.format(alarmMinute[0]));
			}
		});

		// 时间选择器关闭后恢复背景
		pwTime1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// Restores full opacity when the picker closes, undoing backgroundAlpha(0.5f) from
			// onClick.
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		// 时间选择后回调
		pwTime2.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				isChanged = true;
				alarmHour[1] = date.getHours();
				alarmMinute[1] = date.getMinutes();
				tv_time2.setText(df.format(alarmHour[1]) + ":"
						+ df.format(alarmMinute[1]));

			}
		});

		// 时间选择器关闭后恢复背景
		pwTime2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		// 时间选择后回调
		pwTime3.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				isChanged = true;
				alarmHour[2] = date.getHours();
				alarmMinute[2] = date.getMinutes();
				tv_time3.setText(df.format(alarmHour[2]) + ":"
						+ df.format(alarmMinute[2]));
			}
		});
		// 时间选择器关闭后恢复背景
		pwTime3.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Builds the three hour-minute pickers starting at the current time. Called from intLayout, so
	 * they exist before any click reaches onClick.
	 */
	private void initTimePickers() {
		pwTime1 = new TimePopupWindow(this, TimePopupWindow.Type.HOURS_MINS);
		pwTime1.setTime(new Date());

		pwTime2 = new TimePopupWindow(this, TimePopupWindow.Type.HOURS_MINS);
		pwTime2.setTime(new Date());

		pwTime3 = new TimePopupWindow(this, TimePopupWindow.Type.HOURS_MINS);
		pwTime3.setTime(new Date());
	}

	/**
	 * Splits a 7-bit week mask into a Monday-first array. day[i] is bit 6 - i of week, so bit 6 is
	 * Sunday and bits 5..0 are Monday..Saturday; the second loop rotates Sunday to the end.
	 * Example: 62 = 0111110 gives day [0,1,1,1,1,1,0] and returns [1,1,1,1,1,0,0].
	 */
	private int[] getWeekRepeat(int week) {
		// 将7位的周掩码拆成每一位
		int[] day = new int[7];
		int[] day2 = new int[7];
		day[0] = (week >> 6);
		for (int i = 1; i < 7; i++) {
			// The lower shift minus twice the next higher shift leaves one bit. Example for i = 1
			// and week 62: (62 >> 5) - (62 >> 6) * 2 = 1 - 0 = 1.
			day[i] = (week >> (6 - i)) - (week >> (7 - i)) * 2;
		}
		// 将 数据变为周一至周日格式[1,1,1,0,0,1,1]
		// 第一位为周日
		for (int i = 0; i < 6; i++) {
			day2[i] = day[i + 1];
		}
		day2[6] = day[0];
		return day2;
	}

	/**
	 * Inverse of getWeekRepeat. It moves Sunday from the last position to the front, then shifts
	 * each flag in from the right so change[0] ends as the top bit. Example: [1,1,1,1,1,0,0]
	 * becomes change [0,1,1,1,1,1,0] and s = 62. Flags must be 0 or 1, or the sum spills into
	 * neighbouring bits.
	 */
	private int createXRZInt(int[] data) {
		// 将周一至周日格式转为周日在首位的格式后合成整数
		int s = 0;
		int[] change = new int[data.length];
		// 将需要转换的数值进行转换
		for (int i = 1; i < data.length; i++) {
			change[i] = data[i - 1];
		}
		change[0] = data[data.length - 1];
		for (int i = 0; i < change.length; i++) {
			s = (s << 1) + change[i];
		}
		return s;
	}

	/**
	 * 设置添加屏幕的背景透明度
	 *
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window: 0.5 dims it behind an open picker and 1
		// restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * This listener callback takes no action, and neither do onHealthRespData and
	 * onHealthContinueData.
	 */
	@Override
	public void onFindMobile() {

	}

	@Override
	protected void onPause() {
		// Listener registration follows the lifecycle: removed here, added again in onResume, and
		// removed once more in onDestroy.
		HealthManager.getInstance().removeListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		HealthManager.getInstance().addListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HealthManager.getInstance().removeListener(this);
	}

	/**
	 * Code 8 acknowledges one alarm write. While index is below 3 the next slot is sent; after the
	 * third, the timeout is cancelled and success is posted. Example: acknowledgements after slots
	 * 0, 1 and 2 see index 1, 2 and 3, so two more sends and then MSG_SET_SUCCESS. Code 9 carries
	 * the alarms read from the band and is passed to hdTime for the UI work.
	 */
	@Override
	public void onDeviceRespData(int what, Object obj) {

		Log.e(TAG, "onDeviceRespData");
		switch (what) {
		case 8:
			// 单个闹钟设置成功，继续发送下一个
			if (index < 3) {
				sendAlarmXRZ(index);

			} else {
				hdTime.removeMessages(MSG_TIME_OUT);
				hdTime.sendEmptyMessage(MSG_SET_SUCCESS);
			}
			break;
		case 9:
			// 读取到手环闹钟信息
			AlarmEntity[] arrAlarm = (AlarmEntity[]) obj;
			hdTime.obtainMessage(MSG_GET_SUCCESS, arrAlarm).sendToTarget();
			break;
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the activity.
	 */
	private Handler hdTime = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIME_OUT:
				// MSG_TIME_OUT only queues MSG_SET_FAIL, so the failure toast and finish happen in
				// one place.
				hdTime.sendEmptyMessage(MSG_SET_FAIL);
				break;
			case MSG_SET_SUCCESS:
				disDialog();
				Toast.makeText(AlarmSettingActivity.this, "设置成功",
						Toast.LENGTH_SHORT).show();

				// Rebuilds all three alarms from the arrays and stores them in the existing
				// SettingEntity. It uses the same key that MSG_GET_SUCCESS derives from the
				// class's simple name, so getSetting on the next visit sees these values.
				SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
						AlarmSettingActivity.this);
				SettingEntity entity = (SettingEntity) mgSharePre
						.getSharePreferences(SettingEntity.class);
				AlarmEntity[] arrAlarm = new AlarmEntity[3];
				for (int i = 0; i < 3; i++) {
					arrAlarm[i] = new AlarmEntity();
					arrAlarm[i].setHour(alarmHour[i]);
					arrAlarm[i].setMinute(alarmMinute[i]);
					arrAlarm[i].setIndex(i + 1);
					arrAlarm[i].setWeek(createXRZInt(repeatDate[i]));
					arrAlarm[i].setStatus(alarmSwitch[i] == 1);
				}
				entity.setAlarmEntity1(arrAlarm[0]);
				entity.setAlarmEntity2(arrAlarm[1]);
				entity.setAlarmEntity3(arrAlarm[2]);
				mgSharePre.setSharePreferences(entity, "SettingEntity");

				finish();
				break;
			case MSG_SET_FAIL:
				disDialog();
				Toast.makeText(AlarmSettingActivity.this, "设置失败，请检查手环连接状态后再试一次",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case MSG_GET_SUCCESS:
				// Needs at least three entries in the read reply. It saves them first and then
				// reloads through getSetting, so week masks are converted the same way as stored
				// data.
				AlarmEntity[] arrAlarm2 = (AlarmEntity[]) msg.obj;
				SharePreferencesUtil mgSharePre2 = new SharePreferencesUtil(
						AlarmSettingActivity.this);
				SettingEntity settingEntity = (SettingEntity) mgSharePre2
						.getSharePreferences(SettingEntity.class);
				settingEntity.setAlarmEntity1(arrAlarm2[0]);
				settingEntity.setAlarmEntity2(arrAlarm2[1]);
				settingEntity.setAlarmEntity3(arrAlarm2[2]);
				mgSharePre2.setSharePreferences(settingEntity,
						SettingEntity.class.getSimpleName());
				getSetting();
				initAlarm();
				break;
			}
		}
	};

	@Override
	public void onHealthRespData(int what, Object obj) {

	}

	@Override
	public void onHealthContinueData(byte[] arrData) {

	}

	private Dialog baseProgress;

	/**
	 * Creates the progress dialog once and reuses it for every slot sent; only disDialog, on
	 * success or failure, dismisses it.
	 */
	public void showDialog() {
		if (baseProgress == null)
			baseProgress = DialogUtils.showAnimationDialog(this,
					R.string.setalarm);
		if (!baseProgress.isShowing())
			baseProgress.show();
	}

	public void disDialog() {
		if (baseProgress != null && baseProgress.isShowing()) {
			baseProgress.dismiss();
		}
	}

}
