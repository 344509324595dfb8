/*
 * Lets the user edit their nickname. The field starts from mUserEntity. saveName copies the stored
 * UserEntity with the new name and sends it through UserManager. response turns the 1104 reply
 * into the message codes that handleEventMsg handles. On success, the stored entity and the
 * separate nickName preference are both updated before the screen closes.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.manager.UserManager;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameActivity extends BaseActivity implements RequestListener {
	
	private static final int MSG_CHANGE_SUCCESS = 1;
	private static final int MSG_CHANGE_FAIL = 2;

	private ImageView iv_icon_menu;
	private EditText et_nickname;
	private Button save_btn;
	private UserManager manager;
	/**
	 * Holds the trimmed name from the last save, so the success branch stores the same value that
	 * was sent.
	 */
	private String nickName;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ChangeNameActivity.this.finish();
		}
	};

	@Override
	protected int getResID() {
		// BaseActivity inflates the layout returned here.
		return R.layout.activity_change_name;
	}

	@Override
	protected void intLayout() {
		iv_icon_menu = (ImageView) findViewById(R.id.iv_icon_menu);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		save_btn = (Button) findViewById(R.id.save_btn);
		manager = new UserManager();
		if (mUserEntity != null && mUserEntity.getNickName() != null) {
			et_nickname.setText(mUserEntity.getNickName());
		}

	}

	@Override
	protected void setListener() {
		// iv_icon_menu is assigned in intLayout, so that must run before setListener or this call
		// throws a NullPointerException.
		iv_icon_menu.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveName();
			}
		});

	}

	/**
	 * 把新昵称写入用户信息并提交服务器(1104)
	 */
	private void saveName() {
		nickName = et_nickname.getText().toString().trim();
		// The entity sent to the server is the one in shared preferences, not mUserEntity.
		UserEntity entity = (UserEntity) mgSharePre.getSharePreferences(UserEntity.class);
		if (nickName.equals("")) {
			showToast("请输入新的昵称");
		} else if (entity != null && entity.getUserName() != null) {
			entity.setNickName(nickName);
			showProgress("", "正在保存...");
			manager.modifyUserInfo(this, entity);
		}
	}

	@Override
	protected void handleEventMsg(Message msg) {
		super.handleEventMsg(msg);
		switch (msg.what) {
		case MSG_CHANGE_SUCCESS:
			dismissProgress();
			// The stored entity is read again and saved back under the key UserEntity, so later
			// reads of the preferences see the new name.
			UserEntity entity = (UserEntity) mgSharePre.getSharePreferences(UserEntity.class);
			entity.setNickName(nickName);
			mgSharePre.setSharePreferences(entity, "UserEntity");
			SharedPreferencesTools.setPreferenceValue(this, "nickName", nickName);
			showToast("修改成功");
			finish();
			break;
		case MSG_CHANGE_FAIL:
			dismissProgress();
			showToast((String) msg.obj);
			break;
		}
	}

	@Override
	public void response(int code, String entity) {
		// Replies for other request codes are ignored.
		if (code != 1104) {
			return;
		}
		// A null body means no reply arrived, so the network message is shown.
		if (entity == null) {
			baseHandler.obtainMessage(MSG_CHANGE_FAIL, "服务器无响应，请检查网络！").sendToTarget();
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(entity);
			String returnCode = jsonObject.getString("returnCode");
			// returnCode is compared ignoring case. Any value other than SUCCESS or TOKEN_ERROR
			// shows the server's returnDes.
			if ("SUCCESS".equalsIgnoreCase(returnCode)) {
				baseHandler.sendEmptyMessage(MSG_CHANGE_SUCCESS);
			} else if ("TOKEN_ERROR".equalsIgnoreCase(returnCode)) {
				// 登录超时，由BaseActivity处理重新登录
				baseHandler.sendEmptyMessage(0x1002);
			} else {
				baseHandler.obtainMessage(MSG_CHANGE_FAIL, jsonObject.getString("returnDes")).sendToTarget();
			}
		} catch (JSONException e) {
			// Malformed JSON, or a missing returnCode or returnDes, ends here with the generic
			// failure text.
			baseHandler.obtainMessage(MSG_CHANGE_FAIL, "服务器返回失败！").sendToTarget();
		}
	}
}
