/*
 * Shows the band screen in one of three states chosen from the intent extras (nothing found, found
 * and ready to bind, or already bound), then runs the bind or unbind the user picks. Both
 * operations are posted to mHandler, which runs on the private mHandlerThread, where they poll
 * ServiceManager.getBleState() in a busy loop. They report back by sending message codes to
 * hdBindBle, which runs on the thread that created the activity and updates views, stored profile
 * and settings. After a successful connect, mServerBindRunnable registers the band with the
 * server, and its reply arrives in response().
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.ui.consts.DeviceType;
import cn.com.cylalix.bleswiping.ui.entity.SettingEntity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.manager.DeviceManager;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.jl.mohurd.bleswiping.R;
import cn.com.cylalix.slmlib.BleManager;

/**
 * binding and unbinding of the band
 *
 */
public class BleBandActivity extends BaseActivity implements RequestListener {
    private boolean isBinded = false;
    /**
     * Message codes handled by hdBindBle; the background polling loops and the click handler send
     * them so that view changes happen on the UI thread.
     */
    public static final int CONN_TIMEOUT = 1;// time out to connect
    public static final int CONNET_BLE = 2;// connect ble
    public static final int DISCONNET_BLE = 3;// disconnect ble
    public static final int DISCONN_TIMEOUT = 4;// disconnect timeout
    public static final int START_ANIM = 5;// start anim;
    /**
     * Used both as an iteration count and as a delay in milliseconds: the polling loops run up to
     * 10000 iterations of a 1 ms sleep (at least about 10 s), and the timeout message they then
     * send is delayed by another 10000 ms.
     */
    private static final int TIME_OUT = 10 * 1000;// time out
    private static final String TAG = "BleBandActivity";

    private View mBack;
    private TextView mMac;
    private TextView mInfo = null;
    private Button mButton1;
    private Button mButton2;

    private ImageView bg_OperatingIV = null;
    private Animation operatingAnim = null;

    private Dialog exitDialog;

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private BleProfile m_objBle = null;

    @Override
    protected int getResID() {
        return R.layout.activity_ble_band;
    }

    @Override
    protected void intLayout() {
        mMac = (TextView) findViewById(R.id.tv_Mac);
        mBack = findViewById(R.id.tv_back);
        mInfo = (TextView) findViewById(R.id.tv_info);
        mButton1 = (Button) findViewById(R.id.button1);
        mButton2 = (Button) findViewById(R.id.button2);
        bg_OperatingIV = (ImageView) findViewById(R.id.bg_OperatingIV);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotating);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    @Override
    protected void setListener() {
        mButton1.setOnClickListener(onClickListener);
        mButton2.setOnClickListener(onClickListener);
        mBack.setOnClickListener(onClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dedicated looper thread keeps the blocking connect and disconnect loops off the UI
        // thread; mHandler is bound to its looper, so anything posted to it runs there in order.
        mHandlerThread = new HandlerThread("BleBandActivity");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // get intent
        Intent intent = getIntent();
        // The object is put here by BleSearchActivity under "objBle"; null, including the
        // Bluetooth-off case, selects the nothing-found layout with a single re-search button.
        m_objBle = (BleProfile) intent.getSerializableExtra("objBle");
        if (null == m_objBle) {
            mInfo.setText("哎呦，未搜索到炫佩手环");
            mMac.setVisibility(View.INVISIBLE);
            mButton1.setText("重新搜索");
            mButton2.setVisibility(View.INVISIBLE);
        } else {
            // Only the presence of "SearcgFlag" is checked, not its value, so both search outcomes
            // that set it lead here; without it a non-null profile is shown as already bound.
            if (intent.hasExtra("SearcgFlag")) {
                if (null != m_objBle) {
                    mInfo.setText("成功搜索到");
                    mButton2.setVisibility(View.VISIBLE);
                    mButton1.setText("绑定手环");
                    mButton2.setText("重新搜索");
                    mMac.setText("序列号：" + m_objBle.getAddr());
                }
            } else {
                mInfo.setText("已绑定成功！");
                mButton1.setText("解除绑定");
                mButton2.setVisibility(View.INVISIBLE);
                mMac.setText("序列号：" + m_objBle.getAddr());
            }
        }
    }

    /**
     * Swaps in the searching image and starts the rotation loaded in intLayout; StopAnim reverses
     * both, and every result message in hdBindBle calls it.
     */
    private void StartAnim() {
        if (null != operatingAnim) {
            bg_OperatingIV.setImageResource(R.drawable.seacherble);
            bg_OperatingIV.startAnimation(operatingAnim);
        }
    }

    private void StopAnim() {
        bg_OperatingIV.setImageResource(R.drawable.search_result);
        bg_OperatingIV.clearAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * BAND DEVICE
     */
    private void onBindClick() {
        // bang device
        SharePreferencesUtil m_spBle = new SharePreferencesUtil(this.getApplicationContext());
        // A stored profile with an address means a band is already bound, so binding again is
        // refused; CONN_TIMEOUT is reused only to stop the animation and re-enable the buttons
        // disabled by the click.
        BleProfile objBleDevice = (BleProfile) m_spBle.getSharePreferences(BleProfile.class);
        if ((objBleDevice != null && objBleDevice.getAddr() != null) || null == m_objBle) {
            Toast.makeText(this, "绑定异常", Toast.LENGTH_SHORT).show();
            hdBindBle.sendEmptyMessage(CONN_TIMEOUT);// stop the animation and free the buttons
        } else {
            connectBle(m_objBle);
        }
    }

    /**
     * connect ble
     *
     * @param objBle
     */
    private void connectBle(BleProfile objBle) {
        // Sets the shared DeviceType.BLETYPE_AUTO field to 2 and hands it to BleManager before
        // connecting, so the value stays set for other users of that field.
        DeviceType.BLETYPE_AUTO = 2;
        BleManager.getInstance().setBleType(DeviceType.BLETYPE_AUTO);
        ServiceManager.connect(objBle.getAddr()); // connect ble device
        try {
            // Polls once per millisecond until the state reads 22, which the loop treats as
            // connected; on the last failed iteration it schedules CONN_TIMEOUT a further TIME_OUT
            // later instead of reporting at once.
            for (int i = 0; i < TIME_OUT; i++) {
                if (ServiceManager.getBleState() == 22) {// connected
                    hdBindBle.sendEmptyMessage(CONNET_BLE);
                    break;
                } else {
                    Thread.sleep(1);// sleep 1ms
                    if (i == TIME_OUT - 1) {
                        hdBindBle.sendEmptyMessageDelayed(CONN_TIMEOUT, TIME_OUT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether the loop connected, ran out or threw, so the buttons disabled in
            // onClick are re-enabled in every case.
            mButton1.setClickable(true);
            mButton2.setClickable(true);
        }
    }

    /**
     * Registers the binding with the server using the stored user's name and token and the band
     * address; passing this activity as the listener routes the reply to response(), and any
     * exception, such as a missing stored user, is only printed.
     */
    private Runnable mServerBindRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != m_objBle) {
                try {
                    DeviceManager mgDeviceManager = new DeviceManager(getApplicationContext());
                    UserEntity mUserEntity = (UserEntity) SharePreferencesUtil.getSharePreferences(UserEntity.class, getApplicationContext());
                    String username = mUserEntity.getUserName();
                    String token = mUserEntity.getToken();
                    mgDeviceManager.DeviceBand(BleBandActivity.this, username, token, m_objBle.getAddr(), "1", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor during activity construction, so it handles
     * messages on the UI thread; onDestroy clears it and sets it to null.
     */
    private Handler hdBindBle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONN_TIMEOUT: {
                    StopAnim();
                    mButton1.setClickable(true);
                    mButton2.setClickable(true);
                }
                break;
                case CONNET_BLE: {
                    StopAnim();
                    // Persisting the profile under "BleProfile" is what makes a later onBindClick
                    // refuse a second bind and what a later launch without "SearcgFlag" shows as
                    // bound.
                    SharePreferencesUtil.setSharePreferences(m_objBle, "BleProfile", getApplicationContext());
                    mInfo.setText("已绑定成功！");
                    mButton1.setText("解除绑定");
                    mButton2.setVisibility(View.INVISIBLE);
                    mButton1.setClickable(true);
                    mButton2.setClickable(true);

                    // The server registration is posted to the background thread a second after
                    // the local bind, so the network call never blocks the UI thread.
                    mHandler.postDelayed(mServerBindRunnable, 1000);
                }
                break;
                case DISCONNET_BLE: {
                    // reset DisconnetBle
                    AppConst.IS_UNBINDING = false;
                    StopAnim();
                    // Unbinding overwrites the stored profile with a fresh BleProfile and blanks
                    // the four cached band values, then zeroes the battery, counters and version
                    // in the stored SettingEntity before closing the screen.
                    BleProfile bleProfile = new BleProfile();
                    SharePreferencesUtil.setSharePreferences(bleProfile, "BleProfile", getApplicationContext());
                    SharedPreferencesTools.setPreferenceValue(getApplicationContext(), "responseData", "");
                    SharedPreferencesTools.setPreferenceValue(getApplicationContext(), "GAC", "");
                    SharedPreferencesTools.setPreferenceValue(getApplicationContext(), "FirmwareVer", "");
                    SharedPreferencesTools.setPreferenceValue(getApplicationContext(), "SeVersion", "");

                    SharePreferencesUtil mgSharePre = new SharePreferencesUtil(BleBandActivity.this);
                    SettingEntity entity = (SettingEntity) mgSharePre.getSharePreferences(SettingEntity.class);
                    entity.setEquip_battery(0L);
                    entity.setAmount_open(0);
                    entity.setHex_verison("");
                    entity.setUp_view(0);
                    entity.setDown_vibrate_setting(0);
                    mgSharePre.setSharePreferences(entity, SettingEntity.class.getSimpleName());

                    finish();
                }
                break;
                case DISCONN_TIMEOUT: {
                    // A disconnect timeout clears the flag and stops the animation but leaves the
                    // screen and stored profile in the bound state.
                    AppConst.IS_UNBINDING = false;
                    StopAnim();
                }
                break;
                case START_ANIM:
                    StartAnim();
                    break;
            }
        }
    };

    /**
     * mBindRunnable and mDisconnectRunnable are posted to mHandler, so their blocking work runs on
     * mHandlerThread.
     */
    private Runnable mBindRunnable = new Runnable() {
        public void run() {
            onBindClick();
        }
    };

    private Runnable mDisconnectRunnable = new Runnable() {
        public void run() {
            disConnectBle();
        }
    };

    /**
     * DISCONNET BLE
     */
    private void disConnectBle() {
        // IS_UNBINDING is set before the disconnect call so it is already true while the
        // disconnect runs; the loop then waits for any state other than 22.
        hdBindBle.sendEmptyMessage(START_ANIM);// 开始动画效果
        AppConst.IS_UNBINDING = true;
        ServiceManager.disconnect(); // disconnet ble device
        try {
            for (int i = 0; i < TIME_OUT; i++) {
                if (ServiceManager.getBleState() != 22) {// no longer connected
                    hdBindBle.sendEmptyMessage(DISCONNET_BLE);
                    break;
                } else {
                    Thread.sleep(1);// sleep 1ms
                    if (i == TIME_OUT - 1) {
                        hdBindBle.sendEmptyMessageDelayed(DISCONN_TIMEOUT, TIME_OUT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Actions are chosen by the buttons' current text, which onCreate and CONNET_BLE set, so these
     * string literals must match those assignments exactly.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back: {
                    finish();
                }
                break;
                // first btn
                case R.id.button1: {
                    // Bind: start the animation, run onBindClick on the background thread 200 ms
                    // later, and block both buttons until CONN_TIMEOUT or connectBle re-enables
                    // them.
                    if (mButton1.getText().equals("绑定手环")) {
                        hdBindBle.sendEmptyMessage(START_ANIM);// 开始动画效果
                        mHandler.postDelayed(mBindRunnable, 200);
                        mButton1.setClickable(false);
                        mButton2.setClickable(false);
                    } else if (mButton1.getText().equals("解除绑定")) {
                        // Unbinding first asks for confirmation; only the confirm button posts
                        // mDisconnectRunnable, 200 ms later on the background thread.
                        exitDialog = DialogUtils.getNFCNoticeDialog(BleBandActivity.this, "亲，你正在解绑当前设备？" + "如果和设备进行过配对，并且解绑后需要重新绑定设备，请在【蓝牙】里删除设备配对信息！", "确定",
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        exitDialog.dismiss();
                                        mHandler.postDelayed(mDisconnectRunnable, 200);
                                    }
                                }, "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        exitDialog.dismiss();
                                    }
                                });

                        Window dialogWindow = exitDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        // The dialog window is pinned to the top-left corner and sized to the full
                        // display width and height (factor 1) before it is shown.
                        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
                        WindowManager m = getWindowManager();
                        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
                        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                        p.height = d.getHeight() * 1; // 高度设置为屏幕的1.0
                        p.width = d.getWidth() * 1; // 宽度设置为屏幕的1.0

                        dialogWindow.setAttributes(p);
                        exitDialog.show();
                    } else if (mButton1.getText().equals("重新搜索")) {
                        // Restarting the search opens a new BleSearchActivity and closes this one,
                        // since the search screen always starts a fresh BleBandActivity with its
                        // result.
                        startActivity(new Intent(BleBandActivity.this, BleSearchActivity.class));
                        finish();
                    }
                }
                break;
                // second btn
                case R.id.button2: {
                    if (mButton2.getText().equals("重新搜索")) {
                        startActivity(new Intent(BleBandActivity.this, BleSearchActivity.class));
                        finish();
                    } else if (mButton2.getText().equals("附近设备")) {

                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending messages and runnables are removed from both handlers before the background
        // looper is quit, so no queued bind, unbind or server call starts after the activity is
        // gone.
        hdBindBle.removeCallbacksAndMessages(null);
        mHandler.removeCallbacks(mBindRunnable);
        mHandler.removeCallbacks(mServerBindRunnable);
        mHandler.removeCallbacks(mDisconnectRunnable);
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quitSafely();
        mHandler = null;
        hdBindBle = null;

    }

    /**
     * RequestListener callback for the DeviceBand call; only a non-null body is logged, and the
     * code is ignored.
     */
    @Override
    public void response(int code, String entity) {
        if (null != entity)
            LogUtil.e(TAG, entity);
    }
}
