/*
 * Runs the login screen, where a phone number and a password are checked locally and then sent in
 * RSA-encrypted form through UserManager. Third-party login runs through UMShareAPI and then
 * FastLoginManager. Server replies come back in response(), which branches on the reply code.
 * Results are posted as messages to the main-thread m_handler, which dismisses progress, shows
 * toasts or finishes the screen with RESULT_OK. A six-second timeout runs on a separate background
 * handler, and the longinFail flag decides whether it reports anything. A successful 1102 or 1106
 * reply saves the user and asks for user info, and only the 1103 reply to that request finishes
 * the screen.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.ui.entity.FastEntity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.manager.FastLoginManager;
import cn.com.cylalix.bleswiping.ui.manager.UserManager;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.NetworkUtil;
import cn.com.cylalix.bleswiping.utils.RSAUtils;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.bleswiping.widget.editView.ClearEditText;
import cn.com.cylalix.jl.mohurd.bleswiping.R;
import cn.jpush.android.api.JPushInterface;

import com.androidcat.utilities.AndroidBug5497Workaround;
import com.androidcat.utilities.Utils;
import com.androidcat.utilities.log.Logger;
import com.androidcat.utilities.view.InputMethodRelativeLayout;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestListener, so the managers it passes itself to can deliver their replies to
 * response().
 */
public class LoginActivity extends BaseActivity implements RequestListener {
    private ClearEditText usernameTxt, pwdTxt;
    /**
     * Set from the trimmed password field on each login click; only the encrypted and signed form
     * leaves this class.
     */
    private String pwdtxtbefore;// 校验前的登录密码明文
    private Button mLogin;
    private InputMethodManager inputMethodManager;
    /**
     * Background thread whose looper backs mHandler; mHandler only carries timeoutRun, apart from
     * the UI-thread m_handler.
     */
    private HandlerThread mHandlerThread;
    private TextView forget_pwd_btn,wechat_login,qq_login,weibo_login;
    private LinearLayout close_app;
    private RelativeLayout fastLogin_layout;
    private ImageView mIvLogo;
    private InputMethodRelativeLayout inputLayout;
    private Handler mHandler;
    private boolean netOpen = false;
    private TextView mRegist;// 注册
    private UserManager manager;
    private Toast mToast;
    private IWXAPI api;
    private UMShareAPI mShareAPI ;
    /**
     * Filled from the OAuth data in fast_login and read again by the nested platform-info
     * callback, so it must be set before that callback runs.
     */
    private String openid = "";
    /**
     * Profile from the last third-party login; the 1106 HAVENODATA branch copies it into the
     * RelatedActivity intent and leaves the extras out while it is still null.
     */
    private FastEntity mEntity;
    /**
     * True while a login attempt is pending; login() sets it and any failure, timeout, network
     * error or 1102 success clears it, so timeoutRun only reports when nothing else ended the
     * attempt.
     */
    private boolean longinFail = true;
    private static final String TAG = LoginActivity.class.getSimpleName();


    /**
     * Message what values for m_handler; -1 is used on its own for a missing network, and
     * MSG_LOGIN_CANCLE falls to the default branch.
     */
    private static final int MSG_LOGIN_SUCCESS = 1;
    private static final int MSG_LOGIN_FAIL = 2;
    private static final int MSG_TIME_OUT = 3;
    private static final int MSG_LOGIN_CANCLE = 4;

    // 获得焦点时清空提示文字，失去焦点时恢复
    public static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText textView = (EditText) v;
            if (hasFocus) {
                String hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
            } else {
                String hint = textView.getTag().toString();
                textView.setHint(hint);
            }
        }
    };


    /**
     * Created as a field initializer during activity construction on the main thread, so its
     * messages run on the UI thread; replies and the timeout reach the UI only through here.
     */
    private Handler m_handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    Logger.e("Login:","Success");
                    dismissProgress();
                    // Hands the launching intent back with RESULT_OK so the caller learns the
                    // login completed.
                    setResult(RESULT_OK,getIntent());
                    finish();
                    break;
                case MSG_LOGIN_FAIL:
                    // msg.obj holds the server text; a null obj throws in toString and falls back
                    // to the generic failure toast.
                    try {
                        longinFail = false;
                        dismissProgress();
                        showToast(msg.obj.toString());
                        // Removes the pending timeout from the background handler so no timeout
                        // toast follows a reported failure.
                        mHandler.removeCallbacks(timeoutRun);
                    } catch (Exception e) {
                        showToast("登陆失败");
                    }
                    break;
                case MSG_TIME_OUT:
                    longinFail = false;
                    dismissProgress();
                    showToast("登陆超时，请稍后再试");
                    break;
                // Posted when no network is found before a password or third-party login.
                case -1:
                    longinFail = false;
                    dismissProgress();
                    showToast("网络连接异常，请检查网络");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on mHandlerThread six seconds after login(); it always dismisses progress, but posts
     * MSG_TIME_OUT only while longinFail is still true, so a 1102 success that cleared the flag
     * suppresses the toast.
     */
    private Runnable timeoutRun = new Runnable() {
        @Override
        public void run() {
            dismissProgress();
            if(longinFail)
                m_handler.sendEmptyMessage(MSG_TIME_OUT);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.close_app:
                    LoginActivity.this.finish();
                    break;

                case R.id.forget_pwd_btn:
                    startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
                    break;

                case R.id.vg_login:
                    final String nameTxt = usernameTxt.getText().toString().trim();// 系统用户名，手机号
                    pwdtxtbefore = pwdTxt.getText().toString().trim();

                    // Checks run in the order empty phone, phone format, empty password, length;
                    // the first failure toasts and returns, e.g. a valid phone with password 12345
                    // stops at the six-character check.
                    if (Utils.isNull(nameTxt)) {
                        showToast("请输入手机号");
                        return;
                    }
                    if (!checkPhoneNumber(nameTxt)) {
                        showToast("请输入合法的手机号");
                        return;
                    }
                    if (Utils.isNull(pwdtxtbefore)) {
                        showToast("请输入密码");
                        return;
                    }

                    if (pwdtxtbefore.length() < 6) {
                        showToast("密码不能少于6位");
                        return;
                    }
                    try {
                        String data = "";
                        // The plaintext gets a 1 and backtick prefix before private-key
                        // encryption; the cipher bytes are then sent as Base64 text plus a
                        // signature over the same bytes, joined by another backtick.
                        String D = "1`" + pwdtxtbefore;// 数据

                        byte[] encE = RSAUtils.encryptByPrivateKey(D.getBytes(),AppConst.RSA_PRIVATE_KEY);

                        String F = RSAUtils.encryptBase64(encE);
                        String Sign = RSAUtils.sign(encE, AppConst.RSA_PRIVATE_KEY);
                        String enc = F + '`' + Sign;

                        data = ConvertUtil.replaceSpecialtyStr(enc, "", "");
                        // Progress is shown before the network check, so the no-network path
                        // depends on the -1 message to dismiss it.
                        showProgress("", "卡娃帮您努力登录中...");
                        // JPush is initialised on every login click, before the request goes out.
                        init();
                        if(NetworkUtil.checkNet(LoginActivity.this))
                            login(nameTxt, data);
                        else
                            m_handler.sendEmptyMessage(-1);
                    } catch (Exception e) {
                        // Encryption and signing run before showProgress, so a failure there ends
                        // the click with only a stack trace and no dialog left open.
                        e.printStackTrace();
                    }

                    break;
                case R.id.user_regist:
                    startActivity(new Intent(LoginActivity.this, RegistActivity.class));
                    break;
                case R.id.weixin_login:
                    // WEIXIN checks with Utils.isNetworkAvailable while QQ and SINA use
                    // NetworkUtil.checkNet; the strings 1, 2 and 3 become the platform type sent
                    // to the server.
                    if(Utils.isNetworkAvailable(LoginActivity.this)) {
                        Logger.d("微信第三方登录按钮被点击");
                        fast_login(SHARE_MEDIA.WEIXIN,"1");
                    } else
                         m_handler.sendEmptyMessage(-1);
                    break;
                case R.id.qq_login:
                    if(NetworkUtil.checkNet(LoginActivity.this))
                        fast_login(SHARE_MEDIA.QQ,"2");
                    else
                        m_handler.sendEmptyMessage(-1);
                    break;
                case R.id.weibo_login:
                    if(NetworkUtil.checkNet(LoginActivity.this))
                        fast_login(SHARE_MEDIA.SINA,"3");
                    else
                        m_handler.sendEmptyMessage(-1);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * With the keyboard up it hides the third-party row and lifts the input area by 130 dp through
     * negative top padding; with the keyboard down it restores both.
     */
    private InputMethodRelativeLayout.OnSizeChangedListenner inputMethodChangeListener = new InputMethodRelativeLayout.OnSizeChangedListenner() {
        @Override
        public void onSizeChange(boolean keyboardShown, int w, int h) {
            if(keyboardShown){
                fastLogin_layout.setVisibility(View.GONE);
                inputLayout.setPadding(0, -Utils.dp2px(LoginActivity.this, 130), 0, 0);
            } else {
                fastLogin_layout.setVisibility(View.VISIBLE);
                inputLayout.setPadding(0, 0, 0, 0);
            }
        }
    };



    @Override
    protected int getResID() {
        return R.layout.activity_login;
    }

    @Override
    protected void intLayout() {
        // Caches the device id in TravelApplication.DEVICE_ID only when it is non-empty, otherwise
        // the earlier value stays; login() repeats this before each request.
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(mTelephonyMgr != null && mTelephonyMgr.getDeviceId()!= null && !mTelephonyMgr.getDeviceId().equals("")){
            TravelApplication.DEVICE_ID = mTelephonyMgr.getDeviceId();
        }
        // 登录
        mLogin = (Button) findViewById(R.id.vg_login);
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mRegist = (TextView) findViewById(R.id.user_regist);
        inputLayout = (InputMethodRelativeLayout) findViewById(R.id.login_scroll_layout);
        inputLayout.setOnSizeChangedListenner(inputMethodChangeListener);
        fastLogin_layout = (RelativeLayout)findViewById(R.id.fastlogin_layout);
        close_app = (LinearLayout) findViewById(R.id.close_app);
        forget_pwd_btn = (TextView) findViewById(R.id.forget_pwd_btn);
        usernameTxt = (ClearEditText) findViewById(R.id.usernameTxt);
        wechat_login = (TextView)findViewById(R.id.weixin_login);
        qq_login = (TextView)findViewById(R.id.qq_login);
        weibo_login = (TextView)findViewById(R.id.weibo_login);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        pwdTxt = (ClearEditText) findViewById(R.id.pwdTxt);
        // The thread must be started before its looper is taken for mHandler; onDestroy clears
        // that handler's queue.
        mHandlerThread = new HandlerThread("LoginActivity");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // Must run here so mShareAPI exists before fast_login or onActivityResult use it.
        addPlatform();
    // 如果之前登录过，直接显示上次登录过的用户名
        final String username = SharedPreferencesTools.getPreferenceValue(LoginActivity.this, "username");
        if (username != null && !username.equals("")) {
        usernameTxt.setText(username);
    }
        // Sets the button for a prefilled password; from then on the TextWatcher added in
        // setListener keeps it in step with the field.
        if (pwdTxt.getText().length() > 0) {
        mLogin.setBackgroundResource(R.drawable.bg_stroke_transparent_background);
        mLogin.setEnabled(true);
    } else
        mLogin.setBackgroundResource(R.drawable.bg_stroke_transparent_background);
    }

    @Override
    protected void setListener() {
        AndroidBug5497Workaround.assistActivity(this);
        // Created here, before any click can call login() or queryUserInfo, both of which go
        // through it.
        manager = new UserManager();
        close_app.setOnClickListener(onClickListener);
        forget_pwd_btn.setOnClickListener(onClickListener);
        mLogin.setOnClickListener(onClickListener);
        mRegist.setOnClickListener(onClickListener);
        wechat_login.setOnClickListener(onClickListener);
        qq_login.setOnClickListener(onClickListener);
        weibo_login.setOnClickListener(onClickListener);
        pwdTxt.setOnClickListener(onClickListener);
        // Enables the login button with the selector background only while the password field
        // holds text; clearing the field disables it again.
        pwdTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s.length() > 0) {
                    mLogin.setBackgroundResource(R.drawable.selfbutton_selector);
                    mLogin.setEnabled(true);
                } else {
                    mLogin.setBackgroundResource(R.drawable.bg_stroke_transparent_background);
                    mLogin.setEnabled(false);
                }
            }
        });
    }

    private void init() {
        JPushInterface.init(getApplicationContext());
    }

    /**
     * longinFail must be reset before timeoutRun is posted, or a false left by an earlier attempt
     * would silence this attempt's timeout.
     */
    private void login(final String username, final String pwd) {

        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(mTelephonyMgr != null && mTelephonyMgr.getDeviceId()!= null && !mTelephonyMgr.getDeviceId().equals("")){
            TravelApplication.DEVICE_ID = mTelephonyMgr.getDeviceId();
        }
        longinFail = true;
        // 6 * 1000 ms, so the check fires six seconds after the request; a reported failure
        // removes it, while a success only suppresses its toast.
        mHandler.postDelayed(timeoutRun, 6 * 1000);
        manager.login(this,username,pwd);
    }

    /**
     * Reply codes: 1102 is password login, 1106 is third-party login and 1103 merges a reply into
     * the stored user; a null entity for any code posts a server-error failure, and progress is
     * dismissed first for every reply.
     */
    @Override
    public void response(int code, String entity) {
        netOpen=true;
        dismissProgress();
        if(entity == null){
            Message msg = m_handler.obtainMessage(MSG_LOGIN_FAIL);
            msg.obj = "服务器异常，请联系管理员！";
            msg.sendToTarget();
            return;
        }
        switch (code) {

            // On SUCCESS, username, token and createTime are kept from the entry saved by 1102 or
            // 1106, point comes from this reply and the rest from mapping the reply with
            // ObjectMapper; only then is MSG_LOGIN_SUCCESS sent.
            case 1103:
                try {
                    JSONObject jsonObject = new JSONObject(entity);
                    if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode"))) {

                        ObjectMapper mapper = new ObjectMapper();
                        SharePreferencesUtil mgSharePre = new SharePreferencesUtil(LoginActivity.this);
                        UserEntity mUserEntity = (UserEntity) mgSharePre.getSharePreferences(UserEntity.class);


                        String username = mUserEntity.getUserName();
                        String token = mUserEntity.getToken();
                        String createTime = mUserEntity.getCreateTime();
                        String point = jsonObject.getInt("point") + "";
                        // Mapping runs only when the stored entry has a user name; if it throws,
                        // the stored copy is kept and only its point changes.
                        if (mUserEntity != null && mUserEntity.getUserName() != null) {
                            try {
                                mUserEntity = mapper.readValue(entity, UserEntity.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        mUserEntity.setUserName(username);
                        mUserEntity.setToken(token);
                        mUserEntity.setCreateTime(createTime);
                        mUserEntity.setPoint(point);

                        if (mUserEntity.getBirthday() != null) {
                            String birth = mUserEntity.getBirthday();
                            mUserEntity.setBirthday(birth);
                        }
                        // The key matches UserEntity.class.getSimpleName() used in 1102, so both
                        // paths overwrite the same entry.
                        mgSharePre.setSharePreferences(mUserEntity, "UserEntity");
                        m_handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

                break;

            // SUCCESS saves the user and name and then queries user info, which leads on to 1103;
            // HAVENODATA opens RelatedActivity; anything else toasts returnDes, and a missing
            // field is reported as a server failure.
            case 1106:
                try {
                    JSONObject jsonObject = new JSONObject(entity);
                    LogUtil.e("QQinfo", "returnCode:" + jsonObject.optString("returnCode"));
                    if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode"))) {
                        UserEntity mUserEntity = new UserEntity();
                        mUserEntity.setUserName(jsonObject.getString("userName"));
                        mUserEntity.setToken(jsonObject.getString("token"));
                        mUserEntity.setCreateTime(jsonObject.getString("createTime"));
                        mUserEntity.setPoint(jsonObject.getInt("point") + "");
                        LogUtil.e("签到成功 服务端返回的积分总数是:", mUserEntity.getPoint());


                        SharePreferencesUtil mgSharePre = new SharePreferencesUtil(LoginActivity.this);
                        SharedPreferencesTools.setPreferenceValue(LoginActivity.this, "username", jsonObject.getString("userName"));
                        mgSharePre.setSharePreferences(mUserEntity, "UserEntity");
                        queryUserInfo(mUserEntity.getUserName(),mUserEntity.getToken());
                    }else if("HAVENODATA".equalsIgnoreCase(jsonObject.getString("returnCode"))){//未绑定
                        // This screen stays open underneath RelatedActivity, and no progress or
                        // failure message is sent on this branch.
                        Intent intent = new Intent(this,RelatedActivity.class);
                        if(mEntity!=null){
                            intent.putExtra("type", mEntity.getType());
                            intent.putExtra("openid", mEntity.getOpenid());
                            intent.putExtra("nickName",mEntity.getNickName());
                            intent.putExtra("picture",mEntity.getPicture());
                            intent.putExtra("gender",mEntity.getGender());
                        }
                        startActivity(intent);

                    } else {// 请求错误，错误内容在returnDes字段中
                        String err_code_des = jsonObject.getString("returnDes");
                        Message msg = m_handler.obtainMessage(MSG_LOGIN_FAIL);
                        msg.obj = err_code_des;
                        msg.sendToTarget();
                    }

                } catch (JSONException e) {
                    Message msg = m_handler.obtainMessage(MSG_LOGIN_FAIL);
                    msg.obj = "服务器返回失败！";
                    msg.sendToTarget();
                }
                break;

            // Requires both returnCode and returnDes to be SUCCESS; clearing longinFail here keeps
            // timeoutRun quiet while the user-info query is in flight, and the screen finishes
            // only when that 1103 reply arrives.
            case 1102: // 登录
                try {
                    JSONObject jsonObject = new JSONObject(entity);
                    LogUtil.e("Loginfo", "returnCode:" + jsonObject.optString("returnCode"));
                    if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode"))) {
                        if("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnDes"))) {
                            longinFail = false;
                            UserEntity mUserEntity = new UserEntity();
                            mUserEntity.setUserName(jsonObject.getString("userName"));
                            mUserEntity.setToken(jsonObject.getString("token"));
                            mUserEntity.setCreateTime(jsonObject.getString("createTime"));
                            mUserEntity.setPoint(jsonObject.getInt("point") + "");

                            SharePreferencesUtil mgSharePre = new SharePreferencesUtil(LoginActivity.this);
                            // Remembers the user name so intLayout can prefill it the next time
                            // this screen opens.
                            SharedPreferencesTools.setPreferenceValue(LoginActivity.this, "username", jsonObject.getString("userName"));
                            mgSharePre.setSharePreferences(mUserEntity, UserEntity.class.getSimpleName());

                            // 调用查询用户信息，
                            queryUserInfo(mUserEntity.getUserName(), mUserEntity.getToken());

                            LogUtil.e("保存的积分总数是", mUserEntity.getPoint());
                            LogUtil.e("取出的积分总数是", ((UserEntity) mgSharePre.getSharePreferences(UserEntity.class)).getPoint());
                        } else {
                            String err_code_des = jsonObject.getString("returnDes");
                            Message msg = m_handler.obtainMessage(MSG_LOGIN_FAIL);
                            msg.obj = err_code_des;
                            msg.sendToTarget();
                        }

                    } else {// 请求错误，错误内容在returnDes字段中
                        String sReturnMsg = jsonObject.getString("returnDes");
                        Message msg = m_handler.obtainMessage(MSG_LOGIN_FAIL);
                        msg.obj = sReturnMsg;
                        msg.sendToTarget();
                    }

                } catch (JSONException e) {
                    Message msg = m_handler.obtainMessage(MSG_LOGIN_FAIL);
                    msg.obj = "服务器返回失败！";
                    msg.sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 调用查询用户信息，
     */
    private void queryUserInfo(String userName, String mUserToken) {
       // Passes the token from the login reply; the answer comes back through response() with this
       // activity as listener.
       manager.queryUserInfo(this,userName,mUserToken);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeoutRun and any queued UI messages, so neither runs after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        m_handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so UMShareAPI can finish an OAuth flow started in fast_login.
        mShareAPI.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Runs in two steps: OAuth verification yields a uid (unionid for WEIXIN) and an openid, then
     * getPlatformInfo supplies the name, avatar and gender, which go to FastLoginManager with
     * mtype, whose reply arrives as code 1106. Nothing happens when the platform app is not
     * installed.
     */
    public void fast_login(SHARE_MEDIA platform,final String mtype) {
        if(mShareAPI.isInstall(LoginActivity.this,platform)){
            mShareAPI.doOauthVerify(LoginActivity.this, platform, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    Log.e(TAG, "login--" + platform);
                    String uid = null;
                    if (platform == SHARE_MEDIA.WEIXIN) {
                        uid = data.get("unionid");
                    } else
                        uid = data.get("uid");

                    openid = data.get("openid");
                    // The profile lookup runs only when a uid came back, and an empty uid ends the
                    // flow without any message; the openid, not the uid, is what reaches the
                    // server.
                    if (!TextUtils.isEmpty(uid)) {
                        mShareAPI.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                Log.e(TAG, "userinfo--" + map.toString());
                                String name, path, gender;
                                if (platform == SHARE_MEDIA.WEIXIN) {
                                    name = map.get("nickname").toString();//nickname
                                    path = map.get("headimgurl").toString();//headimgurl
                                    // WEIXIN reports sex as a number, where 1 maps to male and any
                                    // other value to female; the other platforms supply the gender
                                    // text directly.
                                    if (map.get("sex").toString().equals("1")) {
                                        gender = "男";
                                    } else {
                                        gender = "女";
                                    }
                                } else {
                                    name = map.get("screen_name").toString();
                                    path = map.get("profile_image_url").toString();
                                    gender = map.get("gender").toString();//男/女
                                }
                                // Built before the request so a HAVENODATA reply can pass these
                                // details on to RelatedActivity.
                                mEntity = new FastEntity();
                                mEntity.setType(mtype);
                                mEntity.setOpenid(openid);
                                mEntity.setNickName(name);
                                mEntity.setPicture(path);
                                mEntity.setGender(gender);
                                // This local FastLoginManager shadows the UserManager field of the
                                // same name inside the callback.
                                FastLoginManager manager = new FastLoginManager();
                                manager.fastlogin(LoginActivity.this, mtype, openid, name, path, gender);
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                Logger.d("WeiXin Auth ERROR:" + i + ":---" + throwable.getMessage());
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int i) {
                                Logger.d("WeiXin Auth Cancel:" + i);
                            }
                        });
                    }
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    Logger.d("WeiXin Auth ERROR:" + action + ":--" + t.getMessage());
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    Logger.d("WeiXin Auth Cancel:" + action);
                    // Posts MSG_LOGIN_CANCLE, which m_handler's switch sends to its default
                    // branch.
                    m_handler.sendEmptyMessage(MSG_LOGIN_CANCLE);
                }
            });

        }
    }


    private void addPlatform() {
        // Obtains the shared UMShareAPI instance for this activity; fast_login and
        // onActivityResult both depend on it.
        mShareAPI = UMShareAPI.get(LoginActivity.this);
    }
}
