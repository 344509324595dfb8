/*
 * Abstract base for the app's screens. onCreate registers a connectivity receiver, inflates the
 * subclass layout from getResID, runs initBaseView (font scale, toast, preferences, login check),
 * then calls intLayout and setListener in that order. Messages posted to baseHandler reach
 * handleEventMsg; code 0x1002 logs the user out and opens LoginActivity, whose result returns
 * through onActivityResult to resumeFromLogin. Login state is read from preferences again on each
 * onResume. onDestroy unregisters the receiver, closes the push cursor and drops pending handler
 * messages.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.fragment.BackHandledFragment;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.WeakHandler;
import com.androidcat.utilities.log.Logger;
import com.androidcat.utilities.view.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 基础BaseActivity，初始化用户基本信息、网络监听
 */
public abstract class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";

    /**
     * 接收到重新登录信息
     */
    public final static int CODE_RELOGIN = 0x177;

    /**
     * 用户实体信息
     */
    protected UserEntity mUserEntity;
    /**
     * 是否登录
     */
    protected boolean isLogin = false;

    public boolean isLogin() {
        return isLogin;
    }

    public UserEntity getmUserEntity() {
        return mUserEntity;
    }

    /**
     * Starts true and is changed only by baseReceiver when a connectivity broadcast arrives.
     */
    protected boolean isNetworkOn = true;
    /**
     * 短信推送内容
     **/
    protected Cursor mPushMsgCursor;

    public boolean isNetworkOn() {
        return isNetworkOn;
    }

    protected ToastUtil mToast;
    protected WeakHandler runnableHandler = new WeakHandler();

    /**
     * The no-argument Handler uses the Looper of the thread that creates the activity, so
     * handleEventMsg runs there; onDestroy clears its queued messages.
     */
    protected Handler baseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleEventMsg(msg);
        }
    };

    /**
     * 根据网络情况处理事件
     * 
     * @param msg
     */
    protected void handleEventMsg(Message msg) {
        // Only 0x1002 is handled here; subclasses call super first and then handle their own
        // codes.
        switch (msg.what) {
        case 0x1002:
            showToast("登陆超时，请退出重新登陆！");
            exitLogin(this);
            break;
        }
    }

    /**
     * 子类重载进入登陆界面后重新登陆（登陆成功后需要重载进入页面） 方法处理用户登陆失效后重新登陆
     */
    protected void resumeFromLogin(Intent data) {
        // Reads the stored user from preferences again; subclasses override this to reload their
        // page after logging in again.
        checkLogin();
    }

    protected BleProfile mBleProfile;
    protected String imei;
    protected SharePreferencesUtil mgSharePre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
        // On OutOfMemoryError it asks for garbage collection and finalization, then inflates once
        // more; a second failure is not caught.
        try {
            setContentView(getResID());
        } catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();
            System.gc();
            setContentView(getResID());
        }
        // initBaseView must run before intLayout and setListener because it creates mToast and
        // mgSharePre, which subclasses use.
        initBaseView();
        intLayout();
        setListener();
    }

    protected abstract int getResID();

    protected abstract void intLayout();

    protected abstract void setListener();

    protected void initBaseView() {
        // 防止字体过大被挤
        setDefaultFontScale(1);
        mToast = new ToastUtil(this);
        mgSharePre = new SharePreferencesUtil(this);
        checkLogin();
    }

    private void checkLogin() {
        mUserEntity = (UserEntity) mgSharePre.getSharePreferences(UserEntity.class);
        // True only when a stored entity exists and its user name is non-null.
        isLogin = (mUserEntity != null && mUserEntity.getUserName() != null) ? true : false;
    }

    /**
     * 设置字体大小不受系统设置改变而改变
     * 
     * @param scale
     */
    private void setDefaultFontScale(float scale) {
        Resources resource = getResources();
        Configuration config = resource.getConfiguration();
        // Writes fontScale onto the app Resources configuration, so text sizes ignore the system
        // font setting.
        config.fontScale = scale;
        resource.updateConfiguration(config, resource.getDisplayMetrics());
    }

    // 网络状态变化回调，子类重载处理
    protected void setNetworkState(boolean isNetworkOn) {
    }

    private BroadcastReceiver baseReceiver = new BroadcastReceiver() {

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                Logger.d("action:" + action);
                // A null action throws here, and the catch below swallows it.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // If either NetworkInfo is null, the exception is caught below and isNetworkOn
                    // keeps its previous value.
                    isNetworkOn = (mobNetInfo.isConnected() || wifiNetInfo
                            .isConnected());
                    setNetworkState(isNetworkOn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the current local date formatted as yyyy-MM-dd.
     */
    protected String checkDate() {
        // 获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return sdf.format(curDate);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerReceiver(baseReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(baseReceiver);
    }

    /**
     * 退出登录
     */
    private void exitLogin(Context context) {
        // Stored user data is cleared only if someone is logged in; the login screen opens in
        // either case.
        if ((mUserEntity != null && mUserEntity.getUserName() != null)) {
            // 注销清除用户信息
            mgSharePre.setSharePreferences(new UserEntity(), "UserEntity");
            // When the saved username contains qq or weixin, the saved nickName and username are
            // also blanked.
            if (SharedPreferencesTools.getPreferenceValue(context, "username").contains("qq")
                    || SharedPreferencesTools.getPreferenceValue(context, "username")
                    .contains("weixin")) {
                SharedPreferencesTools.setPreferenceValue(context, "nickName", "");
                SharedPreferencesTools.setPreferenceValue(context, "username", "");
            }

            SharedPreferencesTools.setPreferenceValue(context, "MonthStep", "");
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // Clears all WebView cookies.
            cookieManager.removeAllCookie();
            // Removes the stored entry after it has been overwritten with an empty UserEntity
            // above.
            mgSharePre.removeSharePreferences(mUserEntity, UserEntity.class.getSimpleName());
        }
        Intent intent = new Intent(this, LoginActivity.class);
        // The login result comes back to onActivityResult with request code CODE_RELOGIN.
        startActivityForResult(intent, CODE_RELOGIN);
        Logger.d("exitLogin startActivityForResult LoginActivity");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("BaseActivity  onActivityResult");
        FragmentManager fm = getSupportFragmentManager();
        // Nested fragments wind up forwarding their results to their root
        // ancestor, so we walk the tree here and only handle results on
        // the leaves.
        // Grab the upper 16 bits - if zero, it's a result from an activity,
        // if nonzero, it's a request code from a fragment.
        int index = requestCode >> 16;
        // Example: requestCode 0x20005 gives index 2, which points to the fragment at list
        // position 1; that fragment receives request code 0x0005.
        if (index != 0) {
            index--;
            // A null fragment list or an index outside the list falls back to the framework's own
            // handling.
            if (fm.getFragments() == null || index < 0 || index >= fm.getFragments().size()) {
                Logger.w("Activity result fragment index out of range: 0x" + Integer.toHexString(requestCode));
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            Fragment frag = fm.getFragments().get(index);
            if (frag == null) {
                Logger.w("Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
            } else {
                handleResult(frag, requestCode, resultCode, data);
            }
            // handleResult has delivered it; the framework would deliver it to the fragment again.
            return;
        }
        // Only activity-level request codes reach this point; a successful relogin calls
        // resumeFromLogin.
        super.onActivityResult(requestCode, resultCode, data);
        // 用户实体类信息
        if (requestCode == CODE_RELOGIN && resultCode == RESULT_OK) {
            resumeFromLogin(data);
        }
    }

    /**
     * Recursively walk a fragment tree, forwarding the given result to all the
     * leaves.
     */
    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        // Every fragment in the subtree, parent before children, gets the result with the lower 16
        // bits as its request code; null children are skipped.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null)
                    handleResult(f, requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        Logger.d(getLocalClassName() + " invoked onDestroy()");
        // Closes the push message cursor if it is still open and drops the reference.
        if (mPushMsgCursor != null) {
            if (!mPushMsgCursor.isClosed()) {
                mPushMsgCursor.close();
            }
            mPushMsgCursor = null;
        }
        // Drops queued messages so handleEventMsg does not run after the activity is destroyed.
        baseHandler.removeCallbacksAndMessages(null);
        System.gc();
    }

    private Dialog baseProgress;

    protected void showProgress(String title, String message) {
        // The dialog is built once and reused. While it exists, a new message does not change it;
        // dismissProgress nulls it, so the next call builds a fresh dialog.
        if (baseProgress == null) {
            baseProgress = DialogUtils.showAnimationDialog(this, message);
        }
        if (!baseProgress.isShowing()) {
            baseProgress.show();
        }
    }

    protected void dismissProgress() {
        // Does nothing if no dialog was ever built or it is already hidden.
        if (baseProgress != null && baseProgress.isShowing()) {
            baseProgress.dismiss();
            baseProgress = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.w(getClass().getCanonicalName() + " onResume");
        // Runs on every resume so a login or logout made on another screen is seen here.
        checkLogin();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // **********************显示Toast *************************

    protected void showToast(int pResId) {
        showToast(getString(pResId));
    }

    protected void showToast(String pMsg) {
        mToast.showCenterToast(pMsg);
    }

    // *********************************打开Activity*****************************

    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    /**
     * The bundle is optional; when present, its extras are copied onto the explicit intent.
     */
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    protected void openActivity(String pAction) {
        openActivity(pAction, null);
    }

    protected void openActivity(String pAction, Bundle pBundle) {
        // Opens by action, so the system resolves which activity handles it.
        Intent intent = new Intent(pAction);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);

    }

    public boolean checkPhoneNumber(String phone) {
        // Matches exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
        // matches requires the whole string to fit.
        String telRegex = "[1][34578]\\d{9}";
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            return phone.matches(telRegex);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if (null != getCurrentFocus()) {
            // 隐藏键盘
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断邮政编码格式是否正确
     *
     * @param zipString
     * @return true or false
     */

    public boolean checkZipCode(String zipString) {
        // Six digits whose first digit is not 0. A null zipString throws, because Pattern.matcher
        // does not accept null.
        String regex = "^[1-9][0-9]{5}$";
        return Pattern.compile(regex).matcher(zipString).matches();
    }

    public BleProfile getmBleProfile() {
        return mBleProfile;
    }

    public SharePreferencesUtil getMgSharePre() {
        return mgSharePre;
    }

    /**
     * 替换显示fragment界面
     * 需要调用addToBackStack以便响应activity返回按键
     * @param fragment
     */
    public void showFragmentInSameTab(BackHandledFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replaces the fragment in vg_fragment_content; the back stack entry is named after the
        // fragment's class, so the back key undoes the replacement.
        fragmentTransaction.replace(R.id.vg_fragment_content, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getCanonicalName());
        // Allows the commit after onSaveInstanceState, at the cost of losing this change if the
        // activity's state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
