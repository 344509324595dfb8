/*
 * Binds a phone number to the locally stored user in two steps: get a verification code, then
 * submit the number with that code. Clicks first check the number, and a code request starts a
 * 60-second countdown thread that posts a tick each second to a Handler on the activity's thread,
 * which redraws the code button. UserManager reports server replies through response(), which
 * parses the JSON and turns it into Handler messages, so the views are mostly updated from the
 * Handler. The countdown thread and the Handler share clickTime and isRun, and the number from the
 * latest click stays in phoneTxt until a successful bind saves it into the stored UserEntity.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.manager.UserManager;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestListener so that this activity can pass itself to UserManager and receive each
 * server reply in response().
 */
public class SettingPhoneNumActivity extends BaseActivity implements RequestListener {

    private EditText phone_input, verify_code_input;
    private TextView verify_code_btn;

    private Button bindBtn;
    /**
     * Seconds left in the countdown. The confirm dialog resets it to 60 before each thread start,
     * the thread decrements it and the Handler reads it.
     */
    private int clickTime = 60;
    private Thread time_thread;
    private UserManager manager;
    /**
     * Keeps the countdown loop running. stopVerifyThread clears it when a code request fails, so
     * the next tick brings the button back.
     */
    private boolean isRun;
    /**
     * Trimmed number from the most recent click. The bind-success branch writes it into the stored
     * user.
     */
    private String phoneTxt;
    private String verifyCode;
    private ImageView iv_icon_menu;
    private static final String TAG = "SettingPhoneNumActivity";
    private static final int MSG_GET_SUCCESS_VERIFYCODE = 1, MSG_GET_FAIL_VERIFYCODE = 2, MSG_SET_PHONE_SUCCESS = 3,
            MSG_SET_PHONE_FAIL = 4, MSG_TIME_MINUTES = 5;
    private static String validCode;

    @Override
    protected int getResID() {
        return R.layout.activity_setting_phonenum;
    }

    @Override
    protected void intLayout() {
        phone_input = (EditText) findViewById(R.id.phone_input);
        verify_code_input = (EditText) findViewById(R.id.verify_code_input);
        verify_code_btn = (TextView) findViewById(R.id.verify_code_btn);
        bindBtn = (Button) findViewById(R.id.bindBtn);
        iv_icon_menu = (ImageView) findViewById(R.id.iv_icon_menu);
        manager = new UserManager();
    }

    @Override
    protected void setListener() {
        // Both buttons share one listener, which checks the phone number before it looks at which
        // button was pressed.
        verify_code_btn.setOnClickListener(onClickListener);
        bindBtn.setOnClickListener(onClickListener);
        iv_icon_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingPhoneNumActivity.this.finish();
            }
        });
    }

    /**
     * Each loop sleeps one second, decrements clickTime and posts a tick. Starting from 60, the
     * first tick shows "59秒" and the sixtieth reaches 0, which restores the button. After isRun is
     * cleared, the current pass still finishes and posts a last tick, and the Handler then sees
     * the flag off.
     */
    public void initVerifyCode() {
        time_thread = new Thread(new Runnable() {

            @Override
            public void run() {

                isRun = true;
                while (clickTime > 0 && isRun) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the current sleep short. The loop still
                        // decrements and continues.
                        e.printStackTrace();
                    }
                    clickTime--;
                    m_handler.sendEmptyMessage(MSG_TIME_MINUTES);
                }

            }

        });
        time_thread.start();
    }

    /**
     * Every message, countdown ticks included, first dismisses the progress dialog that was shown
     * when the code was requested.
     */
    private Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
            case MSG_GET_SUCCESS_VERIFYCODE:
                LogUtil.e(TAG, "mobile_verify_code received");
                // On success the reply is only logged. The countdown keeps running so the button
                // stays locked.
                break;
            case MSG_GET_FAIL_VERIFYCODE:
                Toast.makeText(SettingPhoneNumActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                // Stopping the countdown lets the next tick re-enable the button so the user can
                // request the code again.
                stopVerifyThread();
                break;
            case MSG_SET_PHONE_SUCCESS:
                Toast.makeText(SettingPhoneNumActivity.this, "绑定手机号成功!", Toast.LENGTH_SHORT).show();
                // Loads the stored user, sets its telephone to the number that was just bound,
                // saves it back under the key "UserEntity" and closes the screen.
                SharePreferencesUtil mgSharePre = new SharePreferencesUtil(getApplicationContext());
                UserEntity mUserEntity = (UserEntity) mgSharePre.getSharePreferences(UserEntity.class);
                mUserEntity.setTelephone(phoneTxt);
                mgSharePre.setSharePreferences(mUserEntity, "UserEntity");
                finish();
                break;
            case MSG_SET_PHONE_FAIL:
                Toast.makeText(SettingPhoneNumActivity.this, "绑定手机号失败！" + msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case MSG_TIME_MINUTES:
                // The button becomes clickable and orange again when the count reaches zero or the
                // countdown was stopped. Otherwise it stays disabled and gray and shows the
                // seconds left.
                if (clickTime == 0 || !isRun) {
                    verify_code_btn.setText("获取验证码");
                    verify_code_btn.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.white));
                    verify_code_btn.setClickable(true);
                    verify_code_btn.setBackgroundResource(R.drawable.get_verify_code_orange);
                } else {
                    verify_code_btn.setClickable(false);
                    verify_code_btn.setText(clickTime + "秒");
                    verify_code_btn.setTextColor(getResources().getColor(R.color.gray_zwx));
                    verify_code_btn.setBackgroundResource(R.drawable.get_verify_code_gray);
                }
                break;
            }
        };
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // 点击监听

        @Override
        public void onClick(final View v) {
            phoneTxt = phone_input.getText().toString().trim();

            // An empty value or any length other than 11 is rejected before checkPhoneNumber runs.
            // This check applies to the bind button as well.
            if (phoneTxt.equals("") || phoneTxt.length() != 11) {
                Toast.makeText(SettingPhoneNumActivity.this, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
            } else if (!checkPhoneNumber(phoneTxt)) {
                Toast.makeText(SettingPhoneNumActivity.this, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
            } else {
                switch (v.getId()) {
                case R.id.verify_code_btn:
                    // 点击获取验证码
                    DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button acts: it shows progress, sends the request,
                            // resets the count and starts the countdown. The negative button just
                            // closes the dialog.
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:// "好"按钮
                                LogUtil.e(TAG, "phone : " + phone_input.getText().toString().trim());
                                showProgress("", "正在获取验证码...");
                                getVerifyCode(phone_input.getText().toString().trim());
                                // Resetting before initVerifyCode makes each new countdown start
                                // from 60, not from what was left of the last one.
                                clickTime = 60;
                                initVerifyCode();
                                break;
                            default:
                                break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingPhoneNumActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("确认手机号码");
                    builder.setMessage("我们将发送验证码到这个手机号" + phoneTxt);
                    builder.setPositiveButton("好", dialogOnclicListener);
                    builder.setNegativeButton("取消", dialogOnclicListener);
                    builder.create().show();
                    break;
                case R.id.bindBtn:
                    SharePreferencesUtil mgSharePre = new SharePreferencesUtil(SettingPhoneNumActivity.this);
                    UserEntity mUserEntity = (UserEntity) mgSharePre.getSharePreferences(UserEntity.class);
                    // Binding needs a stored user that has a token. Otherwise the click does
                    // nothing. The user name is sent as the id together with the number, the typed
                    // code and the token, and the result comes back through response().
                    if (mUserEntity != null && mUserEntity.getToken() != null) {
                        String mTraxenId = mUserEntity.getUserName();
                        String token = mUserEntity.getToken();
                        verifyCode = verify_code_input.getText().toString().trim();
                        manager.setSecurityPhone(SettingPhoneNumActivity.this, mTraxenId, phoneTxt, verifyCode, token);
                    }
                    break;
                }
            }

        }

    };

    private void stopVerifyThread() {
        // Only clears the flag. The countdown thread sees it at its next loop check.
        isRun = false;
    }

    /**
     * Sends the request on a new thread so the network call does not block the activity's thread.
     * The reply arrives later through response().
     */
    private void getVerifyCode(final String phone) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 点击获取验证码请求
                manager.getVerifyCode(SettingPhoneNumActivity.this, phone, "4");
            }
        }).start();
    }

    @Override
    public void response(int code, String entity) {
        LogUtil.e(TAG, "code:" + code);
        JSONObject jsonObject;
        if (entity == null) {
            Message msg = m_handler.obtainMessage(MSG_GET_FAIL_VERIFYCODE);
            msg.obj = "服务器无响应，请检查网络！";
            msg.sendToTarget();
        } else {
            switch (code) {
            // Code 1001 is handled as the verification-code reply, and only when its deviceId
            // equals TravelApplication.DEVICE_ID. A different deviceId sends no message.
            case 1001:
                try {
                    jsonObject = new JSONObject(entity);
                    LogUtil.e(TAG, "TravelApplication.DEVICE_ID:" + TravelApplication.DEVICE_ID);
                    if (TravelApplication.DEVICE_ID.equals(jsonObject.getString("deviceId"))) {
                        if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode"))) {// SUCCESS
                            // 正确
                            String result_des = jsonObject.getString("returnDes");
                            // A returnDes longer than six characters keeps only its last six, so
                            // "code:123456" gives "123456". A shorter one is kept whole and also
                            // attached to the message.
                            int codeLength = 6;
                            if (result_des.length() > codeLength) {
                                // 验证码取返回描述的最后六位
                                validCode = result_des.substring(result_des.length() - codeLength, result_des.length());
                                LogUtil.e(TAG, "mobile_verify_code received");
                                m_handler.sendEmptyMessage(MSG_GET_SUCCESS_VERIFYCODE);
                            } else {
                                validCode = jsonObject.getString("returnDes");
                                LogUtil.e(TAG, "mobile_verify_code received");
                                Message msg = m_handler.obtainMessage(MSG_GET_SUCCESS_VERIFYCODE);
                                msg.obj = validCode;
                                msg.sendToTarget();
                            }
                        } else {
                            // A returnCode other than SUCCESS (the comparison ignores case) passes
                            // returnDes to the Handler, which shows it and stops the countdown.
                            String sReturnMsg = jsonObject.getString("returnDes");
                            LogUtil.e(TAG, "error:" + sReturnMsg);
                            Message msg = m_handler.obtainMessage(MSG_GET_FAIL_VERIFYCODE);
                            msg.obj = sReturnMsg;
                            msg.sendToTarget();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is reported as a code-request failure with a
                    // fixed text.
                    Message msg = m_handler.obtainMessage(MSG_GET_FAIL_VERIFYCODE);
                    msg.obj = "获取验证码失败！";
                    msg.sendToTarget();
                }
                break;
            // Code 1105 is handled as the reply to setSecurityPhone. SUCCESS saves the number and
            // closes the screen, and any other returnCode shows returnDes.
            case 1105:
                try {
                    jsonObject = new JSONObject(entity);
                    if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode"))) {
                        // 成功
                        m_handler.sendEmptyMessage(MSG_SET_PHONE_SUCCESS);
                    } else {
                        String sReturnMsg = jsonObject.getString("returnDes");
                        LogUtil.e(TAG, "error:" + sReturnMsg);
                        Message msg = m_handler.obtainMessage(MSG_SET_PHONE_FAIL);
                        msg.obj = sReturnMsg;
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    Toast.makeText(SettingPhoneNumActivity.this, "", Toast.LENGTH_SHORT).show();
                    // A reply that cannot be parsed is reported as a bind failure with a fixed
                    // text after the phrase that precedes the reason.
                    Message msg = m_handler.obtainMessage(MSG_SET_PHONE_FAIL);
                    msg.obj = "服务器返回失败！";
                    msg.sendToTarget();
                }
                break;
            }
        }

    }

}
