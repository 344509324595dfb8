/*
 * Keeps a paired Bluetooth LE device connected in the background and relays data both ways between
 * it and the phone. onStartCommand binds BleService. Once bound, the service registers cbBle for
 * link events, connects to the saved address, starts a reconnect loop and listens for SMS and
 * call-state broadcasts. Those events are encoded through HealthManager and written to the device
 * via ServiceManager. Device replies arrive through cbBle or the IHealthListener callbacks and are
 * posted to main-thread handlers, which save them to shared preferences or a SQLite table and
 * announce them with app broadcasts. The health listener is added in onCreate and removed in
 * onDestroy.
 */
package cn.com.cylalix.bleswiping.ui.services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import cn.com.cylalix.bleservice.BleService;
import cn.com.cylalix.bleservice.IBleCallback;
import cn.com.cylalix.bleservice.IBleService;
import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.ui.consts.DeviceType;
import cn.com.cylalix.bleswiping.ui.entity.HisSpEntity;
import cn.com.cylalix.bleswiping.ui.entity.SettingEntity;
import cn.com.cylalix.bleswiping.ui.entity.SleepEntity;
import cn.com.cylalix.bleswiping.ui.entity.StepEntity;
import cn.com.cylalix.bleswiping.ui.entity.StepRawEntity;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.utils.DeviceDataAnalyser;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.bleswiping.utils.DBServices;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.slmlib.BleManager;
import cn.com.cylalix.slmlib.HealthManager;
import cn.com.cylalix.slmlib.UpgradeManager;
import cn.com.cylalix.slmlib.consts.SlmConst;
import cn.com.cylalix.slmlib.entities.DeviceConfigEntity;
import cn.com.cylalix.slmlib.entities.HealthInfoEntity;
import cn.com.cylalix.slmlib.entities.ServicePropEntity;
import cn.com.cylalix.slmlib.listeners.IHealthListener;

import com.androidcat.utilities.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements IHealthListener so HealthManager reports parsed device replies here; most of those
 * callbacks post to the handlers below rather than saving or showing anything themselves.
 */
public class NotifyService extends Service implements IHealthListener {
    private final static String TAG = "NofityService";

    /**
     * Period of the reconnect loop in milliseconds; onDescriptorWrite uses a third of it, 1000 ms,
     * as the delay before the time sync.
     */
    private static final int DELAY_TIME = 3000;

    /**
     * What codes handled by hdUI; both store the message object as a serialized database row.
     */
    private static final int MSG_RAW_DATA = 2;
    private static final int MSG_HIS_DATA = 3;

    /**
     * hdUI codes: MSG_CALL_PHONE starts the find-phone alert and MSG_TIME_OUT closes it and stops
     * the ringtone.
     */
    private static final int MSG_CALL_PHONE = 1;
    private static final int MSG_TIME_OUT = 0;

    /**
     * MSG_GET_CONFIG, UPDATE_CONFIG, UPDATE_BATTY and MSG_SYNC_TIME are the codes handled by
     * m_blehandler.
     */
    private static final int MSG_GET_CONFIG = 5;
    private static final int TIME_OUT = 5000;
    private static final int MSG_SYNC_TIME = 8;
    private static final int MSG_FIRMWARE_VAR = 4;

    private static final int MSG_CONNECT_TIMEOUT = 32;
    /**
     * Binder to BleService: null until onServiceConnected and again after onServiceDisconnected.
     * It is static and is also copied into ServiceManager.m_srvBle when the connection is made.
     */
    private static IBleService m_srvBle = null;

    private static final int UPDATE_CONFIG = 6;
    private static final int UPDATE_BATTY = 7;

    private static final int TYPE_SPORT_DATA = 16;// 运动信息
    private static final int TYPE_HIS_SPORT_DATA = 17;// 运动历史
    private static final int TYPE_RAW_SPORT_DATA = 18;// 运动log
    private static final int TYPE_SLEEP_DATA = 19;// 睡眠信息
    private static final int TYPE_FIRMWARE_VER = 20;// 获取固件信息
    private static final int TYPE_RAW_SPORT_XRZ_DATA = 21;// 运动log
    private static final int TYPE_CONTINUE_SLEEP_DATA = 22; // 持续
    /**
     * Last battery level received in onDeviceRespData.
     */
    private int batty;
    private boolean isSportRead;
    private boolean isSportHisRead;

    /**
     * Looping alarm player for the find-phone alert; playMusic creates it lazily, and stopMusic
     * releases it and sets it back to null.
     */
    private MediaPlayer m_mpMedia = null;
    /**
     * Find-phone dialog currently on screen, or null when none is shown.
     */
    private android.app.AlertDialog m_adAlert = null;
    private HealthManager mgHealth = null;
    private ByteBuffer m_buffSleep = null;

    public NotifyService() {
    }

    /**
     * Created without a Looper while the service is constructed, so it runs on the main thread.
     * Binder and health callbacks that post here get their saving and broadcasting done there, one
     * message at a time in order.
     */
    @SuppressLint("HandlerLeak")
    private Handler hdBle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Current totals are saved first and announced second, so a listener that reads
                // StepEntity on the broadcast sees the new values.
                case TYPE_SPORT_DATA:
                    saveSportData(msg);
                    onGetCurSpListener();
                    break;
                case TYPE_HIS_SPORT_DATA:
                    // History and raw records go into the SQLite table as serialized objects,
                    // tagged with these names.
                    setDataBase("HisSp", msg.obj);
                    break;
                case TYPE_RAW_SPORT_DATA:
                    setDataBase("RawSp", msg.obj);
                    break;
                case TYPE_SLEEP_DATA:
                    saveSleepData(msg);
                    onGetSleepDataListener((byte[]) msg.obj);
                    break;
                // Raw detail arrives as a List of Integer whose last three entries are a trailer,
                // not detail values.
                case TYPE_RAW_SPORT_XRZ_DATA:
                    List<Integer> lstHealthDetail = (List<Integer>) msg.obj;
                    // The trailer holds the year, a packed month and day, and one further value.
                    // The packed value is read as hex: the last two hex digits give the day and
                    // the digits before them give the month. For example, 0x30F becomes 30f, so
                    // month 3 and day 15, written as 03 and 15. The packed value needs at least
                    // three hex digits, otherwise the month substring is empty and parseInt
                    // throws.
                    int year = lstHealthDetail.get(lstHealthDetail.size() - 3);
                    String date = Integer.toHexString(lstHealthDetail.get(
                            lstHealthDetail.size() - 2));
                    int month = Integer.parseInt(
                            date.substring(0, date.length() - 2), 16);
                    int day = Integer.parseInt(
                            date.substring(date.length() - 2), 16);
                    // Removes the three trailer values so that only the detail entries end up in
                    // the stored string.
                    lstHealthDetail.remove(lstHealthDetail.size() - 1);
                    lstHealthDetail.remove(lstHealthDetail.size() - 1);
                    lstHealthDetail.remove(lstHealthDetail.size() - 1);
                    StepRawEntity stepRawEntity = new StepRawEntity();
                    DecimalFormat df = new DecimalFormat("00");
                    String today2 = year + "-" + df.format(month) + "-"
                            + df.format(day);
                    stepRawEntity.setDate(today2);
                    stepRawEntity.setRawData(lstHealthDetail.toString());
                    // Stored under the class's simple name, which replaces any earlier raw record,
                    // and then announced by broadcast.
                    SharePreferencesUtil.setSharePreferences(stepRawEntity,
                            StepRawEntity.class.getSimpleName(), NotifyService.this);
                    onGetStepDataListener();
                    break;
                // Codes posted by cbBle.setBleSwitch and setBleState; the int travels as a boxed
                // Integer in msg.obj.
                case 8192:
                    int nSwith = (Integer) msg.obj;
                    onBleSwitchListener(nSwith);
                    break;
                case 8193:
                    int nType = (Integer) msg.obj;
                    onBleStateListener(nType);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Main-thread handler for device configuration, battery and time-sync work, fed by
     * onDeviceRespData and onDescriptorWrite.
     */
    @SuppressLint("HandlerLeak")
    private Handler m_blehandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_GET_CONFIG:
                    LogUtil.e(TAG, "MSG_GET_CONFIG");
                    break;
                case UPDATE_CONFIG:
                    LogUtil.e(TAG, "msg:" + msg.obj.toString());
                    // Copies the firmware version, lift-wrist and vibrate settings into the stored
                    // SettingEntity and keeps its other fields. The firmware version is also
                    // written to its own preference key. The stored SettingEntity is used without
                    // a null check, so it must already exist.
                    DeviceConfigEntity objConfig = (DeviceConfigEntity) msg.obj;
                    SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
                            NotifyService.this);
                    SettingEntity settingEntity = (SettingEntity) mgSharePre
                            .getSharePreferences(SettingEntity.class);
                    settingEntity.setHex_verison(objConfig.getHex_ver());
                    settingEntity.setUp_view(objConfig.getLiftwrist());
                    settingEntity.setDown_vibrate_setting(objConfig.getVibrate());
                    mgSharePre.setSharePreferences(settingEntity, "SettingEntity");
                    SharedPreferencesTools.setPreferenceValue(NotifyService.this, "FirmwareVer", objConfig.getHex_ver());
                    break;
                // Same battery update as onDeviceRespData case 3, done here on the handler thread.
                case UPDATE_BATTY:
                    SharePreferencesUtil mgSharePre2 = new SharePreferencesUtil(
                            NotifyService.this);
                    SettingEntity settingEntity2 = (SettingEntity) mgSharePre2
                            .getSharePreferences(SettingEntity.class);
                    settingEntity2.setEquip_battery((Integer) msg.obj);
                    mgSharePre2.setSharePreferences(settingEntity2, "SettingEntity");
                    break;
                // Posted 1000 ms after a descriptor write: sends the phone's time to the device,
                // then tells the app that a connection has started.
                case MSG_SYNC_TIME:
                    LogUtil.e(TAG, "MSG_SYNC_TIME");
                    setSycTime();
                    Intent itPhone = new Intent();
                    itPhone.setAction("com.whty.ble.ACTION_CONNECT_START");
                    sendBroadcast(itPhone);
                    break;
            }
        }
    };

    /**
     * Called by BleService on binder threads. State changes are handed to hdBle, while discovery,
     * writes and notifications call the BLE managers directly on the calling thread.
     */
    private IBleCallback cbBle = new IBleCallback.Stub() {
        @Override
        public void setBleSwitch(int power) throws RemoteException {
            hdBle.obtainMessage(8192, power)
                    .sendToTarget();
        }

        @Override
        public void setBleState(int type) throws RemoteException {
            LogUtil.v(TAG, "Enter setBleState: type=" + type);

            hdBle.obtainMessage(8193, type)
                    .sendToTarget();
            LogUtil.v(TAG, "Leave setBleState");
        }

        @Override
        public void onServicesDiscovered() throws RemoteException {
            LogUtil.e(TAG, "onServicesDiscovered");

            // After discovery, asks BleManager for the first characteristic to enable. Each later
            // one is enabled from onDescriptorWrite, so notifications are switched on one at a
            // time.
            BleManager.getInstance().setBleType(DeviceType.BLETYPE_AUTO);
            ServicePropEntity objEntity = BleManager.getInstance().enableChara();
            if (objEntity != null) {
                LogUtil.e("onServicesDiscovered", "svr=" + objEntity.getSrv());
                ServiceManager.enableCharac(objEntity.getSrv(),
                        objEntity.getRead());
            } else {
                LogUtil.e("onServicesDiscovered", "prop is null");
            }
        }

        @Override
        public void onCharacteristicWrite(String uuid) throws RemoteException {
            // Write acknowledgements drive the firmware upgrade transfer inside UpgradeManager.
            UpgradeManager.getInstance().onDataChange(uuid);
        }

        @Override
        public void onDescriptorWrite(String uuid) throws RemoteException {
            LogUtil.e(TAG, "onDescriptorWrite:" + uuid);
            // Every descriptor write in the chain schedules its own time sync 1000 ms later.
            m_blehandler.sendEmptyMessageDelayed(MSG_SYNC_TIME, DELAY_TIME / 3);
            // The loop body runs at most once, because both paths end in break; a null entity
            // means no characteristic is left to enable.
            while (true) {
                ServicePropEntity objEntity = BleManager.getInstance()
                        .enableChara();
                if (objEntity == null)
                    break;
                LogUtil.e("onDescriptorWrite", "read=" + objEntity.getRead());
                ServiceManager.enableCharac(objEntity.getSrv(), objEntity
                        .getRead());
                // one descriptor write at a time: the next goes out when this one is written
                break;
            }
        }

        @Override
        public void onCharacteristicChanged(String uuid) throws RemoteException {
            // The notified bytes are not passed in; onDataChange reads them from ServiceManager's
            // response buffer.
            onDataChange(uuid);
        }
    };

    /**
     * Main-thread handler for the find-phone alert, which shows a dialog, and for storing data
     * messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler hdUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIME_OUT:
                    // The dialog may already be gone, for example when the user pressed OK and
                    // later cleared state.
                    if (m_adAlert != null && m_adAlert.isShowing()) {
                        m_adAlert.dismiss();
                        m_adAlert = null;
                    }
                    stopMusic();
                    break;
                case MSG_CALL_PHONE:
                    SharePreferencesUtil setSharePre = new SharePreferencesUtil(
                            NotifyService.this);
                    SettingEntity entity = (SettingEntity) setSharePre
                            .getSharePreferences(SettingEntity.class);
                    // The alert runs only when call_setting in the stored SettingEntity is 1.
                    if (entity.getCall_setting() == 1) {
                        getWatchCall();
                    }
                    break;
                case MSG_RAW_DATA:
                    setDataBase("RawSp", msg.obj);
                    break;
                case MSG_HIS_DATA:
                    setDataBase("HisSp", msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Used only to schedule runConnBle; it handles no messages of its own.
     */
    private Handler hdTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Tries to reconnect, then reschedules itself every DELAY_TIME ms until onDestroy removes it.
     * connBle does nothing when there is no saved address or the link is not in state 18.
     */
    private Runnable runConnBle = new Runnable() {
        public void run() {
            connBle(getAddr());
            hdTimer.postDelayed(this, DELAY_TIME);
        }
    };

    /**
     * Registered by registerPhoneService once BleService is bound; it turns phone events into
     * device messages.
     */
    private BroadcastReceiver brPhone = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String sAction = intent.getAction();
            LogUtil.e("connet", "sAction=" + sAction);
            if (sAction.equals("android.provider.Telephony.SMS_RECEIVED")) {
                SharePreferencesUtil setSharePre = new SharePreferencesUtil(
                        NotifyService.this);
                SettingEntity entity = (SettingEntity) setSharePre
                        .getSharePreferences(SettingEntity.class);
                // SMS forwarding runs only when msg_setting in SettingEntity is 1.
                if (entity.getMsg_setting() == 1) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Object[] objs = (Object[]) bundle.get("pdus");
                        if (objs != null) {
                            String phoneName = null;
                            StringBuffer sb = new StringBuffer();
                            // Each PDU is one part of a possibly multi-part message. The bodies
                            // are joined in order and the sender name from the last part is used,
                            // so one message goes to the device per broadcast.
                            for (Object obj : objs) {
                                SmsMessage msg = SmsMessage
                                        .createFromPdu((byte[]) obj);
                                Date date = new Date(
                                        msg.getTimestampMillis());
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss");
                                format.format(date);
                                System.out.println("number:"
                                        + msg.getOriginatingAddress() + "   body:"
                                        + msg.getDisplayMessageBody() + "  time:"
                                        + msg.getTimestampMillis());

                                // Falls back to the raw originating address when the contact
                                // lookup returns an empty string.
                                phoneName = getContactNameFromPhoneBook(
                                        NotifyService.this,
                                        msg.getOriginatingAddress());
                                if (phoneName.equals("")) {
                                    phoneName = msg.getOriginatingAddress();
                                }
                                sb.append(msg.getDisplayMessageBody());
                            }
                            sendMsg(phoneName, sb.toString());
                        }
                    }
                }
            } else if (intent.getAction().equals("com.whty.phone.ACTION_PHONE_STATE")) {
                // The call state comes from an app-defined broadcast's state extra; a missing
                // extra gives -1, which matches no case. Idle and off-hook both end the call
                // display on the device, and ringing sends the caller number.
                int nState = intent.getIntExtra("state", -1);
                String sName = null;
                switch (nState) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        sendCallEnd();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        sName = intent.getStringExtra("number");
                        sendPhoneCall(sName);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        sendCallEnd();
                        break;
                }
            }
        }
    };

    /**
     * Drives startup once BleService is bound and cleans up when that binding drops.
     */
    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.v(TAG, "Enter onServiceConnected");
            m_srvBle = IBleService.Stub.asInterface(service);
            ServiceManager.m_srvBle = m_srvBle;
            try {
                if (m_srvBle != null)
                    m_srvBle.registerCallback(cbBle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                SharePreferencesUtil m_spBle = new SharePreferencesUtil(
                        NotifyService.this);
                BleProfile m_objBle = (BleProfile) m_spBle
                        .getSharePreferences(BleProfile.class);
                // Sets auto device type before connecting to the saved address, as connBle also
                // does.
                BleManager.getInstance().setBleType(DeviceType.BLETYPE_AUTO);
                if (m_objBle != null && m_objBle.getAddr() != null)
                    m_srvBle.connect(m_objBle.getAddr());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Phone listeners and the reconnect loop start only after the binder exists, so the
            // connects and sends they trigger have a connection to use.
            registerPhoneService();
            hdTimer.postDelayed(runConnBle, DELAY_TIME);
            LogUtil.v(TAG, "Leave onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.v(TAG, "Enter onServiceDisconnected");
            try {
                // The callback is unregistered before the binder is dropped. m_srvBle then becomes
                // null, so connBle skips connecting until the next binding.
                if (m_srvBle != null)
                    m_srvBle.unregisterCallback(cbBle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            m_srvBle = null;

            LogUtil.v(TAG, "Enter onServiceDisconnected");
        }
    };

    /**
     * Saves the device's current totals with the bound device address and today's date;
     * reWriteStep later checks both before restoring steps.
     */
    private void saveSportData(Message msg) {
        SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
                NotifyService.this);
        BleProfile m_objBle = (BleProfile) mgSharePre
                .getSharePreferences(BleProfile.class);
        StepEntity stepEntity = (StepEntity) mgSharePre
                .getSharePreferences(StepEntity.class);
        HealthInfoEntity objHealth = (HealthInfoEntity) msg.obj;
        Date nowDay = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sf.format(nowDay);
        SharedPreferencesTools
                .setPreferenceValue(NotifyService.this, "updateDate", today);
        // BleProfile and StepEntity read from preferences are used without null checks, so both
        // must have been saved before.
        stepEntity.setMac(m_objBle.getAddr());
        stepEntity.setStep(objHealth.getStep());
        stepEntity.setCal(objHealth.getCal());
        stepEntity.setDis(objHealth.getDistance());
        stepEntity.setSaveTime(today);
        mgSharePre.setSharePreferences(stepEntity,
                StepEntity.class.getSimpleName());
    }

    /**
     * Stores the raw sleep bytes as a hex string under sleepData, then derives the sleep durations
     * from that stored string.
     */
    private void saveSleepData(Message msg) {
        SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
                NotifyService.this);
        Date nowDay = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sf.format(nowDay);
        SharedPreferencesTools
                .setPreferenceValue(NotifyService.this, "updateDate", today);
        byte[] arrSleep = (byte[]) msg.obj;
        String sleepDataStr = ConvertUtil.bytesToHex(arrSleep);
        SharedPreferencesTools.setPreferenceValue(NotifyService.this, "sleepData", sleepDataStr);
        saveAnalyzedSleepData(mgSharePre);
    }

    /**
     * Reads the saved hex back and splits it into deep, light and awake times, using the sleep-in
     * and wake-up thresholds from preferences. Both thresholds must parse as integers, and the
     * analyser's result must hold at least three numeric entries in that order.
     */
    private void saveAnalyzedSleepData(SharePreferencesUtil mgSharePre) {
        String sleepDataStr = SharedPreferencesTools.getPreferenceValue(
                NotifyService.this, "sleepData");
        SleepEntity sleepEntity = (SleepEntity) mgSharePre
                .getSharePreferences(SleepEntity.class);
        // Starts a fresh entity when none has been saved yet.
        if (sleepEntity == null) {
            sleepEntity = new SleepEntity();
        }
        String start = SharedPreferencesTools.getSleepGradaPrefValue(
                NotifyService.this, "sleepInGrada");
        String end = SharedPreferencesTools.getWKGradaPrefValue(
                NotifyService.this, "wkUpGrada");
        String[] sleepData = DeviceDataAnalyser.analyzeSleepData(
                Integer.parseInt(start), Integer.parseInt(end), sleepDataStr);
        sleepEntity.setDeepTime(Integer.parseInt(sleepData[0]));
        sleepEntity.setLightTime(Integer.parseInt(sleepData[1]));
        sleepEntity.setAwTime(Integer.parseInt(sleepData[2]));
        mgSharePre.setSharePreferences(sleepEntity, SleepEntity.class
                .getSimpleName());
    }

    private void onGetStepDataListener() {
        Intent intent = new Intent();
        intent.setAction("com.whty.blecall.ACTION_SEND_RAW_SP");
        sendBroadcast(intent);
    }

    /**
     * Registers this service with the HealthManager singleton so that parsed replies arrive
     * through the IHealthListener methods.
     */
    @Override
    public void onCreate() {
        LogUtil.v(TAG, "Enter onCreate");
        super.onCreate();
        mgHealth = HealthManager.getInstance();
        LogUtil.e(TAG, "mgHealth " + mgHealth);
        mgHealth.addListener(this);
        LogUtil.v(TAG, "Leave onCreate");
    }

    /**
     * Stops the reconnect loop before unbinding, so it makes no connect call on a dropped binder.
     * It then removes the receiver, the binding and the health listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hdTimer.removeCallbacks(runConnBle);
        unregisterReceiver(brPhone);
        unbindService(connService);
        mgHealth.removeListener(this);
    }

    /**
     * Binds BleService on each start command; the rest of startup continues in
     * connService.onServiceConnected.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.v(TAG, "Enter onStartCommand");
        bindService(new Intent(this, BleService.class), connService,
                BIND_AUTO_CREATE);
        LogUtil.v(TAG, "Leave onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Returns null, so other components can start this service but cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Listens for incoming SMS and for the app's phone-state broadcast. Priority 1000 places this
     * receiver early for ordered SMS broadcasts.
     */
    private void registerPhoneService() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.addAction("com.whty.phone.ACTION_PHONE_STATE");
        intentFilter.setPriority(1000);
        registerReceiver(brPhone, intentFilter);
    }

    /**
     * 从电话本中根据电话得到姓名
     */
    public String getContactNameFromPhoneBook(Context context, String phoneNum) {
        // Returns an empty string when there is no match, when the cursor is null, or when
        // contacts access is refused with SecurityException. Callers test for empty to fall back
        // to the number.
        String contactName = "";
        try {
            String[] projection = {
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            // The PhoneLookup filter URI matches the encoded number against stored numbers; only
            // the first row's display name is used.
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNum));
            Cursor pCur = context.getContentResolver().query(uri, projection,
                    null, null, null);
            if (pCur != null && pCur.getCount() > 0 && pCur.moveToFirst()) {
                contactName = pCur.getString(pCur.getColumnIndex(
                        ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if (pCur != null)
                pCur.close();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return contactName;
    }

    /**
     * Returns null while AppConst.IS_UNBINDING is set or when no non-empty address is saved, which
     * turns connBle into a no-op.
     */
    private String getAddr() {
        if (!AppConst.IS_UNBINDING) {
            SharePreferencesUtil spBle = new SharePreferencesUtil(NotifyService.this);
            BleProfile objBle = (BleProfile) spBle.getSharePreferences(BleProfile.class);
            if (objBle != null && objBle.getAddr() != null && !objBle.getAddr().equals("")) {
                return objBle.getAddr();
            }
        }
        return null;
    }

    /**
     * Connects only when the service reports state 18, so the periodic loop does not restart a
     * live or pending connection. With no binder it does nothing.
     */
    private void connBle(String addr) {
        LogUtil.v(TAG, "Enter connBle:" + addr);
        if (addr != null) {
            // 18 = disconnected state reported by the BLE service
            int nState = 18;
            try {
                if (m_srvBle != null)
                    nState = m_srvBle.getBleState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            try {
                if (nState == 18 && m_srvBle != null) {
                    BleManager.getInstance().setBleType(DeviceType.BLETYPE_AUTO);
                    m_srvBle.connect(addr);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            LogUtil.v(TAG, "Leave connBle");
        }
    }

    /**
     * Find-phone alert: loops the alarm ringtone and shows a dialog from the service context. The
     * user closes it, or MSG_TIME_OUT does after 6000 ms.
     */
    private void getWatchCall() {
        playMusic();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage("亲，你的手机已找到！");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopMusic();
                    }
                });
        m_adAlert = builder.create();
        // A dialog shown from a service needs a system window type to appear without an activity.
        // Models matching the checked name get TYPE_SYSTEM_ALERT; all others get TYPE_TOAST.
        if (android.os.Build.MODEL.contains("Coolpad")) {
            m_adAlert.getWindow()
                    .setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            m_adAlert.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_TOAST);
        }
        m_adAlert.show();
        // The timeout also stops the ringtone; pressing OK stops it earlier, and MSG_TIME_OUT's
        // isShowing check covers a dialog that is already closed.
        hdUI.sendEmptyMessageDelayed(MSG_TIME_OUT, 6000);
    }

    public void playMusic() {
        // MediaPlayer.create returns null when the ringtone cannot be opened, so the start is
        // guarded.
        if (m_mpMedia == null) {
            m_mpMedia = MediaPlayer
                    .create(getApplication(), RingtoneManager
                            .getActualDefaultRingtoneUri(getApplication(),
                                    RingtoneManager.TYPE_ALARM));
        }
        if (m_mpMedia != null) {
            m_mpMedia.setLooping(true);
            m_mpMedia.start();
        }
    }

    /**
     * Releases the player and clears the field so the next playMusic creates a new one; a second
     * call finds null and does nothing.
     */
    public void stopMusic() {
        if (m_mpMedia != null) {
            m_mpMedia.stop();
            m_mpMedia.release();
            m_mpMedia = null;
        }
    }

    /**
     * Serializes obj with Java serialization and inserts it as a blob, together with its name,
     * into table Test. obj must be Serializable; otherwise the resulting IOException is caught and
     * no row is written.
     */
    private void setDataBase(String name, Object obj) {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    arrayOutputStream);
            objectOutputStream.writeObject(obj);
            objectOutputStream.flush();
            byte data[] = arrayOutputStream.toByteArray();
            objectOutputStream.close();
            arrayOutputStream.close();
            ContentValues values = new ContentValues();
            values.put("dataname", name);
            values.put("data", data);
            DBServices db = new DBServices(this);
            if (db != null) {
                // createTable runs before every insert so that the table exists on first use.
                db.createTable();
                SQLiteDatabase database = db.getWritableDatabase();
                database.insert("Test", null, values);
                database.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the pending response from ServiceManager and feeds it to BleManager. The buffer is
     * cleared only when the parser reports a complete reply or the response equals the zero
     * pattern; otherwise it is kept for the next notification. If parsing throws, the flag stays
     * false and the buffer is not cleared.
     */
    private void onDataChange(String uuid) {
        boolean bIsFinish = false;
        byte[] arrData = ServiceManager.getResp();
        if (Arrays.equals(arrData, ConvertUtil
                .strToBytes("0000000000000000000000000000000000000000"))) {
            bIsFinish = true;
        } else {
            try {
                bIsFinish = BleManager.getInstance().onDataChange(uuid, arrData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bIsFinish) {
            ServiceManager.cleanResp();
        }
    }

    /**
     * Re-broadcasts the adapter power value from BleService as the switch extra.
     */
    private void onBleSwitchListener(int power) {
        Intent intent = new Intent();
        intent.setAction("com.whty.ble.ACTION_BLE_SWITCH");
        intent.putExtra("switch", power);
        sendBroadcast(intent);
    }

    /**
     * Maps service state 22 to the connected broadcast and 18 to the disconnected one; any other
     * state sends nothing.
     */
    private void onBleStateListener(int type) {
        String sAction = null;
        LogUtil.e("coolbear", "onBleStateListener:" + type);
        switch (type) {
            case 22:
                sAction = "com.whty.ble.ACTION_GATT_CONNECTED";
                break;
            case 18:
                sAction = "com.whty.ble.ACTION_GATT_DISCONNECTED";
                break;
        }
        if (sAction != null) {
            Intent intent = new Intent();
            intent.setAction(sAction);
            sendBroadcast(intent);
        }
    }

    private void onGetCurSpListener() {
        Intent intent = new Intent();
        intent.setAction("com.whty.blecall.ACTION_SEND_CUR_SP");
        sendBroadcast(intent);
    }

    /**
     * Carries the raw sleep bytes as an extra, next to the copy that saveSleepData stored.
     */
    private void onGetSleepDataListener(byte[] data) {
        Intent intent = new Intent();
        intent.setAction("com.whty.blecall.ACTION_SEND_SLEEP_SP");
        intent.putExtra("sleepData", data);
        sendBroadcast(intent);
    }

    /**
     * Sends the saved step and calorie totals back to the device only when they belong to the same
     * device address and were saved today by saveSportData. In that case getSaveTime must be
     * non-null.
     */
    private void reWriteStep() {
        SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
                NotifyService.this);
        BleProfile m_objBle = (BleProfile) mgSharePre
                .getSharePreferences(BleProfile.class);
        StepEntity stepEntity = (StepEntity) mgSharePre
                .getSharePreferences(StepEntity.class);
        Date nowDay = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sf.format(nowDay);
        if (m_objBle.getAddr() != null && stepEntity.getMac() != null) {

            if (m_objBle.getAddr().equals(stepEntity.getMac())
                    && stepEntity.getSaveTime().equals(today)) {
                byte[] arrStep = mgHealth.restoreSport(
                        (int) stepEntity.getStep(), (int) stepEntity.getCal());
                ServiceManager.sendBleData(arrStep);
                LogUtil.e("NofityService", "enter 1 " + stepEntity.getStep()
                        + " " + stepEntity.getDis() + " "
                        + stepEntity.getCal());
            }
        }
    }

    /**
     * SMS, call and time messages are all encoded by HealthManager and written to the device
     * through ServiceManager.sendBleData.
     */
    private void sendMsg(String name, String msg) {
        LogUtil.e(TAG, "sms:name--" + name + " msg--" + msg);
        byte[] arrMsgRecv = mgHealth.setReceivedSms(name, msg);
        ServiceManager.sendBleData(arrMsgRecv);
    }

    /**
     * The second text is a fixed incoming-call label shown with the caller.
     */
    private void sendPhoneCall(String name) {
        LogUtil.e(TAG, name);
        byte[] arrCallStart = mgHealth.setCallInComming(name, "来电呼入");
        ServiceManager.sendBleData(arrCallStart);
    }

    private void sendCallEnd() {
        byte[] arrCallEnd = mgHealth.setCallEnd();
        ServiceManager.sendBleData(arrCallEnd);
    }

    public void setSycTime() {
        LogUtil.e(TAG, "setSycTime");
        byte[] data = mgHealth.sysTime();
        ServiceManager.sendBleData(data);
    }

    /**
     * day is passed unchanged to HealthManager; getTodaySportData uses 0.
     */
    private void getSportData(int day) {
        Logger.d("获取运动数据");
        byte[] arrHealth = mgHealth.getSportData(day);
        ServiceManager.sendBleData(arrHealth);
    }


    /**
     * Looks up HealthManager itself instead of using the field; both refer to the same singleton.
     */
    public void getSleepData(int day) {
        HealthManager mgHealth = HealthManager.getInstance();
        byte[] arrSleep = mgHealth.getSleepData(day);
        ServiceManager.sendBleData(arrSleep);
    }

    /**
     * Requests sport totals now and sleep data 2000 ms later on m_blehandler, so the two writes go
     * out one after the other.
     */
    private void getTodaySportData() {
        getSportData(0);
        m_blehandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSleepData(0);
            }
        }, 2000);
    }

    /**
     * 获取历史数据
     */
    private void getHisSportData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 6; i < 1; i--) {
                    m_blehandler.postDelayed(new GetSportDataRunnable(i), 1000);
                }
            }
        }.start();
    }

    /**
     * 查找手机回调
     */
    @Override
    public void onFindMobile() {
        // Posted to hdUI so the dialog and ringtone are handled on the main thread.
        LogUtil.e(TAG, "onFindMobile");
        hdUI.obtainMessage(MSG_CALL_PHONE).sendToTarget();
    }

    @Override
    public void onHealthContinueData(byte[] bytes) {
        // Continuation bytes from HealthManager go straight back to the device; any failure is
        // only logged.
        try {
            ServiceManager.sendBleData(bytes);
        } catch (Exception e) {
            LogUtil.e("coolbear", e.getMessage());
        }
    }

    @Override
    public void onDeviceRespData(int type, Object o) {
        // Device replies: 17 triggers find-phone, 3 stores the battery level directly, 1 is only
        // logged, and 2 passes the config to m_blehandler as UPDATE_CONFIG. Other types are
        // ignored.
        switch (type) {
            case 17:
                onFindMobile();
                break;
            case 3:
                batty = (Integer) o;
                LogUtil.e(TAG, "batty " + batty);
                SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
                        this);
                SettingEntity settingEntity = (SettingEntity) mgSharePre
                        .getSharePreferences(SettingEntity.class);
                // As in m_blehandler, the stored SettingEntity must already exist, since it is
                // used without a null check.
                settingEntity.setEquip_battery(batty);
                mgSharePre.setSharePreferences(settingEntity, "SettingEntity");
                break;
            case 1:
                Logger.d("时间同步成功");
                break;
            case 2:
                m_blehandler.obtainMessage(UPDATE_CONFIG, o).sendToTarget();
                break;
            default:
        }
    }


    /**
     * 数据回调
     */
    @Override
    public void onHealthRespData(int type, Object o) {
        // Health replies: 7 (current totals) and 8 (history records) go to hdBle. 9 (raw detail)
        // and 10 (sleep bytes) are routed by SlmConst.m_nBleCompanyType, and any other company
        // type drops them.
        switch (type) {
            case 7:
                HealthInfoEntity healthInfoEntity = (HealthInfoEntity) o;
                LogUtil.e(TAG, "Cur--" + healthInfoEntity.getDate() + "--"
                        + healthInfoEntity.getStep() + "--"
                        + healthInfoEntity.getDistance() + "--"
                        + healthInfoEntity.getCal());
                hdBle.obtainMessage(TYPE_SPORT_DATA, healthInfoEntity)
                        .sendToTarget();
                break;
            case 8:
                healthInfoEntity = (HealthInfoEntity) o;
                LogUtil.e(TAG, "His--" + healthInfoEntity.getDate() + "--"
                        + healthInfoEntity.getStep() + "--"
                        + healthInfoEntity.getDistance() + "--"
                        + healthInfoEntity.getCal());
                // History is copied into a HisSpEntity, which setDataBase serializes under HisSp.
                HisSpEntity entity = new HisSpEntity();
                entity.setCal(healthInfoEntity.getCal());
                entity.setDis(healthInfoEntity.getDistance());
                entity.setDate(healthInfoEntity.getDate());
                entity.setStep(healthInfoEntity.getStep());
                hdBle.obtainMessage(TYPE_HIS_SPORT_DATA, entity)
                        .sendToTarget();
                break;
                case 9:
                    // Company type 1 keeps the raw object for the database; type 2 expects a List
                    // of Integer whose date trailer is parsed in hdBle.
                    if (SlmConst.m_nBleCompanyType == 1) {
                        hdBle.obtainMessage(TYPE_RAW_SPORT_DATA, o)
                                .sendToTarget();
                    } else if (SlmConst.m_nBleCompanyType == 2) {
                        List<Integer> lstHealthDetail = (List<Integer>) o;
                        for (Integer integer : lstHealthDetail) {
                            Logger.d("TYPE_XRZ----GET_SPORT_DETAIL:"+integer);
                        }
                        hdBle.obtainMessage(TYPE_RAW_SPORT_XRZ_DATA, o)
                                .sendToTarget();
                    }
                    break;
            case 10:
                byte[] arrSleep = (byte[]) o;
                switch (SlmConst.m_nBleCompanyType) {
                    case 1:
                        hdBle.obtainMessage(TYPE_SLEEP_DATA, arrSleep)
                                .sendToTarget();
                        break;
                    case 2:
                        Logger.d("TYPE_XRZ----GET_SLEEP_INFO:");
                        hdBle.obtainMessage(TYPE_SLEEP_DATA, arrSleep)
                                .sendToTarget();
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Holds a day index so a sport-data request for that day can be posted to a handler and run
     * later.
     */
    class GetSportDataRunnable implements Runnable {
        int day;

        public GetSportDataRunnable(int day) {
            this.day = day;
        }

        @Override
        public void run() {
            getSportData(day);
        }
    }

}
