/*
 * Offers an app update when the server version number is higher than the installed one, then
 * either installs a previously downloaded APK or downloads a new one and installs it. The dialog
 * text comes from the updateinfo preferences read in the constructor. The download runs on
 * OkHttp's callback thread and reports through mHandler, which updates the progress bar and
 * dismisses the dialog on the thread that created this object. installAPK checks the archive's
 * package name and signatures against the installed app before handing it to the system installer
 * and ending the process. When the stored force flag is "1", declining or pressing back also ends
 * the process.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.NumberProgressBar;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 
 * 自动更新Dialog
 */
public class UpdataManager {

    /**
     * Every download writes to this one fixed file, so a new download replaces the previous
     * archive, and showNoticeDialog can offer to install whatever is there.
     */
    private static final String savePath = "/sdcard/updateAPK/";
    private static final String saveFileName = savePath + "slm.apk";

    /**
     * These are the what codes for mHandler, sent from the download callback thread.
     */
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOADED = 2;
    private static final int DOWNLOAD_FAILED = 3;

    private int serverVersion;

    private int clientVersion;

    private String apkUrl;

    /**
     * The copy loop runs only while this stays false; when it turns true the loop stops without
     * sending DOWNLOADED.
     */
    private boolean cancelFlag = false;

    /**
     * Written by the OkHttp callback thread and read in mHandler when a DOWNLOADING message
     * arrives, as a percentage of the content length.
     */
    private int progress;

    private NumberProgressBar mProgress;
    private Dialog alertDialog;
    private Context context;

    private String updateDescription = "更新描述";
    private SharedPreferences sharedPreferences;
    private String forceUpdate;
    private String versionName;

    public UpdataManager(Context context, String apkUrl, int clientVersion, int serverVersion) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.serverVersion = serverVersion;
        this.clientVersion = clientVersion;
        // The defaults are placeholder texts. forceUpdate falls back to the string versionisforce,
        // which is not "1", so a missing flag means the update is optional.
        sharedPreferences = context.getSharedPreferences("updateinfo", Context.MODE_MULTI_PROCESS);
        updateDescription = "本次更新以下内容\n"
                + sharedPreferences.getString("versionlog", "未能获取到本地保存的versionlog");
        forceUpdate = sharedPreferences.getString("versionisforce", "versionisforce");
        versionName = sharedPreferences.getString("versionname", "未能保存到本地的versionName");
    }

    public void showNoticeDialog() {
        try {
            // Equal numbers count as up to date: client 12 with server 12 gives the toast, while
            // server 13 opens the dialog.
            if (serverVersion <= clientVersion) {
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            } else {
                alertDialog = DialogUtils.getUpdateDialog(context, sharedPreferences.getString("versionname", "未能保存到本地的versionName"), "立即更新",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LinearLayout layout_progress = (LinearLayout) alertDialog.findViewById(R.id.layout_progress);
                                LinearLayout layout_btn = (LinearLayout) alertDialog.findViewById(R.id.layout_btn);
                                // Swapping the button row for the progress row keeps the dialog
                                // open while showDownloadDialog starts the download.
                                layout_progress.setVisibility(View.VISIBLE);
                                layout_btn.setVisibility(View.GONE);
                                showDownloadDialog();
                            }
                        }, "稍后更新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                TextView tv = (TextView) alertDialog.findViewById(R.id.tv_text);
                TextView tv_version_now = (TextView) alertDialog.findViewById(R.id.tv_version_now);
                tv_version_now.setText(sharedPreferences.getString("now_versionname", "now_versionname"));
                tv.setText(updateDescription);

                // getPackageArchiveInfo returns null when no readable archive is at the path. That
                // skips the install offer and leaves the download buttons in place.
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(saveFileName, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    // An archive without a versionName is compared as "0", so it only matches if
                    // the stored name is also "0".
                    String fileVersionName = null != info.versionName ? info.versionName : "0";
                    // The archive is offered for install only when its versionName equals the one
                    // saved in preferences. An older leftover file is ignored, and a fresh
                    // download is offered instead.
                    if (fileVersionName.equals(versionName)) {
                        File apkFile = new File(saveFileName);
                        if (apkFile.exists()) {
                            TextView tv_hint = (TextView) alertDialog.findViewById(R.id.tv_hint);
                            TextView tv_btn_cancel = (TextView) alertDialog.findViewById(R.id.tv_nfc_cancel);
                            TextView tv_btn_ok = (TextView) alertDialog.findViewById(R.id.tv_nfc_confirm);
                            tv_btn_ok.setText("立即安装");
                            tv_btn_cancel.setText("稍后安装");
                            tv_hint.setText("温馨提示：发现本机有最新安装包，点击按钮选择是否安装！");
                            tv_btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    installAPK();
                                }
                            });
                            tv_btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (forceUpdate.equals("1")) {
                                        System.exit(0);
                                    } else {
                                        alertDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                }

                // 强制升级
                if (forceUpdate.equals("1")) {
                    // This block runs after the reuse branch, so on a forced update its cancel
                    // listener replaces the one set there; both listeners end the process.
                    TextView tv_btn_cancel = (TextView) alertDialog.findViewById(R.id.tv_nfc_cancel);
                    tv_btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            System.exit(0);
                        }
                    });
                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                System.exit(0);
                            }
                            // Returning false leaves the key for the dialog to handle, but on back
                            // System.exit has already ended the process.
                            return false;
                        }
                    });
                }
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击立即更新后进度条下载，然后执行installAPK；
    public void showDownloadDialog() {
        // mProgress must be set before downloadAPK, because the first DOWNLOADING message reads it
        // in mHandler.
        mProgress = (NumberProgressBar) alertDialog.findViewById(R.id.progress);
        downloadAPK();
    }

    public void downloadAPK() {
        // The thread only builds and enqueues the request. enqueue returns at once and OkHttp runs
        // the callbacks on its own thread, so this thread ends almost immediately.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                try {
                    Request request = new Request.Builder().url(apkUrl).build();
                    Call call = client.newCall(request);
                    call.enqueue(new okhttp3.Callback() {

                        @Override
                        public void onFailure(Call failedCall, IOException error) {
                            mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (!response.isSuccessful()) {
                                // The response is closed here because its body is never read on
                                // this path.
                                response.close();
                                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                                return;
                            }
                            try {
                                Headers responseHeaders = response.headers();
                                for (int i = 0; i < responseHeaders.size(); i++) {
                                    System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                                }
                                File apkFile = new File(saveFileName);
                                // mkdirs creates the updateAPK folder on first use, and
                                // FileOutputStream then truncates any earlier archive.
                                apkFile.getParentFile().mkdirs();
                                FileOutputStream fos = new FileOutputStream(apkFile);
                                int count = 0;
                                int numread = 0;
                                byte[] buf = new byte[1024];
                                InputStream is = response.body().byteStream();
                                do {
                                    numread = is.read(buf);
                                    count += numread;
                                    // Progress is the running byte count over the reported length.
                                    // With a 4096-byte body, after two 1024-byte reads count is
                                    // 2048 and progress is 50.
                                    progress = (int) (((float) count / response.body().contentLength()) * 100);
                                    //更新进度
                                    mHandler.sendEmptyMessage(DOWNLOADING);
                                    // read returns -1 at end of stream. The DOWNLOADING message
                                    // sent just above still fires, then DOWNLOADED triggers the
                                    // install through mHandler.
                                    if (numread <= 0) {
                                        //下载完成通知安装
                                        mHandler.sendEmptyMessage(DOWNLOADED);
                                        break;
                                    }
                                    fos.write(buf, 0, numread);
                                } while (!cancelFlag);

                                fos.close();
                                is.close();

                            } catch (Exception e) {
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
        }).start();
    }

    /**
     * Created with the no-argument Handler, so it is bound to the Looper of the thread
     * constructing this object. Its UI work runs there, not on the download thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOADED:
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    // The dialog is dismissed before installAPK, which ends the process after
                    // starting the installer.
                    installAPK();
                    break;
                case DOWNLOAD_FAILED:
                    if (context != null) {
                        Toast.makeText(context, "网络断开，请稍候再试", Toast.LENGTH_LONG).show();
                    }
                    alertDialog.dismiss();
                    break;
            }
        }
    };

    public void installAPK() {
        File apkFile = new File(saveFileName);
        if (apkFile.exists()) {
            // A file that fails the check is deleted, so the next attempt downloads again instead
            // of offering the same archive.
            if (!isSignedLikeInstalledApp(apkFile)) {
                apkFile.delete();
                Toast.makeText(context, "安装包校验失败，请重新下载", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The installer gets a content URI with read access; a file URI throws on Android 7 and later.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile needs a provider declared with the authority packageName plus
            // .fileprovider and a path covering the save folder; otherwise it throws
            // IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
            // The process ends right after startActivity; the installer activity runs outside this
            // process.
            System.exit(0);
        }

    }

    private boolean isSignedLikeInstalledApp(File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        // Rejects a missing or unparsable archive, one with no signatures, or one built for
        // another package name.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element, so the count and
            // order must match as well as each certificate.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
