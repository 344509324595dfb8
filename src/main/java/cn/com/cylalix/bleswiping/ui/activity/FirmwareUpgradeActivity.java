/*
 * Runs the band firmware update screen. It compares the offered main and safety-protection (SE)
 * firmware versions with the versions stored in preferences. It downloads the needed .hex files
 * into the app files directory with OkHttp, then writes the main image to the band through
 * UpgradeManager. Click handlers, download callbacks, the upgrade listener and the broadcast
 * receiver pass UI work to mHandler as message codes, and mHandler updates the dialog and layout
 * on the main thread. The fields state and returnCode, set by initLayout, decide what each click
 * and message does, and background upgrade work runs on one HandlerThread that each start method
 * replaces.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.NumberProgressBar;
import cn.com.cylalix.bleswiping.ui.entity.SettingEntity;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.jl.mohurd.bleswiping.R;
import cn.com.cylalix.slmlib.UpgradeManager;
import cn.com.cylalix.slmlib.listeners.IUpgradeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Silences the lint warning for the anonymous Handler subclasses mHandler and hdSE, which hold an
 * implicit reference to this activity; onDestroy clears their queues.
 */
@SuppressLint("HandlerLeak")
public class FirmwareUpgradeActivity extends Activity {

    private static final String TAG = "FirmwareUpgradeActivity";
    /**
     * Message codes that mHandler switches on. They are separate from the band state values and
     * hdSE codes below, so one number such as 2 means different things depending on which handler
     * or extra carries it.
     */
    private static final int DOWNLOADING = 1; // 表示正在下载
    private static final int DOWNLOADED = 2; // 下载完毕
    private static final int DOWNLOAD_FAILED = 3; // 下载失败
    private static final int DOWNLOAD_CANCLE = 4; // 下载取消
    private static final int UPGRADE_PROGRESS = 5; //升级中的进度
    private static final int UPGRADE_SUCCESS = 6; // 升级成功
    private static final int UPGRADE_FAILED = 7; // 升级失败
    private static final int UPGRADE_INIT = 8; // 升级中的初始化
    private static final int UPGRADE_WRITE_DEVICE = 9; // 升级中固件写入

    private static final int UPGRADE_SE = 11; // 安全保护固件
    private static final int UPGRADE_SE_2 = 12;
    /**
     * Values for the "state" extra of the connect-start broadcast. brPhone acts only on
     * RECEIVE_FW_3 and VALIDATE_2, the two values lsnUpgrade sends.
     */
    private static final int STATE_FW_START = 0x02;
    private static final int STATE_FW_RECEIVE_INIT = 0x03;
    private static final int STATE_FW_RECEIVE_FW = 0x04; /*< 接收程序 */
    private static final int STATE_FW_RECEIVE_FW_2 = 0x05; /*< 接收程序 */
    private static final int STATE_FW_RECEIVE_FW_3 = 0x06; /*< 接收程序 */
    private static final int STATE_FW_VALIDATE = 0x07; /*< 校验 */
    private static final int STATE_FW_VALIDATE_2 = 0x08; /*< 校验 */
    private static final int UPGRADE_WAIT_CONNECT = 10; // 等待连接
    /**
     * Codes hdSE switches on; MSG_SE_UPGRADE_FAIL expects an Integer error code in msg.obj.
     */
    private static final int MSG_SE_UPGRADE_FAIL = 0x02;
    private static final int MSG_SE_TIMEOUT = 0x01;
    /**
     * Error codes shown in hex in the failure toast, so ERR_READ_FILE appears as "101".
     */
    private static final int ERR_READ_FILE = 0x0101;
    private static final int ERR_INIT_SE = 0x0102;
    private static final int ERR_SE_DATA = 0x0103;
    private static final int ERR_DATA_CHECK = 0x0104;
    /**
     * Three minutes in milliseconds.
     */
    private static final int SE_TIMEOUT = 180000;

    private NumberProgressBar mProgress;
    private Dialog downloadDialog = null;
    private Dialog repairDialog = null;
    /**
     * Set in onCreate to the app files directory with a trailing slash. Every firmware path is
     * savePath + version + ".hex", so each version string maps to exactly one file.
     */
    private static String savePath;
    /**
     * Scratch path used by the download-failed and cancel cases of mHandler.
     */
    private String saveFileName;

    private int state = 0; // 0：立即下载；1：立即升级；2：立即修复

    /**
     * Written by OkHttp callback threads and by brPhone, and read when DOWNLOADING or
     * UPGRADE_PROGRESS is handled; those messages carry no value of their own.
     */
    private int progress;
    /**
     * Reset in downloadHEX and incremented by each stream that reaches end of data. DOWNLOADED is
     * sent only when it equals the total, so with two parallel downloads whichever finishes second
     * reports completion.
     */
    private final AtomicInteger downloadsDone = new AtomicInteger(); // 本次已下载完的文件数
    /**
     * Checked after each chunk in the copy loop of saveStream; once true, copying stops and the
     * file stays partial.
     */
    private boolean cancelFlag;
    private String versionCode;
    private String versionLog;
    private String julianVersionPath;
    private String seVersionCode;
    private String seVersionLog;
    private String seJulianVersionPath;
    private String finVersion;
    private String finSeVersion;
    private ImageView iv_icon_menu;
    private TextView tv_new_version;
    private TextView tv_version_state;
    private Button btn_download;
    private HandlerThread m_htThread = null;
    private Handler m_hdUpgradeSE = null;
    /**
     * Result of compareVersion: 0 same, 1 both parts newer, 2 only main newer, 3 only SE newer.
     */
    private int returnCode = 0;
    /**
     * Number of upgrade steps shown as "(step/totalStep)": 2 when both parts need writing,
     * otherwise 1.
     */
    private int totalStep = 0;
    private int step;
    /**
     * Gates MSG_SE_TIMEOUT in hdSE; brPhone clears it before scheduling UPGRADE_SE.
     */
    private boolean timeoutFlag = false;
    private int waitTimes;
    /**
     * Runs on the upgrade HandlerThread and polls the BLE state up to 40 times, 200 ms apart
     * (about 8 seconds). It returns quietly once getBleState reports 22, and after the fortieth
     * failed poll it posts UPGRADE_FAILED with a message text. An interrupted sleep does not count
     * down times.
     */
    private Runnable runnUpgradeWait = new Runnable() {
        @Override
        public void run() {
            int times = 40;
            while (times > 0) {
                if (ServiceManager.getBleState() == 22) {
                    times = 0;
                    return;
                }
                try {
                    Thread.sleep(200);
                    times--;
                    if (times == 0) {
                        LogUtil.e(TAG, "等待超时");
                        mHandler.obtainMessage(UPGRADE_FAILED, "连接手环失败").sendToTarget();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Receives the in-app broadcasts sent by lsnUpgrade; onReceive runs on the main thread.
     */
    private BroadcastReceiver brPhone = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Missing extras read as 0, which the early return treats as a broadcast without
            // upgrade state.
            int upgradeState = intent.getIntExtra("state", 0);
            int upgradeProgress = intent.getIntExtra("progress", 0);
            if (upgradeState == 0) {
                return; // NotifyService's start of a connection, no upgrade state
            }

            // While receiving, only the progress is copied and the bar refreshed. The return keeps
            // the completion steps below for other states.
            if (upgradeState == STATE_FW_RECEIVE_FW_3) {
                progress = upgradeProgress;
                mHandler.obtainMessage(UPGRADE_PROGRESS).sendToTarget();
                return;
            } else if (upgradeState == STATE_FW_VALIDATE_2) {
                mHandler.obtainMessage(UPGRADE_PROGRESS).sendToTarget();
                if (returnCode == 2) {
                    mHandler.sendEmptyMessageDelayed(UPGRADE_SUCCESS, 500);
                } else if (returnCode == 1) {
                    step = 2;
                    mHandler.sendEmptyMessageDelayed(UPGRADE_WAIT_CONNECT, 500);
                }

            }
            // Stores only the last character of seVersionCode as "SeVersion" (e.g. "SE07" stores
            // "7"). compareVersion later parses this stored value with Integer.parseInt, so it
            // must be a digit.
            progress = 100;
            String tempSeVersion = seVersionCode.substring(seVersionCode.length() - 1);
            SharedPreferencesTools.setPreferenceValue(FirmwareUpgradeActivity.this, "SeVersion", tempSeVersion);
            mHandler.sendEmptyMessage(UPGRADE_SUCCESS);
            timeoutFlag = false;
            // The one-second delay lets the success message above be handled before the SE step
            // starts.
            mHandler.sendEmptyMessageDelayed(UPGRADE_SE, 1000);
        }
    };
    /**
     * Runs on the upgrade HandlerThread and hands the main .hex path and lsnUpgrade to
     * UpgradeManager. A false return is reported as failure code "101".
     */
    private Runnable runnUpgradeBle = new Runnable() {
        @Override
        public void run() {
            String savePathFile = savePath + versionCode + ".hex";
            if (!UpgradeManager.getInstance().upgradeAir(savePathFile, lsnUpgrade)) {
                mHandler.obtainMessage(UPGRADE_FAILED, Integer.toHexString(ERR_READ_FILE)).sendToTarget();
            }
        }
    };
    /**
     * 手环固件写入: control and data go to the band's upgrade service; the progress reaches brPhone as
     * the upgrade state (receiving, then validated).
     */
    private IUpgradeListener lsnUpgrade = new IUpgradeListener() {
        @Override
        public void onUpgradeContinueControl(byte[] ctl) {
            // Control bytes from UpgradeManager are forwarded unchanged to the band.
            ServiceManager.sendUpgradeControl(ctl);
        }

        @Override
        public void onUpgradeContinueData(byte[] data) {
            // Data blocks are forwarded unchanged to the band.
            ServiceManager.sendUpgradeData(data);
        }

        @Override
        public void onUpgradeProgress(int status, int value) {
            // A negative status means failure, and value becomes the hex code in the toast; e.g.
            // value 258 shows as "102".
            if (status < 0) {
                mHandler.obtainMessage(UPGRADE_FAILED, Integer.toHexString(value)).sendToTarget();
                return;
            }
            Intent intent = new Intent("com.whty.ble.ACTION_CONNECT_START");
            // Status 1 is reported as receiving, with value as the percentage; any other
            // non-negative status is reported as validated.
            intent.putExtra("state", status == 1 ? STATE_FW_RECEIVE_FW_3 : STATE_FW_VALIDATE_2);
            intent.putExtra("progress", value);
            // Restricts delivery to this app, so the not-exported brPhone receives it.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    };
    private Runnable runnUpgradeSE = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout runs out of memory, requests garbage collection and
        // finalization, then retries once; a second OutOfMemoryError propagates.
        try {
            setContentView(R.layout.activity_firmware_upgrade);
        }catch (OutOfMemoryError outOfMemoryError){
            System.gc();
            System.runFinalization();
            System.gc();
            setContentView(R.layout.activity_firmware_upgrade);
        }
        // Registered before anything can broadcast upgrade state; onDestroy unregisters it.
        registerUpgrade();
        savePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
        LogUtil.e(TAG, "path " + savePath);
        Intent intent = getIntent();
        // The launching intent must carry extras, since getString is called on the bundle
        // directly. It supplies the new version codes, change logs and download URLs for both
        // parts.
        Bundle bundle = intent.getExtras();
        versionCode = bundle.getString("versionCode");
        versionLog = bundle.getString("versionLog");
        julianVersionPath = bundle.getString("julianVersionPath");

        seVersionCode = bundle.getString("seVersionCode");
        seVersionLog = bundle.getString("seVersionLog");
        seJulianVersionPath = bundle.getString("seJulianVersionPath");

        finVersion = bundle.getString("finVersion");
        iv_icon_menu = (ImageView) findViewById(R.id.iv_icon_menu);
        iv_icon_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        tv_new_version = (TextView) findViewById(R.id.tv_new_version);
        tv_version_state = (TextView) findViewById(R.id.tv_version_state);
        btn_download = (Button) findViewById(R.id.btn_download);

        // finVersion is the installed version text; initLayout also requires it to be non-null
        // before offering an update.
        if (finVersion != null) {
            tv_version_state.setText(finVersion);
        }

        initLayout();

        btn_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // State 0 downloads. The cancel button sets cancelFlag first, so the copy loop
                // stops, then DOWNLOAD_CANCLE deletes the partial files. mProgress is taken from
                // the dialog before downloadHEX starts, so DOWNLOADING updates reach this bar.
                if (state == 0) {
                    cancelFlag = false;
                    downloadDialog = DialogUtils.getFirmwareDialog(FirmwareUpgradeActivity.this, "正在下载手环固件 版本 " + versionCode + "."
                                    + seVersionCode.substring(seVersionCode.length() - 1), "温馨提示：更新内容较大，建议在WIFI下更新，土豪请随意",
                            "取消下载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelFlag = true;
                                    mHandler.sendEmptyMessage(DOWNLOAD_CANCLE);
                                }
                            });
                    mProgress = (NumberProgressBar) downloadDialog.findViewById(R.id.progress);
                    downloadHEX();
                    downloadDialog.show();
                } else if (state == 1) { // 升级
                    SharePreferencesUtil mgSharePre = new SharePreferencesUtil(FirmwareUpgradeActivity.this);
                    SettingEntity entity = (SettingEntity) mgSharePre.getSharePreferences(SettingEntity.class);
                    if (null != entity && entity.getEquip_battery() < 50) {
                        Toast.makeText(FirmwareUpgradeActivity.this, "手环电量小于50%，请充电后再尝试升级！",
                                Toast.LENGTH_LONG).show();
                    } else {
                        String info = "请仔细阅读温馨提示，再次确认是否升级";
                        repairDialog = DialogUtils.getNFCNoticeDialog2(FirmwareUpgradeActivity.this, info, "继续升级", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                repairDialog.dismiss();
                                // This dialog has no cancel button. UPGRADE_INIT is sent after
                                // show() because its case only acts while the dialog is showing.
                                downloadDialog = DialogUtils.getFirmwareDialog(FirmwareUpgradeActivity.this, "正在升级手环固件 版本" + versionCode + "."
                                        + seVersionCode.substring(seVersionCode.length() - 1), "温馨提示：升级过程中请勿让手环远离手机",
                                        null, null);
                                downloadDialog.show();
                                mProgress = (NumberProgressBar) downloadDialog.findViewById(R.id.progress);
                                mHandler.sendEmptyMessage(UPGRADE_INIT);
                            }
                        }, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                repairDialog.dismiss();
                            }
                        });

                        repairDialog.show();

                    }

                } else if (state == 2) {

                    SharePreferencesUtil mgSharePre = new SharePreferencesUtil(FirmwareUpgradeActivity.this);
                    SettingEntity entity = (SettingEntity) mgSharePre.getSharePreferences(SettingEntity.class);
                    if (null != entity && entity.getEquip_battery() < 50) {
                        Toast.makeText(FirmwareUpgradeActivity.this, "手环电量小于50%，请充电后再尝试升级！",
                                Toast.LENGTH_LONG).show();
                    } else {
                        String info = "请仔细阅读温馨提示，再次确认是否修复";
                        repairDialog = DialogUtils.getNFCNoticeDialog2(FirmwareUpgradeActivity.this, info, "继续修复", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                repairDialog.dismiss();
                                downloadDialog = DialogUtils.getFirmwareDialog(FirmwareUpgradeActivity.this, "正在修复手环固件 版本" + versionCode + "."
                                        + seVersionCode.substring(seVersionCode.length() - 1), "温馨提示：升级过程中请勿让手环远离手机",
                                        null, null);
                                downloadDialog.show();
                                mProgress = (NumberProgressBar) downloadDialog.findViewById(R.id.progress);
                                mHandler.sendEmptyMessage(UPGRADE_INIT);
                                // Cleared so a cancel from an earlier download cannot stop this
                                // one at its first chunk.
                                cancelFlag = false;
                                downloadHEX();
                            }
                        }, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                repairDialog.dismiss();
                            }
                        });

                        repairDialog.show();

                    }
                }
            }
        });
    }

    private void initLayout() {
        // Called from onCreate and after each failure, so it also recomputes returnCode, state and
        // totalStep from the stored versions.
        String oldVersion = SharedPreferencesTools.getPreferenceValue(FirmwareUpgradeActivity.this, "FirmwareVer");
        String oldSeVersion = SharedPreferencesTools.getPreferenceValue(FirmwareUpgradeActivity.this, "SeVersion");
        // An update is offered only when both new and installed versions are known and a firmware
        // version is stored; otherwise the screen reports up to date and hides the button.
        if ((versionCode != null && finVersion != null) && (oldVersion != null && !oldVersion.equals(""))) {
            returnCode = compareVersion(versionCode, seVersionCode, oldVersion, oldSeVersion);
            LogUtil.e(TAG, "returnCode " + returnCode);
            if (returnCode == 1 || returnCode == 2) {
                tv_new_version.setText("发现新固件，新固件版本号" + versionCode + "."
                        + seVersionCode.substring(seVersionCode.length() - 1));

                if (versionLog != null) {
                    TextView tv_version_detail = (TextView) findViewById(R.id.tv_version_detail);
                    tv_version_detail.setVisibility(View.VISIBLE);
                    tv_version_detail.setText(versionLog);
                }
                // Existence of the main .hex file is the only sign that it is ready, which is why
                // failed and cancelled downloads delete their files.
                String saveFileName = savePath + versionCode + ".hex";
                File hexFile = new File(saveFileName);
                if (hexFile.exists()) {
                    btn_download.setText("立即升级");
                    state = 1;
                } else {
                    btn_download.setText("立即下载");
                    state = 0;
                }

                if (returnCode == 1) {
                    totalStep = 2;
                } else if (returnCode == 2) {
                    totalStep = 1;
                }
            } else if (returnCode == 3) {
                tv_new_version.setText("发现新固件，新固件版本号" + versionCode + "."
                        + seVersionCode.substring(seVersionCode.length() - 1));
                if (seVersionLog != null) {
                    TextView tv_version_detail = (TextView) findViewById(R.id.tv_version_detail);
                    tv_version_detail.setVisibility(View.VISIBLE);
                    tv_version_detail.setText(seVersionLog);
                }
                // When only the SE part is newer, readiness is judged by the SE file instead.
                String saveFileName = savePath + seVersionCode + ".hex";
                File hexFile = new File(saveFileName);
                if (hexFile.exists()) {
                    btn_download.setText("立即升级");
                    state = 1;
                } else {
                    btn_download.setText("立即下载");
                    state = 0;
                }
                totalStep = 1;
            } else {
                // returnCode 0 (or any value not handled above) turns the button into repair,
                // state 2, with one step.
                tv_new_version.setText("当前已是最新版本");
                btn_download.setText("立即修复");

                TextView tv_version_detail = (TextView) findViewById(R.id.tv_version_detail);
                tv_version_detail.setVisibility(View.GONE);

                state = 2;
                totalStep = 1;
            }

        } else {
            tv_new_version.setText("当前已是最新版本");
            btn_download.setVisibility(View.GONE);

            TextView tv_version_detail = (TextView) findViewById(R.id.tv_version_detail);

            tv_version_detail.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and drops pending messages so delayed UPGRADE_SUCCESS or
        // UPGRADE_SE cannot run after destruction, then stops the upgrade thread.
        super.onDestroy();
        unregisterUpgrade();
        mHandler.removeCallbacksAndMessages(null);
        hdSE.removeCallbacksAndMessages(null);
        if (null != m_htThread) {
            m_htThread.quitSafely();

            m_htThread = null;
        }
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and may
     * touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    // Download progress is drawn only in state 0; repair downloads do not move the
                    // bar.
                    if (state == 0) {
                        if (mProgress != null) {
                            mProgress.setProgress(progress);
                        }
                    }
                    break;
                case DOWNLOADED:
                    // In download mode, completion turns the button into upgrade; in repair mode
                    // it goes on to the SE step.
                    if (state == 0) {
                        if (downloadDialog != null) {
                            downloadDialog.dismiss();
                        }
                        if (btn_download != null) {
                            btn_download.setText("立即升级");
                            state = 1;
                        }
                    } else if (state == 2) {
                        upgradeSE();
                    }
                    break;
                case DOWNLOAD_FAILED:
                    Toast.makeText(FirmwareUpgradeActivity.this, "网络断开，请稍候再试", Toast.LENGTH_LONG).show();
                    if (downloadDialog != null)
                        downloadDialog.dismiss();
                    // Both files are deleted so the next initLayout does not take a partial .hex
                    // file as ready.
                    saveFileName = savePath + versionCode + ".hex";
                    File hexFile = new File(saveFileName);
                    if (hexFile.exists()) {
                        hexFile.delete();
                    }

                    saveFileName = savePath + seVersionCode + ".hex";
                    File hexFile2 = new File(saveFileName);
                    if (hexFile2.exists()) {
                        hexFile2.delete();
                    }
                    break;
                case DOWNLOAD_CANCLE:
                    if (downloadDialog != null)
                        downloadDialog.dismiss();

                    saveFileName = savePath + versionCode + ".hex";
                    File hexFileCancle = new File(saveFileName);
                    if (hexFileCancle.exists()) {
                        hexFileCancle.delete();
                    }
                    saveFileName = savePath + seVersionCode + ".hex";
                    File hexFile2Cancle = new File(saveFileName);
                    if (hexFile2Cancle.exists()) {
                        hexFile2Cancle.delete();
                    }
                    break;

                // Shows the shared progress value and the current step, e.g. "(2/2)" while the
                // second part is written.
                case UPGRADE_PROGRESS:
                    if (mProgress != null) {
                        mProgress.setProgress(progress);
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            TextView tv_state = (TextView) downloadDialog.findViewById(R.id.tv_state);
                            tv_state.setText("正在升级固件(" + step + "/" + totalStep + ")");
                        }
                    }
                    break;
                case UPGRADE_SUCCESS:
                    Toast.makeText(FirmwareUpgradeActivity.this, "升级成功", Toast.LENGTH_LONG).show();
                    if (downloadDialog != null)
                        downloadDialog.dismiss();
                    // Reloads the version text from preferences, then removes the downloaded files
                    // and hides the button.
                    updateVersionText();
                    tv_new_version.setText("当前已是最新版本");
                    btn_download.setVisibility(View.GONE);
                    TextView tv_version_detail = (TextView) findViewById(R.id.tv_version_detail);
                    tv_version_detail.setVisibility(View.GONE);
                    deleteHEX();
                    break;

                case UPGRADE_FAILED:
                    Toast.makeText(FirmwareUpgradeActivity.this, "升级失败 CODE:" + msg.obj, Toast.LENGTH_LONG).show();
                    if (downloadDialog != null)
                        downloadDialog.dismiss();
                    // After deleting the files, initLayout recomputes the layout, so a still-newer
                    // version returns to state 0 (download).
                    deleteHEX();
                    updateVersionText();
                    initLayout();
                    break;
                // Starts the write only while the dialog is showing. returnCode 1 or 2 writes the
                // main image first, 3 writes the SE part, and 0 writes nothing here.
                case UPGRADE_INIT:
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        TextView tv_state = (TextView) downloadDialog.findViewById(R.id.tv_state);
                        tv_state.setVisibility(View.VISIBLE);
                        step = 1;
                        tv_state.setText("正在初始化(" + step + "/" + totalStep + ")");

                        if (returnCode == 2 || returnCode == 1) {
                            upgradeBle();
                        } else if (returnCode == 3) {
                            upgradeSE();
                        }
                    }
                    break;

                case UPGRADE_WRITE_DEVICE:
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        TextView tv_state = (TextView) downloadDialog.findViewById(R.id.tv_state);
                        tv_state.setVisibility(View.VISIBLE);
                        tv_state.setText("正在升级固件，请勿进行任何操作(" + step + "/" + totalStep + ")");
                    }
                    break;

                case UPGRADE_WAIT_CONNECT:
                    Toast.makeText(FirmwareUpgradeActivity.this, "升级进行中，请勿进行任何操作", Toast.LENGTH_LONG).show();
                    // Resets the bar for the second step before polling for the band to reconnect.
                    progress = 0;
                    mHandler.sendEmptyMessage(UPGRADE_PROGRESS);
                    waitForUpgrade2();
                    break;

                case UPGRADE_SE:
                    upgradeSE();
                    break;


            }
        }
    };
    /**
     * Also bound to the main looper. A timeout reports failure only while timeoutFlag is set.
     */
    private Handler hdSE = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SE_TIMEOUT:
                    if (timeoutFlag) {
                        mHandler.sendEmptyMessage(UPGRADE_FAILED);
                    }
                    break;
                case MSG_SE_UPGRADE_FAIL:
                    Log.v(TAG, "upgrade fail");
                    // msg.obj must be an Integer here, or the cast throws.
                    Toast.makeText(FirmwareUpgradeActivity.this, "升级失败 CODE:" + Integer.toHexString((Integer) msg.obj),
                            Toast.LENGTH_LONG).show();
                    if (downloadDialog != null)
                        downloadDialog.dismiss();
                    deleteHEX();
                    updateVersionText();
                    initLayout();

                    break;

            }
        }
    };

    /*
        对比返回四种状态
        0：版本相同，不升级
        1：软件固件和安全保护固件均存在更新
        2：软件固件存在更新
        3：安全保护固件存在更新
    */
    private int compareVersion(String versionCode, String seVersionCode, String oldVersion, String oldSeVersion) {
        // Identical strings for both parts short-circuit to 0 without parsing.
        int result = 0;
        if (oldVersion.equals(versionCode) && oldSeVersion != null && oldSeVersion.equals(seVersionCode)) {
            result = 0;
        } else {
            // Takes characters 8 to 12 and drops the dots, e.g. "ABCDEFGH1.2.3" gives "1.2.3",
            // then 123. Both strings need at least 13 characters and digits there, or an exception
            // is thrown.
            int oldFirmVersionNum = Integer.parseInt(oldVersion.substring(8, 13).replaceAll("\\.", ""));
            int newFirmVersionNum = Integer.parseInt(versionCode.substring(8, 13).replaceAll("\\.", ""));

            if (oldSeVersion != null && !oldSeVersion.equals("")) {
                int oldSeVersionNum = Integer.parseInt(oldSeVersion);
                // The new SE number is seVersionCode from index 2 ("SE5" gives 5), while the
                // stored value is parsed whole ("4" gives 4), which here yields 3 if the main
                // numbers are equal.
                int newSeVersionNum = Integer.parseInt(seVersionCode.substring(2));

                // Only strictly newer numbers count; an older offered version leaves result 0.
                if (oldFirmVersionNum < newFirmVersionNum && oldSeVersionNum < newSeVersionNum) {

                    result = 1;
                } else if (oldFirmVersionNum < newFirmVersionNum) {
                    result = 2;
                } else if (oldSeVersionNum < newSeVersionNum) {
                    result = 3;
                }

            } else {
                // Without a stored SE version, a newer main number is treated as both parts
                // needing an update.
                if (oldFirmVersionNum < newFirmVersionNum) {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Resets the completion counter on the caller's thread before the worker starts, then
     * downloads only the missing files asynchronously.
     */
    public void downloadHEX() {
        final String saveFileName = savePath + versionCode + ".hex";
        final String saveFileName2 = savePath + seVersionCode + ".hex";
        downloadsDone.set(0);
        new Thread(new Runnable() {

            @Override
            public void run() {
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                final File HEXFile1 = new File(saveFileName);
                final File HEXFile2 = new File(saveFileName2);

                if (!HEXFile1.exists() && !HEXFile2.exists()) {
                    // With both files missing, each stream covers half the bar: num 0 reports 0 to
                    // 50, num 1 reports 50 to 100.
                    saveStream(HEXFile1, julianVersionPath, 0, 2);
                    saveStream(HEXFile2, seJulianVersionPath, 1, 2);
                } else if (!HEXFile1.exists()) {
                    saveStream(HEXFile1, julianVersionPath, 0, 1);
                } else if (!HEXFile2.exists()) {
                    // A lone SE download uses num 0 and total 1, so its bar runs from 0 to 100.
                    saveStream(HEXFile2, seJulianVersionPath, 0, 1);
                } else {
                    // With both files present, repair mode goes straight to the SE step; other
                    // states do nothing.
                    if (state == 2) {
                        upgradeSE();
                    }
                }
            }
        }).start();
    }

    /**
     * Removes both firmware files if present; missing files are skipped.
     */
    public void deleteHEX() {
        String saveFileName = savePath + versionCode + ".hex";
        String saveFileName2 = savePath + seVersionCode + ".hex";
        final File HEXFile1 = new File(saveFileName);
        if (HEXFile1.exists()) {
            HEXFile1.delete();
        }

        final File HEXFile2 = new File(saveFileName2);
        if (HEXFile2.exists()) {
            HEXFile2.delete();
        }
    }

    /**
     * Queues an asynchronous OkHttp request whose callbacks run on OkHttp worker threads. Each
     * failure path, including an invalid URL thrown by the builder, sends DOWNLOAD_FAILED.
     */
    private void saveStream(final File file, String versionPath, final int num, final int total) {

        OkHttpClient client = new OkHttpClient();
        Request request;
        try {
            request = new Request.Builder().url(versionPath).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Non-2xx responses are closed and reported as failures without creating the
                    // file.
                    if (!response.isSuccessful()) {
                        response.close();
                        mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                        return;
                    }
                    // Prints every response header to standard output.
                    Headers responseHeaders = response.headers();
                    for (int i = 0; i < responseHeaders.size(); i++) {
                        System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                    }

                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        int count = 0;
                        byte[] buf = new byte[1024];
                        long length = response.body().contentLength();
                        InputStream is = response.body().byteStream();
                        int numread = 0;
                        do {
                            numread = is.read(buf);
                            count += numread;
                            // Scales this file's percentage by its share and adds its offset: with
                            // total 2 and num 1, half the bytes read gives 50/2 + 50 = 75.
                            progress = (int) (((float) count / length * 100) / total) + num * 50;
                            mHandler.sendEmptyMessage(DOWNLOADING);
                            // read returns -1 at end of stream; the counter then decides whether
                            // all downloads are done.
                            if (numread <= 0) {
                                if (downloadsDone.incrementAndGet() == total) {
                                    mHandler.sendEmptyMessage(DOWNLOADED);
                                }
                                break;
                            }
                            fos.write(buf, 0, numread);
                        } while (!cancelFlag);
                        fos.close();
                        is.close();
                    } catch (Exception e) {
                        // Any exception while writing is reported as DOWNLOAD_FAILED, whose case
                        // deletes both files.
                        mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            e.printStackTrace();
        }
    }

    private void updateVersionText() {
        // Builds the shown version as FirmwareVer + "." + SeVersion, e.g. "V" and "3" give "V.3",
        // or just FirmwareVer when no SE version is stored.
        String tempSeVersion = SharedPreferencesTools.getPreferenceValue(FirmwareUpgradeActivity.this, "SeVersion");
        String version = SharedPreferencesTools.getPreferenceValue(FirmwareUpgradeActivity.this, "FirmwareVer");
        if (tv_version_state != null) {
            if (tempSeVersion != null && !tempSeVersion.equals("")) {
                finVersion = version + "." + tempSeVersion;
            } else {
                finVersion = version;
            }
            tv_version_state.setText(finVersion);
        }
    }

    private void waitForUpgrade2() {
        // Quits any earlier upgrade thread; quitSafely lets messages already due finish but does
        // not interrupt a running runnable.
        if (null != m_htThread) {
            m_htThread.quitSafely();

            m_htThread = null;
        }

        m_htThread = new HandlerThread("upgrade");
        if (null == m_htThread) {
            LogUtil.e(TAG, "create thread is fail");
            return;
        }
        m_htThread.start();
        // The handler runs on the new thread's looper, so the polling sleeps stay off the main
        // thread.
        m_hdUpgradeSE = new Handler(m_htThread.getLooper());
        m_hdUpgradeSE.post(runnUpgradeWait);
    }

    private void registerUpgrade() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.whty.ble.ACTION_CONNECT_START");
        // On API 33 and later, RECEIVER_NOT_EXPORTED limits brPhone to broadcasts from this app;
        // earlier versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(brPhone, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(brPhone, intentFilter);
        }
    }

    private void unregisterUpgrade() {
        unregisterReceiver(brPhone);
    }

    private void upgradeSE() {
        // Same thread replacement as waitForUpgrade2, posting the SE runnable instead.
        if (null != m_htThread) {
            m_htThread.quitSafely();

            m_htThread = null;
        }

        m_htThread = new HandlerThread("upgrade");
        if (null == m_htThread) {
            LogUtil.e(TAG, "create thread is fail");
            return;
        }
        m_htThread.start();
        m_hdUpgradeSE = new Handler(m_htThread.getLooper());
        m_hdUpgradeSE.post(runnUpgradeSE);
    }

    private void upgradeBle() {
        // Same thread replacement, posting the main-image write runnUpgradeBle.
        if (null != m_htThread) {
            m_htThread.quitSafely();

            m_htThread = null;
        }

        m_htThread = new HandlerThread("upgrade");
        if (null == m_htThread) {
            LogUtil.e(TAG, "create thread is fail");
            return;
        }
        m_htThread.start();
        m_hdUpgradeSE = new Handler(m_htThread.getLooper());
        m_hdUpgradeSE.post(runnUpgradeBle);
    }

}
