package cn.com.cylalix.bleswiping.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.manager.UserManager;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.RSAUtils;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：获取验证码(1001)，校验验证码(1002)取得safeToken，再重置密码(1207)
 */
public class ForgetPwdActivity extends BaseActivity implements RequestListener {

    private static final String TAG = "ForgetPwdActivity";
    /**
     * These are the codes m_handler understands; MSG_TIME_MINUTES is the countdown tick.
     */
    private static final int MSG_GET_SUCCESS_VERIFYCODE = 1, MSG_GET_FAIL_VERIFYCODE = 2, MSG_VALIDATE_SUCCESS = 3,
            MSG_RESET_SUCCESS = 4, MSG_RESET_FAIL = 5, MSG_TIME_MINUTES = 6;

    private View layout_back;
    private EditText phone_input, verify_code_input, pwd_new, pwd_new2;
    private TextView verify_code_btn;
    private Button reset_btn;

    private UserManager manager;
    /**
     * Seconds left in the countdown. It is set to 60 on each code request, decremented by the
     * countdown thread and read by the handler.
     */
    private int clickTime = 60;
    /**
     * True while the countdown runs. Clearing it on a code failure or in onDestroy ends the
     * thread's loop after its current sleep.
     */
    private boolean isRun;
    private String phoneTxt;
    /**
     * Captured in resetPwd and read later when validation succeeds, so the reset uses the value
     * typed at the moment of the click.
     */
    private String pwdNew;

    @Override
    protected int getResID() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void intLayout() {
        layout_back = findViewById(R.id.layout_back);
        phone_input = (EditText) findViewById(R.id.phone_input);
        verify_code_input = (EditText) findViewById(R.id.verify_code_input);
        verify_code_btn = (TextView) findViewById(R.id.verify_code_btn);
        pwd_new = (EditText) findViewById(R.id.pwd_new);
        pwd_new2 = (EditText) findViewById(R.id.pwd_new2);
        reset_btn = (Button) findViewById(R.id.reset_btn);
        manager = new UserManager();
    }

    @Override
    protected void setListener() {
        layout_back.setOnClickListener(onClickListener);
        verify_code_btn.setOnClickListener(onClickListener);
        reset_btn.setOnClickListener(onClickListener);
    }

    private Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_GET_SUCCESS_VERIFYCODE:
                dismissProgress();
                // 验证码取返回描述的最后六位
                if (msg.obj != null && verify_code_input.getText().toString().trim().equals("")) {
                    verify_code_input.setText((String) msg.obj);
                }
                break;
            case MSG_GET_FAIL_VERIFYCODE:
                dismissProgress();
                showToast((String) msg.obj);
                // The thread still wakes, decrements and posts one more tick. Because isRun is now
                // false, that tick restores the button.
                isRun = false;
                break;
            case MSG_VALIDATE_SUCCESS:
                // 验证码正确，用safeToken重置密码
                try {
                    // The progress dialog from resetPwd stays up through this second request until
                    // the reset reply arrives.
                    manager.resetPassword(ForgetPwdActivity.this, phoneTxt, "msg_type", encryptPwd(pwdNew),
                            (String) msg.obj);
                } catch (Exception e) {
                    dismissProgress();
                    showToast("密码重置失败");
                }
                break;
            case MSG_RESET_SUCCESS:
                dismissProgress();
                showToast("密码重置成功，请重新登录");
                finish();
                break;
            case MSG_RESET_FAIL:
                dismissProgress();
                showToast((String) msg.obj);
                break;
            case MSG_TIME_MINUTES:
                // Example: one second after a request, clickTime is 59 and the button reads "59秒".
                // At 0, the orange, clickable button returns.
                if (clickTime == 0 || !isRun) {
                    verify_code_btn.setText("获取验证码");
                    verify_code_btn.setClickable(true);
                    verify_code_btn.setBackgroundResource(R.drawable.get_verify_code_orange);
                } else {
                    verify_code_btn.setClickable(false);
                    verify_code_btn.setText(clickTime + "秒");
                    verify_code_btn.setBackgroundResource(R.drawable.get_verify_code_gray);
                }
                break;
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.verify_code_btn:
                phoneTxt = phone_input.getText().toString().trim();
                if (!checkPhoneNumber(phoneTxt)) {
                    showToast("请输入合法的手机号");
                    return;
                }
                // The countdown starts right away, without waiting for the server's reply.
                showProgress("", "正在获取验证码...");
                manager.getVerifyCode(ForgetPwdActivity.this, phoneTxt, "find_pwd");
                clickTime = 60;
                initVerifyCode();
                break;
            case R.id.reset_btn:
                resetPwd();
                break;
            }
        }
    };

    private void resetPwd() {
        phoneTxt = phone_input.getText().toString().trim();
        String code = verify_code_input.getText().toString().trim();
        pwdNew = pwd_new.getText().toString().trim();
        // Checks stop at the first failure: the phone number, a non-empty code, a length of 6 to
        // 20, then the confirmation. Only when all of them pass is the code sent for validation
        // (1002).
        if (!checkPhoneNumber(phoneTxt)) {
            showToast("请输入合法的手机号");
        } else if (code.equals("")) {
            showToast("请输入验证码");
        } else if (pwdNew.length() < 6 || pwdNew.length() > 20) {
            showToast("密码长度为6到20位字母或者数字");
        } else if (!pwdNew.equals(pwd_new2.getText().toString().trim())) {
            showToast("请输入正确的确认密码");
        } else {
            showProgress("", "正在重置密码...");
            manager.validateValidcode(this, phoneTxt, code);
        }
    }

    /**
     * 密码与登录相同，RSA加密后签名
     */
    private String encryptPwd(String pwd) throws Exception {
        byte[] encE = RSAUtils.encryptByPrivateKey(("1`" + pwd).getBytes(), AppConst.RSA_PRIVATE_KEY);
        String enc = RSAUtils.encryptBase64(encE) + '`' + RSAUtils.sign(encE, AppConst.RSA_PRIVATE_KEY);
        return ConvertUtil.replaceSpecialtyStr(enc, "", "");
    }

    /**
     * Runs on its own thread. Each pass sleeps one second, then decrements clickTime and posts a
     * tick, so a full run from 60 posts 60 ticks.
     */
    private void initVerifyCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRun = true;
                while (clickTime > 0 && isRun) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    clickTime--;
                    m_handler.sendEmptyMessage(MSG_TIME_MINUTES);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown loop and drops queued ticks, so the handler does not touch the views
        // after destroy.
        isRun = false;
        m_handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void response(int code, String entity) {
        LogUtil.e(TAG, "code:" + code);
        // Example: 1001 maps to the code-request failure, while 1002 and 1207 both map to
        // MSG_RESET_FAIL, so a wrong code shows up as a reset failure.
        int failWhat = code == 1001 ? MSG_GET_FAIL_VERIFYCODE : MSG_RESET_FAIL;
        if (entity == null) {
            m_handler.obtainMessage(failWhat, "服务器无响应，请检查网络！").sendToTarget();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(entity);
            // returnCode is read before the switch, so a body without it fails with the generic
            // message for any code.
            boolean success = "SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode"));
            switch (code) {
            case 1001:
                // Replies whose deviceId is not this device's post nothing.
                if (TravelApplication.DEVICE_ID.equals(jsonObject.getString("deviceId"))) {
                    String result_des = jsonObject.getString("returnDes");
                    if (success) {
                        // Example: a returnDes ending in "123456" yields 123456, which passes
                        // \d{6}. A short text such as "fail" is kept whole, fails the pattern and
                        // sends null, so the field is left alone.
                        String validCode = result_des.length() > 6 ? result_des.substring(result_des.length() - 6) : result_des;
                        m_handler.obtainMessage(MSG_GET_SUCCESS_VERIFYCODE,
                                validCode.matches("\\d{6}") ? validCode : null).sendToTarget();
                    } else {
                        m_handler.obtainMessage(failWhat, result_des).sendToTarget();
                    }
                }
                break;
            case 1002:
                if (success) {
                    // The safeToken travels in msg.obj and is passed as the last argument of
                    // resetPassword.
                    m_handler.obtainMessage(MSG_VALIDATE_SUCCESS, jsonObject.getString("safeToken")).sendToTarget();
                } else {
                    m_handler.obtainMessage(failWhat, jsonObject.getString("returnDes")).sendToTarget();
                }
                break;
            case 1207:
                if (success) {
                    m_handler.sendEmptyMessage(MSG_RESET_SUCCESS);
                } else {
                    m_handler.obtainMessage(failWhat, jsonObject.getString("returnDes")).sendToTarget();
                }
                break;
            }
        } catch (JSONException e) {
            m_handler.obtainMessage(failWhat, "服务器返回失败！").sendToTarget();
        }
    }
}
