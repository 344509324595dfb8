package cn.com.cylalix.bleswiping.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.ui.httpparser.request.UpdateUserRequest;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.manager.UserManager;
import cn.com.cylalix.bleswiping.utils.DesTools;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity implements RequestListener {

    private static final String TAG = "UpdatePwdActivity";

    private EditText pwd_before;
    private EditText pwd_new;
    private EditText pwd_new2;

    private ImageView iv_icon_menu;

    private Button update_btn;

    private UserManager manager;

    private static final int MSG_UPDATE_SUCCESS = 1;
    private static final int MSG_UPDATE_FAIL = 2;

    private Handler m_handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SUCCESS:
                    dismissProgress();
                    Toast.makeText(UpdatePwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case MSG_UPDATE_FAIL:
                    dismissProgress();
                    Toast.makeText(UpdatePwdActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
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
        manager = new UserManager();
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

            if (pwd_new_txt.equals("")) {
                Toast.makeText(UpdatePwdActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
            } else if (pwd_new_txt.length() < 6 || pwd_new_txt.length() > 20) {
                Toast.makeText(UpdatePwdActivity.this, "密码长度为6到20位字母或者数字", Toast.LENGTH_LONG).show();
            } else if (!pwd_new2_txt.equals(pwd_new_txt)) {
                Toast.makeText(UpdatePwdActivity.this, "请输入正确的确认密码", Toast.LENGTH_LONG).show();
            } else {
                pwdNew = pwd_new_txt;
                pwd_new_txt = DesTools.encrypt(DesTools.decrypt(AppConst.MAIN_KEY, AppConst.PIN_KEY), pwd_new_txt);
                pwd_before_txt = DesTools.encrypt(DesTools.decrypt(AppConst.MAIN_KEY, AppConst.PIN_KEY), pwd_before_txt);

                UpdateUserRequest request = new UpdateUserRequest();
                request.setPassword(pwd_before_txt);
                request.setNew_password(pwd_new_txt);

                updatePwd(UpdatePwdActivity.this, request);
            }
        }
    };

    private void updatePwd(final RequestListener listener, final UpdateUserRequest request) {
        //开启线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                manager.updateUserinfo(listener, request);
            }
        }).start();
    }

    @Override
    public void response(int code, String entity) {
        if (null == entity) {
            Message msg = m_handler.obtainMessage(MSG_UPDATE_FAIL);
            msg.obj = "服务器返回失败！";
            msg.sendToTarget();
            return;
        }

        switch (code) {
            case 30050:
                try {
                    JSONObject jsonObject = new JSONObject(entity);

                    if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("return_code"))) {
                        if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("result_code"))) {
                            Message msg = m_handler.obtainMessage(MSG_UPDATE_SUCCESS);
                            msg.sendToTarget();
                        } else {
                            String err_code_des = jsonObject.getString("err_code_des");
                            LogUtil.e(TAG, "error:" + err_code_des);

                            Message msg = m_handler.obtainMessage(MSG_UPDATE_FAIL);
                            msg.obj = err_code_des;
                            msg.sendToTarget();
                        }
                    } else {
                        String sReturnMsg = jsonObject.getString("return_msg");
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

            default:
                break;
        }
    }
}
