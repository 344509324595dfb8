/*
 * Changes the logged-in user's password. The click listener validates the new password and its
 * confirmation, encrypts both the old and the new password with encryptPwd, and calls
 * PassWordManager.changePassword. The reply comes back through response, which handles only code
 * 1206 and posts success or failure to m_handler. The handler closes the progress dialog, shows a
 * toast and, on success, finishes the activity. manager is created in setListener, so that must
 * run before the update button can be clicked.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.manager.PassWordManager;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.RSAUtils;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePswActivity extends BaseActivity implements RequestListener {

    private static final String TAG = "ChangePswActivity";

    private EditText pwd_before;
    private EditText pwd_new;
    private EditText pwd_new2;

    private ImageView iv_icon_menu;

    private Button update_btn;

    private PassWordManager manager;

    private static final int MSG_UPDATE_SUCCESS = 1;
    private static final int MSG_UPDATE_FAIL = 2;

    /**
     * Overrides dispatchMessage rather than handleMessage, so every message sent to it goes
     * straight into this switch; unknown codes are ignored.
     */
    private Handler m_handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SUCCESS:
                    dismissProgress();
                    Toast.makeText(ChangePswActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case MSG_UPDATE_FAIL:
                    dismissProgress();
                    Toast.makeText(ChangePswActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        };
    };

    private String pwdNew = "";

    @Override
    protected int getResID() {
        return R.layout.update_pwd;
    }

    @Override
    protected void intLayout() {
        pwd_before = (EditText) findViewById(R.id.pwd_before);
        pwd_new = (EditText) findViewById(R.id.pwd_new);
        pwd_new2 = (EditText) findViewById(R.id.pwd_new2);

        update_btn = (Button) findViewById(R.id.update_btn);
        iv_icon_menu = (ImageView) findViewById(R.id.iv_icon_menu);
    }

    @Override
    protected void setListener() {
        manager = new PassWordManager();
        update_btn.setOnClickListener(onClickListener);
        iv_icon_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String pwd_before_txt = pwd_before.getText().toString().trim();
            String pwd_new_txt = pwd_new.getText().toString().trim();
            String pwd_new2_txt = pwd_new2.getText().toString().trim();

            // Checks run in order and stop at the first failure: an empty new password, then a
            // length outside 6 to 20 ("12345" fails, a 20-character password passes), then a
            // confirmation that does not match.
            if (pwd_new_txt.equals("")) {
                Toast.makeText(ChangePswActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
            } else if (pwd_new_txt.length() < 6 || pwd_new_txt.length() > 20) {
                Toast.makeText(ChangePswActivity.this, "密码长度为6到20位字母或者数字", Toast.LENGTH_LONG).show();
            } else if (!pwd_new2_txt.equals(pwd_new_txt)) {
                Toast.makeText(ChangePswActivity.this, "请输入正确的确认密码", Toast.LENGTH_LONG).show();
            } else {
                pwdNew = pwd_new_txt;
                try {
                    showProgress("", "正在修改密码...");
                    // Both encryptions run before the request. An exception from either of them,
                    // or from the call, lands in the catch, which closes the progress dialog
                    // opened just above.
                    manager.changePassword(ChangePswActivity.this, mUserEntity.getUserName(),
                            encryptPwd(pwd_before_txt), encryptPwd(pwd_new_txt));
                } catch (Exception e) {
                    dismissProgress();
                    Toast.makeText(ChangePswActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 密码与登录相同，RSA加密后签名
     */
    private String encryptPwd(String pwd) throws Exception {
        byte[] encE = RSAUtils.encryptByPrivateKey(("1`" + pwd).getBytes(), AppConst.RSA_PRIVATE_KEY);
        // The result has the form: Base64 of the ciphertext, a backtick, then the signature
        // computed over the raw ciphertext bytes.
        String enc = RSAUtils.encryptBase64(encE) + '`' + RSAUtils.sign(encE, AppConst.RSA_PRIVATE_KEY);
        return ConvertUtil.replaceSpecialtyStr(enc, "", "");
    }

    @Override
    public void response(int code, String entity) {
        // A null body fails the request whatever the code, before the code is checked.
        if (null == entity) {
            Message msg = m_handler.obtainMessage(MSG_UPDATE_FAIL);
            msg.obj = "服务器返回失败！";
            msg.sendToTarget();
            return;
        }

        switch (code) {
            case 1206:
                try {
                    // A body that is not JSON, or one missing returnCode or returnDes, raises
                    // JSONException and shows the generic failure text.
                    JSONObject jsonObject = new JSONObject(entity);

                    if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode"))) {
                        Message msg = m_handler.obtainMessage(MSG_UPDATE_SUCCESS);
                        msg.sendToTarget();
                    } else {
                        // On failure, the server's returnDes is logged and also used as the toast
                        // text.
                        String sReturnMsg = jsonObject.getString("returnDes");
                        LogUtil.e(TAG, "error:" + sReturnMsg);

                        Message msg = m_handler.obtainMessage(MSG_UPDATE_FAIL);
                        msg.obj = sReturnMsg;
                        msg.sendToTarget();
                    }

                } catch (JSONException e) {
                    Message msg = m_handler.obtainMessage(MSG_UPDATE_FAIL);
                    msg.obj = "服务器返回失败！";
                    msg.sendToTarget();
                }

                break;

            // Replies with any other code are ignored and leave the progress dialog as it is.
            default:
                break;
        }
    }
}
