/*
 * Shows the start image, then after three seconds opens GuideActivity on first launch or
 * SLMMainActivity otherwise, and closes itself. The guide flag in NormalProfile is set to 1 and
 * saved on that first launch, so later launches go straight to the main screen. In parallel,
 * unless the "isJPushResisger" preference is "true", jPushTask sends the stored JPush registration
 * ID to the server for a logged-in user. A success message then records the flag and drops any
 * pending copy of the task.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.RelativeLayout;

import cn.com.cylalix.bleswiping.ui.manager.JPushManager;
import cn.com.cylalix.bleswiping.ui.manager.UserManager;
import cn.com.cylalix.bleswiping.ui.profile.NormalProfile;
import cn.com.cylalix.bleswiping.ui.utils.SetImageUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity{

    /**
     * Only the success code is handled below; the failure code leaves the flag unset, so
     * registration is attempted again on a later launch.
     */
    public static final int MSG_REGISTER_JPUSH_SUCCESS = 1906;
    public static final int MSG_REGISTER_JPUSH_FAIL = 1907;

    private RelativeLayout layout_start_page;
    private Timer timer;
    private TimerTask timerTask;

    //极光推送注册
    private String id;
    private JPushManager jPushManager;

    @Override
    protected int getResID() {
        return R.layout.activity_splash;
    }

    @Override
    protected void intLayout() {
        layout_start_page = (RelativeLayout) findViewById(R.id.layout_start);
        SetImageUtil.setBackgroundImage(this, layout_start_page, R.drawable.start_page);
    }

    @Override
    protected void setListener() {
        //极光
        jPushManager = new JPushManager(this, baseHandler);

        // Calling equals on the constant handles a missing preference, which counts as not
        // registered.
        if (!("true").equals(SharedPreferencesTools.getPreferenceValue(SplashActivity.this,"isJPushResisger")))
            runnableHandler.post(jPushTask);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager.createPool();

        runnableHandler.post(new Runnable() {
            @Override
            public void run() {
                starttask();
            }
        });
    }

    @Override
    protected void handleEventMsg(Message msg) {
        super.handleEventMsg(msg);

        switch (msg.what){
            case MSG_REGISTER_JPUSH_SUCCESS:
                // Persisting the flag stops later launches from posting jPushTask.
                SharedPreferencesTools.setPreferenceValue(SplashActivity.this,"isJPushResisger","true");
                runnableHandler.removeCallbacks(jPushTask);
                break;

            default:
                break;
        }
    }

    private void starttask() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the UI thread; a guide value of 0 marks
                    // the first launch.
                    final NormalProfile objNormal = (NormalProfile) mgSharePre.getSharePreferences(NormalProfile.class);

                    // 首次启动进入引导页
                    if (objNormal.getGuide()==0){
                        objNormal.setGuide(1);
                        mgSharePre.setSharePreferences(objNormal, NormalProfile.class.getSimpleName());
                        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                        startActivity(intent);
                        SplashActivity.this.finish();
                        stopTimerTask();

                    } else {
                        startActivity(new Intent(SplashActivity.this, SLMMainActivity.class));
                        SplashActivity.this.finish();
                        stopTimerTask();
                    }
                }
            };
        }
        // One-shot run after 3000 ms; if an earlier timer or task still exists, it is reused
        // rather than recreated.
        timer.schedule(timerTask, 3000);
    }

    @Override
    protected void resumeFromLogin(Intent data) {
        super.resumeFromLogin(data);

        Intent intent = new Intent(this, SLMMainActivity.class);
        // After login the main screen opens in a new task, and the splash closes 2 seconds later.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        baseHandler.postDelayed(new Runnable() {
            public void run() {
                SplashActivity.this.finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops the pending navigation once the splash is gone.
        stopTimerTask();
    }

    /**
     * Synchronized because it is called from both the timer thread and the main thread in
     * onDestroy.
     */
    private synchronized void stopTimerTask(){
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    //极光执行线程
    private Runnable jPushTask = new Runnable() {
        @Override
        public void run() {
            id = SharedPreferencesTools.getPreferenceValue(SplashActivity.this, "JpushRegistrationID");
            // Both a null and an empty stored ID count as missing, and then no request is sent.
            boolean bIdIsNull = (id == null   || "".equals(id));

            if (isLogin&&!bIdIsNull)
            {
                jPushManager.registerJPush(mUserEntity.getUserName(), mUserEntity.getToken(), id, "android", mUserEntity.getUserName());
            }
        }
    };
}
