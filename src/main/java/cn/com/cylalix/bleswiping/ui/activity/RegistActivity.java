/*
 * Registers a new account by phone number. The code button opens a confirmation dialog. Confirming
 * requests a register code and starts a 60-second countdown thread that posts ticks to m_handler.
 * The register button validates the phone, code and password, encrypts the password and sends it
 * with the nickname. Replies to both requests enter response, which posts success or failure
 * messages, so only m_handler updates the views and closes the progress dialog.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
 * 手机号注册：获取验证码(1001)后提交注册(1101)
 */
public class RegistActivity extends BaseActivity implements RequestListener {

    private static final String TAG = "RegistActivity";
    /**
     * These are the codes m_handler understands; MSG_TIME_MINUTES is the countdown tick, posted
     * once a second.
     */
    private static final int MSG_GET_SUCCESS_VERIFYCODE = 1, MSG_GET_FAIL_VERIFYCODE = 2, MSG_REGIST_SUCCESS = 3,
            MSG_REGIST_FAIL = 4, MSG_TIME_MINUTES = 5;

    private View layout_back;
    private EditText phone_input, verify_code_input, pwd_input, nickname_input;
    private TextView verify_code_btn, agreement_tv;
    private Button regist_btn;

    private UserManager manager;
    /**
     * Seconds left before the code button is enabled again. It is reset to 60 when a request is
     * confirmed and counted down by the countdown thread.
     */
    private int clickTime = 60;
    /**
     * Loop flag of the countdown thread; it is cleared on a code failure or in onDestroy.
     */
    private boolean isRun;
    /**
     * Set when the code button is clicked and read when the dialog is confirmed; regist sets it
     * again from the field.
     */
    private String phoneTxt;

    @Override
    protected int getResID() {
        return R.layout.activity_regist;
    }

    @Override
    protected void intLayout() {
        layout_back = findViewById(R.id.layout_back);
        phone_input = (EditText) findViewById(R.id.phone_input);
        verify_code_input = (EditText) findViewById(R.id.verify_code_input);
        verify_code_btn = (TextView) findViewById(R.id.verify_code_btn);
        pwd_input = (EditText) findViewById(R.id.pwd_input);
        nickname_input = (EditText) findViewById(R.id.nickname_input);
        regist_btn = (Button) findViewById(R.id.regist_btn);
        agreement_tv = (TextView) findViewById(R.id.agreement_tv);
        manager = new UserManager();
    }

    @Override
    protected void setListener() {
        layout_back.setOnClickListener(onClickListener);
        verify_code_btn.setOnClickListener(onClickListener);
        regist_btn.setOnClickListener(onClickListener);
        agreement_tv.setOnClickListener(onClickListener);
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
                // Ends the countdown. After its current sleep, the thread posts one last tick,
                // which sees isRun false and restores the button.
                isRun = false;
                break;
            case MSG_REGIST_SUCCESS:
                dismissProgress();
                showToast("注册成功，请登录");
                finish();
                break;
            case MSG_REGIST_FAIL:
                dismissProgress();
                showToast((String) msg.obj);
                break;
            case MSG_TIME_MINUTES:
                // Example: clickTime 45 shows "45秒" on a grey, unclickable button. A value of 0,
                // or a stopped countdown, shows the orange button again.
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
            case R.id.agreement_tv:
                startActivity(new Intent(RegistActivity.this, ShualemeAgreementActivity.class));
                break;
            case R.id.verify_code_btn:
                phoneTxt = phone_input.getText().toString().trim();
                if (!checkPhoneNumber(phoneTxt)) {
                    showToast("请输入合法的手机号");
                    return;
                }
                // Nothing is sent until the user confirms the number. Cancelling closes the dialog
                // with no request and no countdown.
                AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
                builder.setTitle("确认手机号码");
                builder.setMessage("我们将发送验证码到这个手机号" + phoneTxt);
                builder.setPositiveButton("好", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress("", "正在获取验证码...");
                        manager.getVerifyCode(RegistActivity.this, phoneTxt, "register");
                        // The countdown begins at once rather than on the server's reply, so the
                        // button locks even if the request fails. A failure reply then clears
                        // isRun.
                        clickTime = 60;
                        initVerifyCode();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            case R.id.regist_btn:
                regist();
                break;
            }
        }
    };

    private void regist() {
        phoneTxt = phone_input.getText().toString().trim();
        String code = verify_code_input.getText().toString().trim();
        String pwd = pwd_input.getText().toString().trim();
        // Checks stop at the first failure: the phone number, a non-empty code, then a password of
        // 6 to 20 characters. The nickname is sent as typed and may be empty.
        if (!checkPhoneNumber(phoneTxt)) {
            showToast("请输入合法的手机号");
        } else if (code.equals("")) {
            showToast("请输入验证码");
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            showToast("密码长度为6到20位字母或者数字");
        } else {
            try {
                showProgress("", "正在注册...");
                // encryptPwd runs before the request and may throw; the catch closes the progress
                // dialog opened just above.
                manager.regist(this, phoneTxt, code, encryptPwd(pwd),
                        nickname_input.getText().toString().trim(), "");
            } catch (Exception e) {
                dismissProgress();
                showToast("注册失败");
            }
        }
    }

    /**
     * 密码与登录相同，RSA加密后签名
     */
    private String encryptPwd(String pwd) throws Exception {
        byte[] encE = RSAUtils.encryptByPrivateKey(("1`" + pwd).getBytes(), AppConst.RSA_PRIVATE_KEY);
        // The result is the Base64 ciphertext, a backtick, then a signature over the same
        // ciphertext bytes.
        String enc = RSAUtils.encryptBase64(encE) + '`' + RSAUtils.sign(encE, AppConst.RSA_PRIVATE_KEY);
        return ConvertUtil.replaceSpecialtyStr(enc, "", "");
    }

    /**
     * Each loop pass sleeps one second, decrements clickTime and posts a tick. Starting from 60,
     * that is 60 ticks unless isRun is cleared first.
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
        // Stops the loop and removes pending ticks, so no view is updated after the activity is
        // destroyed.
        isRun = false;
        m_handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void response(int code, String entity) {
        LogUtil.e(TAG, "code:" + code);
        if (entity == null) {
            // A missing body is reported on the failure path of its request: the code-request
            // failure for 1001, and the registration failure otherwise.
            Message msg = m_handler.obtainMessage(code == 1001 ? MSG_GET_FAIL_VERIFYCODE : MSG_REGIST_FAIL);
            msg.obj = "服务器无响应，请检查网络！";
            msg.sendToTarget();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(entity);
            switch (code) {
            case 1001:
                // Code replies for another device id are ignored.
                if (TravelApplication.DEVICE_ID.equals(jsonObject.getString("deviceId"))) {
                    String result_des = jsonObject.getString("returnDes");
                    if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode"))) {
                        // Example: a 20-character returnDes ending in "654321" gives substring(14)
                        // = "654321", which matches \d{6} and is sent. Otherwise null is sent and
                        // the field is not filled.
                        String validCode = result_des.length() > 6 ? result_des.substring(result_des.length() - 6) : result_des;
                        m_handler.obtainMessage(MSG_GET_SUCCESS_VERIFYCODE,
                                validCode.matches("\\d{6}") ? validCode : null).sendToTarget();
                    } else {
                        m_handler.obtainMessage(MSG_GET_FAIL_VERIFYCODE, result_des).sendToTarget();
                    }
                }
                break;
            case 1101:
                // Registration succeeds only when returnCode is SUCCESS, in any case; otherwise
                // the server's returnDes is shown.
                if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode"))) {
                    m_handler.sendEmptyMessage(MSG_REGIST_SUCCESS);
                } else {
                    m_handler.obtainMessage(MSG_REGIST_FAIL, jsonObject.getString("returnDes")).sendToTarget();
                }
                break;
            }
        } catch (JSONException e) {
            // Unparseable JSON or a missing field lands here, with the failure message chosen by
            // request code as above.
            m_handler.obtainMessage(code == 1001 ? MSG_GET_FAIL_VERIFYCODE : MSG_REGIST_FAIL, "服务器返回失败！")
                    .sendToTarget();
        }
    }
}
