/*
 * Binds the identity passed in the launching intent's extras (type, openid, nickname, picture,
 * gender) to a phone number confirmed by a six-digit code. The click listener checks the phone
 * number, then either asks UserManager for a code on a worker thread and starts a 60-second
 * countdown thread, or sends the code with the stored extras on another worker thread. This
 * activity is passed to UserManager as the RequestListener, so replies come back through
 * response(). response() turns each reply into a message for m_handler, which shows toasts,
 * updates the countdown button and opens SLMMainActivity. The countdown thread and the handler
 * share clickTime and isRun.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import cn.com.cylalix.bleswiping.utils.NetworkUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedActivity extends BaseActivity implements RequestListener {
	private EditText verify_code_input,phone_input;
	private TextView verify_code_btn;
	private Button Btn_login;
	private ImageView iv_icon_menu;

	private UserManager manager;
	/**
	 * Seconds left in the countdown. It is reset to 60 for each confirmed code request, lowered
	 * once a second by the countdown thread, and read by m_handler to label the button.
	 */
	private int clickTime = 60;
	/**
	 * Set true when the countdown thread starts and cleared by stopVerifyThread when a code
	 * request fails. The loop checks it only between one-second sleeps.
	 */
	private boolean isRun;
	private Thread time_thread;
	/**
	 * what codes for m_handler; the bound-login success path uses a bare 0 instead of one of these
	 * constants.
	 */
	private static final int MSG_GET_SUCCESS_VERIFYCODE = 1;
	private static final int MSG_GET_FAIL_VERIFYCODE = 2;
	private static final int MSG_REIST_SUCCESS = 3;
	private static final int MSG_REIST_FAIL = 4;
	private static final int MSG_TIME_MINUTES = 5;
	/**
	 * type through gender are copied from the intent in intLayout and passed unchanged to
	 * Relatedlogin; a missing extra stays null.
	 */
	private String type;
	private String openid;
	private String nickName;
	private String picture;
	private String gender;
	@Override
	protected int getResID() {
		return R.layout.activity_related;
	}

	@Override
	protected void intLayout() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		openid = intent.getStringExtra("openid");
		nickName = intent.getStringExtra("nickName");
		picture = intent.getStringExtra("picture");
		gender = intent.getStringExtra("gender");
		iv_icon_menu = (ImageView) findViewById(R.id.iv_icon_menu);
		verify_code_btn = (TextView) findViewById(R.id.verify_code_btn);
		phone_input = (EditText) findViewById(R.id.phone_input);
		verify_code_input = (EditText) findViewById(R.id.verify_code_input);
		Btn_login = (Button) findViewById(R.id.Btn_login);
	}

	@Override
	protected void setListener() {
		// The manager is created here, so the click handlers and response() rely on setListener
		// having run first.
		manager = new UserManager();
		verify_code_btn.setOnClickListener(onClickListener);
		Btn_login.setOnClickListener(onClickListener);
		iv_icon_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Both buttons share this check: the trimmed phone must be exactly 11 characters and
			// pass checkPhoneNumber. A 10-character input is rejected before checkPhoneNumber is
			// called, with the same toast.
			String phoneTxt = phone_input.getText().toString().trim();
			String verify_code_txt = verify_code_input.getText().toString().trim();
			if (phoneTxt.equals("") || phoneTxt.length()!=11) {
				Toast.makeText(RelatedActivity.this, "请输入合法的手机号",Toast.LENGTH_SHORT).show();
				return;
			}
			if (!checkPhoneNumber(phoneTxt)) {
				Toast.makeText(RelatedActivity.this, "请输入合法的手机号",Toast.LENGTH_SHORT).show();
				return;
			}
			switch (v.getId()) {
				case R.id.verify_code_btn:
					// The confirmation dialog only appears when a network is available; the
					// request itself is sent only from the positive button.
					if (NetworkUtil.checkNet(RelatedActivity.this)) {
						DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								switch (which) {
									// clickTime is reset before a new countdown thread starts, so
									// the first tick shows 59 seconds.
									case DialogInterface.BUTTON_POSITIVE:
										getVerifyCode(phone_input.getText().toString().trim());
										clickTime = 60 ;
										initVerifyCode();
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									default:
										break;
								}
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(RelatedActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						builder.setTitle("确认手机号码");
						builder.setMessage("我们将发送验证码到这个手机号"+phoneTxt);
						builder.setPositiveButton("好", dialogOnclicListener);
						builder.setNegativeButton("取消", dialogOnclicListener);
						builder.create().show();
					}else {
						Toast.makeText(getApplicationContext(), "当前网络异常，请检查网络！",Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.Btn_login:
					// The code must be non-empty and exactly six characters; "12345" gets the
					// length toast.
					if(verify_code_txt.equals("")){
						Toast.makeText(RelatedActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					}else if(verify_code_txt.length()!=6){
						Toast.makeText(RelatedActivity.this, "验证码长度为6位", Toast.LENGTH_SHORT).show();
					}else{
						if (NetworkUtil.checkNet(RelatedActivity.this)) {
							try {
								// login only starts a thread, so this catch covers starting it and
								// not the request running inside it.
								login(phoneTxt,verify_code_txt);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The dialog closes on the first m_handler message or after 6000 ms,
							// whichever comes first.
							showProgress("", "正在注册...");
			                 Handler mhandler =new Handler();
			                 mhandler.postDelayed(new Runnable() {
			                  @Override
			                  public void run() {                   
			                   dismissProgress();
			                  }
			                 }, 6000);
						}else{
							Toast.makeText(RelatedActivity.this.getApplication(),"网络未连接，请检查网络！",Toast.LENGTH_SHORT).show();
						}
					}
					break;



				default:
					break;
			}

		}
	};
	/**
	 * Runs the request off the UI thread; the outcome reaches response() because this activity is
	 * the listener.
	 */
	private void getVerifyCode(final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				manager.getVerifyCode(RelatedActivity.this,phone,"5");
			}
		}).start();
	}
	/**
	 * Sends the stored intent extras along with the phone and code the user entered.
	 */
	private void login(final String phoneTxt,final String verify_code_txt) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				manager.Relatedlogin(RelatedActivity.this,type,openid,nickName,picture,gender,phoneTxt, verify_code_txt);
			}
		}).start();
	}

	public void initVerifyCode(){
		// Each pass sleeps one second, decrements clickTime and posts a tick. Starting from 60,
		// the ticks show 59 down to 1, and the tick at 0 restores the button. The loop ends at 0
		// or once isRun is false.
		time_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				isRun = true;
				while(clickTime>0 && isRun){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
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
	 * Only clears the flag. The thread finishes its current sleep and posts one more tick, and
	 * that tick restores the button.
	 */
	private void stopVerifyThread(){
		isRun = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() is called and the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void response(int requestId, String responseString) {
		// A null reply is reported as a code failure whatever the requestId is, so it also stops
		// the countdown.
		if(responseString == null){
			Message msg = m_handler.obtainMessage(MSG_GET_FAIL_VERIFYCODE);
			msg.obj = "服务器无响应，请检查网络！";
			msg.sendToTarget();
		} else {
			JSONObject jsonObject = null;
			switch (requestId) {
				// The reply is used only if its deviceId equals TravelApplication.DEVICE_ID;
				// otherwise nothing is posted. A missing key throws JSONException and posts the
				// generic failure text.
				case 1001:
					try {
						jsonObject = new JSONObject(responseString);
						if (TravelApplication.DEVICE_ID
								.equals(jsonObject.getString("deviceId"))) {
							if ("SUCCESS".equalsIgnoreCase(jsonObject
									.getString("returnCode"))) {
								String result_des = jsonObject
										.getString("returnDes");
								if (result_des.length() > 6) {
									m_handler.sendEmptyMessage(MSG_GET_SUCCESS_VERIFYCODE);
								} else {
									m_handler.sendEmptyMessage(MSG_GET_SUCCESS_VERIFYCODE);
								}
							} else {
								String sReturnMsg = jsonObject.getString("returnDes");
								Message msg = m_handler.obtainMessage(MSG_GET_FAIL_VERIFYCODE);
								msg.obj = sReturnMsg;
								msg.sendToTarget();

							}
						}
					} catch (JSONException e) {
						Message msg = m_handler.obtainMessage(MSG_GET_FAIL_VERIFYCODE);
						msg.obj = "获取验证码失败！";
						msg.sendToTarget();
					}
					break;
				// On SUCCESS, MSG_REIST_SUCCESS shows a toast and finishes this screen. Otherwise
				// returnDes is appended to the failure toast.
				case 1101:
					try {
						jsonObject = new JSONObject(responseString);
						if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode"))) {
							m_handler.sendEmptyMessage(MSG_REIST_SUCCESS);
						} else {
							String err_code_des = jsonObject.getString("returnDes");
							Message msg = m_handler.obtainMessage(MSG_REIST_FAIL);
							msg.obj = err_code_des;
							msg.sendToTarget();
						}
					} catch (JSONException e) {
						Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
						Message msg = m_handler.obtainMessage(MSG_REIST_FAIL);
						msg.obj = "服务器返回失败！";
						msg.sendToTarget();
					}
					break;
				// On SUCCESS, a UserEntity is built from userName, token and createTime, and
				// queryUserInfo is started with the same listener. The username and the entity are
				// saved to preferences before message 0 opens SLMMainActivity.
				case 1106:
					try {
						JSONObject jsonObject1 = new JSONObject(responseString);
						LogUtil.e("QQinfo", "jsonObject:"+jsonObject1.toString());
						if ("SUCCESS".equalsIgnoreCase(jsonObject1
								.getString("returnCode"))) {
							UserEntity mUserEntity = new UserEntity();
							mUserEntity.setUserName(jsonObject1.getString("userName"));
							mUserEntity.setToken(jsonObject1.getString("token"));
							mUserEntity.setCreateTime(jsonObject1.getString("createTime"));
							queryUserInfo(mUserEntity.getUserName(),mUserEntity.getToken());
							SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
									this);
							SharedPreferencesTools.setPreferenceValue(this, "username", jsonObject1.getString("userName"));
							mgSharePre.setSharePreferences(mUserEntity, "UserEntity");
							m_handler.sendEmptyMessage(0);

						} else {
							String err_code_des = jsonObject1.getString("returnDes");
							Message msg = m_handler.obtainMessage(MSG_REIST_FAIL);
							msg.obj = err_code_des;
							msg.sendToTarget();
						}
					} catch (JSONException e) {
						Message msg = m_handler.obtainMessage(MSG_REIST_FAIL);
						msg.obj = "服务器返回失败！";
						msg.sendToTarget();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The Handler is built during field initialisation, so it runs on the thread that creates the
	 * activity. This is how worker-thread results get to the views. Every message, countdown ticks
	 * included, first dismisses the progress dialog.
	 */
	private Handler m_handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			switch (msg.what) {
				case 0:
					Intent intent = new Intent(RelatedActivity.this,SLMMainActivity.class);
					startActivity(intent);
					finish();
					break;
				case MSG_GET_SUCCESS_VERIFYCODE:
					Toast.makeText(RelatedActivity.this, "获取验证码成功！", Toast.LENGTH_SHORT).show();
					break;
				case MSG_GET_FAIL_VERIFYCODE:
					String error_msg = (String) msg.obj;
					Toast.makeText(RelatedActivity.this, error_msg, Toast.LENGTH_SHORT).show();
					stopVerifyThread();
					break;

				case MSG_REIST_SUCCESS:
					Toast.makeText(RelatedActivity.this, "登陆成功！", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case MSG_REIST_FAIL:
					Toast.makeText(RelatedActivity.this, "登陆失败！"+msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_TIME_MINUTES:
					// The button is enabled again once the count reaches 0 or the countdown is
					// stopped. Otherwise it stays disabled and grey, showing the seconds left.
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
		}

	};

	/**
	 * Passes this activity as the listener, so the reply goes to response(). response() ignores
	 * any requestId other than its three cases.
	 */
	private void queryUserInfo(String account, String token){
		manager.queryUserInfo(this, account,token);
	}
}
