/*
 * Shows and edits the signed-in user's profile: nickname, phone, gender, height, weight, birthday
 * and avatar. The UserEntity kept through SharePreferencesUtil is the shared state. Each picker
 * callback reads it, changes one field, writes it back, then posts mRunnable to a background
 * HandlerThread, where SaveInfo sends the whole entity through UserManager. Server replies reach
 * response by request code and become messages for m_handler, which shows toasts and handles
 * logout on the main thread. An avatar change chains startActivityForResult calls: camera or
 * gallery, then the crop screen, then storing and saving the cropped path.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cylalix.bleswiping.ui.BottomMenu;
import cn.com.cylalix.bleswiping.ui.crop.ClipImageActivity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.ui.manager.UserManager;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.ui.utils.ImageLoaderUtil;
import cn.com.cylalix.bleswiping.ui.utils.ImageUtils;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.NetworkUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.Utils;
import com.androidcat.utilities.log.Logger;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 类描述： 个人资料界面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, RequestListener {
	private LinearLayout layout_back;
	private TextView tv_sex, tv_birthday, tv_phone, tv_id, tv_weight, tv_height; // 用户信息
	private ImageView male_enable, female_enable;// 男女设置图标,是选中还是没有选中,选中是enable
	private RelativeLayout layout_name, layout_phone, layout_sex, layout_height, layout_weight, layout_birthday; // 修改用户信息
	private RelativeLayout vg_menu_changepassword, vg_menu_logout; // 能执行操作的TextView布局
	private ImageView iv_photo;
	private TextView tv_userphone, tv_setname;	// 电话,昵称
	private Toast mToast;
	/**
	 * Sends the query and modify requests, passing this activity, whose response method is the
	 * RequestListener callback.
	 */
	private UserManager manager;
	/**
	 * These hold the same values as the platform Activity constants of the same names, so the
	 * check in onActivityResult behaves as it would with those.
	 */
	public static final int RESULT_OK = -1;	// 成功
	public static final int RESULT_CANCELED = 0;	// 取消
	public static final int RESULT_FIRST_USER = 1;
	/**
	 * Bound to handlerThread's looper in onStart, so it is null before onStart and every save
	 * posted to it runs off the main thread.
	 */
	private Handler mhandler;
	private ImageUtils imgUtil;	// 图片工具类
	private Dialog exitDialog;	// 退出对话框
	/**
	 * Started in onStart and its looper quit in onDestroy.
	 */
	private HandlerThread handlerThread;

	String pic = "";
	int currentClicked = 0;
	String[] string = { "男", "女" };
	private String openid = "";
	private String QQ_WX_FLAG = "";
	/**
	 * pwOptions picks gender, pwOptions2 weight, pwOptions3 height and pwTime the birthday;
	 * pickerLintener builds them and setListener wires their callbacks.
	 */
	OptionsPopupWindow pwOptions;
	OptionsPopupWindow pwOptions2;
	OptionsPopupWindow pwOptions3;
	TimePopupWindow pwTime;

	/**
	 * Each list backs one options picker, and a callback maps the chosen index back to its text
	 * with get(options1).
	 */
	private ArrayList<String> options1Items = new ArrayList<String>();
	private ArrayList<String> options2Items = new ArrayList<String>();
	private ArrayList<String> options3Items = new ArrayList<String>();

	private BottomMenu menuWindow;	// 修改头像弹窗
	private View rootView;	// 根视图
	/**
	 * Binding results use the bare codes 0, 2, 3 and 4, so a new message code must avoid 0 to 4
	 * and 6 to 10.
	 */
	private static final int MSG_GET_FAIL = 1;
	private final static int CHANGE_SUCCESS = 7;
	private final static int CHANGE_FAIL = 8;
	private final static int PHOTO_UPLOAD_FAIL = 9;
	private final static int LOG_OUT = 10;
	private final static int TOKEN_ERROR = 6;	// token参数错误
	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main looper and its toasts and exitLogin run on the UI thread.
	 */
	private Handler m_handler = new Handler() {
		// 定义Handler，调用更新UI函数
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_FAIL:
				Toast.makeText(UserInfoActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 0: // 绑定
				Toast.makeText(UserInfoActivity.this, "绑定成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 2: // 绑定
				Toast.makeText(UserInfoActivity.this, "账号已绑定",
						Toast.LENGTH_SHORT).show();
				break;
			case 3: // 解绑
				Toast.makeText(UserInfoActivity.this, "解绑成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 4: // 绑定带参数错误
				Toast.makeText(UserInfoActivity.this, "请求参数用户名/业务令牌等错误",
						Toast.LENGTH_SHORT).show();
				break;
			case TOKEN_ERROR:
				Toast.makeText(UserInfoActivity.this, "登陆超时，请重新登陆",
						Toast.LENGTH_SHORT).show();
				// An expired session clears local login data and returns to the login screen.
				exitLogin();
				break;
			case CHANGE_SUCCESS:
				Toast.makeText(getApplicationContext(), "修改成功",
						Toast.LENGTH_SHORT).show();
				break;
			case CHANGE_FAIL:
				Toast.makeText(getApplicationContext(), "修改信息失败，请确认提交信息是否无误",
						Toast.LENGTH_SHORT).show();
				break;
			case PHOTO_UPLOAD_FAIL:
				Toast.makeText(getApplicationContext(), "头像上传失败",
						Toast.LENGTH_SHORT).show();
				break;
			case LOG_OUT:
				// The entity is read before exitLogin clears it, because the server exit call
				// below needs its user name and token.
				SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
						UserInfoActivity.this);
				UserEntity mUserEntity = (UserEntity) mgSharePre
						.getSharePreferences(UserEntity.class);
				// Overwrites the stored BLE profile with a fresh one before the device service is
				// disconnected.
				BleProfile bleProfile = new BleProfile();
				SharePreferencesUtil.setSharePreferences(bleProfile, "BleProfile",
						UserInfoActivity.this.getApplicationContext());
				ServiceManager.disconnect();
				if (mUserEntity != null && mUserEntity.getUserName() != null) {
					UserManager manager = new UserManager();
					// 退出
					manager.exit(UserInfoActivity.this,
							mUserEntity.getUserName(), mUserEntity.getToken());

				}
				exitLogin();

				break;
			}
		}
	};

	@Override
	protected int getResID() {
		return R.layout.user_info_new;
	}

	@Override
	protected void intLayout() {
		rootView = findViewById(R.id.rootView);
		manager = new UserManager();
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_sex = (TextView) findViewById(R.id.tv_sex); // 性别
		tv_height = (TextView) findViewById(R.id.tv_height); // 身高
		tv_weight = (TextView) findViewById(R.id.tv_weight); // 体重

		tv_birthday = (TextView) findViewById(R.id.tv_birthday); // 生日

		iv_photo = (ImageView) findViewById(R.id.iv_photo); // 头像
		layout_phone = (RelativeLayout) findViewById(R.id.vg_menu_phone); // 电话的RelativeLayout控件
		layout_height = (RelativeLayout) findViewById(R.id.vg_menu_bodyheight); // 身高的RelativeLayout控件
		layout_sex = (RelativeLayout) findViewById(R.id.vg_menu_sex); // 性别的RelativeLayout控件
		male_enable = (ImageView) findViewById(R.id.male_enale);
		female_enable = (ImageView) findViewById(R.id.female_enale);

		layout_birthday = (RelativeLayout) findViewById(R.id.vg_menu_birthday); // 生日的RelativeLayout控件
		layout_weight = (RelativeLayout) findViewById(R.id.vg_menu_weight); // 体重的RelativeLayout布局
		layout_name = (RelativeLayout) findViewById(R.id.vg_menu_name); // 修改昵称的RelativeLayout布局

		vg_menu_changepassword = (RelativeLayout) findViewById(R.id.vg_menu_changepassword); //修改密码的RelativeLayout布局
		vg_menu_logout = (RelativeLayout) findViewById(R.id.vg_menu_logout); //退出的的RelativeLayout布局
		tv_setname = (TextView) findViewById(R.id.tv_setname);

		// The bottom menu routes its buttons to clickListener, which opens the camera or the
		// gallery.
		menuWindow = new BottomMenu(this, clickListener);	// 弹出底部选择框
		imgUtil = new ImageUtils(this);
		pickerLintener();
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
		UserEntity mUserEntity = (UserEntity) mgSharePre
				.getSharePreferences(UserEntity.class);

		try {
			if (mUserEntity != null && mUserEntity.getUserName() != null) {
				// The reply, code 1103 in response, only rewrites the stored entity; the views
				// below are filled from the copy read before the query.
				queryUserInfo(mUserEntity.getUserName(),
						mUserEntity.getToken());

				if (mUserEntity.getNickName() != null) {
					tv_id.setText(mUserEntity.getNickName());
					// A non-empty nickName preference that differs from the entity wins: entity A
					// with preference B shows B, while preference "" or A shows A.
					String name = SharedPreferencesTools.getPreferenceValue(this, "nickName");	// 获取昵称
					if (name.equals("")) {
						tv_setname.setText(mUserEntity.getNickName());
					} else {
						if (!mUserEntity.getNickName().equals(name)) {
							tv_setname.setText(name);
						} else {
							tv_setname.setText(mUserEntity.getNickName());
						}
					}
				}
				if (mUserEntity.getTelephone() != null) {
					tv_phone.setText(mUserEntity.getTelephone());
				}
				// Any gender other than "男" selects the female icon; a null gender leaves both
				// icons as the layout set them.
				if (mUserEntity.getGender() != null) {
					String sexStr = mUserEntity.getGender();
					if ("男".equals(sexStr)) {
						male_enable.setImageResource(R.drawable.male_enable);
						female_enable.setImageResource(R.drawable.female_disable);
					} else {
						male_enable.setImageResource(R.drawable.male_disable);
						female_enable.setImageResource(R.drawable.female_enable);
					}
				}
				// Only null or the exact string "0.0" counts as unset, so "175.0" shows as
				// 175.0cm.
				if (mUserEntity.getHeight() == null
						|| mUserEntity.getHeight().equals("0.0")) {
					tv_height.setText("未设置");
				} else {
					tv_height.setText(mUserEntity.getHeight() + "cm");
				}
				if (mUserEntity.getBirthday() != null) {
					tv_birthday.setText(mUserEntity.getBirthday());
				}
				
				if(!Utils.isNull(mUserEntity.getWeight())){
					// The weight may be a decimal string; its whole part is read here, and 0 is shown
					// as not set.
					int iWeitht = (int) Double.parseDouble(mUserEntity.getWeight());
					if(iWeitht == 0){
						Logger.d("用户体重为:" + mUserEntity.getWeight());
						tv_weight.setText("未设置");
					}else{
						tv_weight.setText(mUserEntity.getWeight());
					}
				}else{
					tv_weight.setText("未设置");
				}
			}
			// Loads the stored picture reference into the avatar view through ImageLoaderUtil.
			if (mUserEntity.getPicture() != null) {
				ImageLoaderUtil.getPic(mUserEntity.getPicture(), iv_photo);
			}

		} catch (Exception e) {
			// A malformed weight makes parseDouble throw, and the catch here also skips the avatar
			// load that follows it.
			e.printStackTrace();
		}

	}

	/**
	 * Builds the four pickers and preselects the stored values; the lists are cleared first so
	 * that a second call does not duplicate their entries.
	 */
	private void pickerLintener() {
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
		UserEntity mUserEntity = (UserEntity) mgSharePre
				.getSharePreferences(UserEntity.class);

		options1Items.clear();

		options2Items.clear();

		options3Items.clear();
		pwTime = new TimePopupWindow(this,
				TimePopupWindow.Type.YEAR_MONTH_DAY);
		if (Utils.isNull(mUserEntity.getBirthday())) {
			// With no stored birthday the date picker opens on today; a string that does not parse
			// as yyyy-MM-dd leaves the picker's own default time.
			pwTime.setTime(new Date());
		} else {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			try {
				Date time = sdf.parse(mUserEntity.getBirthday());
				pwTime.setTime(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);

		// Selectable years run from 1900 to the current year.
		pwTime.setRange(1900, year);

		pwOptions = new OptionsPopupWindow(this);

		options1Items.add("男");
		options1Items.add("女");

		pwOptions.setPicker(options1Items);

		// Index 0 is "男" and index 1 is "女", matching the order options1Items was filled in, so
		// any other stored gender preselects 1.
		if ("男".equals(mUserEntity.getGender())) {
			pwOptions.setSelectOptions(0);
		} else {
			pwOptions.setSelectOptions(1);
		}

		pwOptions2 = new OptionsPopupWindow(this);

		// Fills "35" to "99", which is 65 entries.
		for (int i = 35; i < 100; i++) {
			options2Items.add("" + i);
		}
		pwOptions2.setPicker(options2Items);

		// 未设置体重时默认选中35
		int weight = Utils.isNull(mUserEntity.getWeight()) ? 35 : (int) Double
				.parseDouble(mUserEntity.getWeight());
		// Item i holds 35 + i, so the index is the weight minus 35: a stored "60.8" truncates to
		// 60 and selects index 25.
		int opt = weight - 35;
		pwOptions2.setSelectOptions(opt);
		pwOptions2.setLabels("KG");

		pwOptions3 = new OptionsPopupWindow(this);

		// Fills "120" to "199", which is 80 entries.
		for (int i = 120; i < 200; i++) {

			options3Items.add("" + i);
		}

		// The stored height is a decimal string; the cast truncates it, so "170.5" becomes 170. An
		// unset height defaults to 120, like the weight above.
		int height = Utils.isNull(mUserEntity.getHeight()) ? 120 : (int) Double
				.parseDouble(mUserEntity.getHeight());

		// Item i holds 120 + i, so a height of 170 selects index 50.
		int heightOpt = height - 120;
		pwOptions3.setPicker(options3Items);
		pwOptions3.setSelectOptions(heightOpt);
		pwOptions3.setLabels("CM");

	}

	/**
	 * Uses the same yyyy-MM-dd pattern the stored birthday is parsed with, so a picked date reads
	 * back to the same day.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	@Override
	protected void setListener() {
		layout_phone.setOnClickListener(this);
		layout_sex.setOnClickListener(this);
		layout_height.setOnClickListener(this);
		layout_weight.setOnClickListener(this);
		layout_birthday.setOnClickListener(this);
		vg_menu_changepassword.setOnClickListener(this);
		vg_menu_logout.setOnClickListener(this);
		layout_name.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {

						tv_birthday.setText(getTime(date));

						 SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
								 getApplicationContext());
						 UserEntity mUserEntity = (UserEntity) mgSharePre
						 .getSharePreferences(UserEntity.class);
						 // The birthday must be written back before mRunnable is posted, because
						 // SaveInfo re-reads the entity from preferences rather than taking this
						 // object.
						 mUserEntity.setBirthday(getTime(date));
						 mgSharePre.setSharePreferences(mUserEntity,
						 "UserEntity");
						// mhandler exists only after onStart, which has run by the time a picker
						// can be shown and used.
						mhandler.post(mRunnable);
					}
				});
		pwTime.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});
		pwOptions
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						// 修改性别内容

						SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
								getApplicationContext());
						 UserEntity mUserEntity = (UserEntity) mgSharePre
						 .getSharePreferences(UserEntity.class);
						 // The gender picker updates only the two icons; tv_sex is not changed.
						 String sex = options1Items.get(options1);
						 if ("男".equals(sex)) {
							 male_enable.setImageResource(R.drawable.male_enable);
								female_enable.setImageResource(R.drawable.female_disable);
						}else{
							 male_enable.setImageResource(R.drawable.male_disable);
								female_enable.setImageResource(R.drawable.female_enable);
						}
						 mUserEntity.setGender(sex);
						 mgSharePre.setSharePreferences(mUserEntity,
						 "UserEntity");
						mhandler.post(mRunnable);
					}
				});
		pwOptions.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});

		pwOptions2
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						// 修改体重内容

						SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
								getApplicationContext());
						UserEntity mUserEntity = (UserEntity) mgSharePre
								.getSharePreferences(UserEntity.class);
						// The label gets a kg suffix, while the stored weight is the bare number
						// string such as "60".
						String weight = options2Items.get(options1);
						tv_weight.setText(weight + "kg");
						mUserEntity.setWeight(weight);
						mgSharePre.setSharePreferences(mUserEntity,
								"UserEntity");
						mhandler.post(mRunnable);
					}
				});
		pwOptions2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});
		pwOptions3
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						// 修改身高内容

						SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
								getApplicationContext());
						UserEntity mUserEntity = (UserEntity) mgSharePre
								.getSharePreferences(UserEntity.class);
						// Likewise the height is stored without its cm suffix.
						String height = options3Items.get(options1);
						tv_height.setText(height + "cm");
						mUserEntity.setHeight(height);
						mgSharePre.setSharePreferences(mUserEntity,
								"UserEntity");
						mhandler.post(mRunnable);
					}
				});
		pwOptions3.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				backgroundAlpha(1.0f);

			}
		});

		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen without another save, since each change was saved when it was
				// picked.
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击头像
		case R.id.iv_photo:
			menuWindow.show(rootView);
			break;
		
		// 点击修改昵称的RelativeLayout布局,跳转到ChangeNameActivity修改昵称
		case R.id.vg_menu_name:
			startActivity(new Intent(this, ChangeNameActivity.class));
			break;

			// 如果你是点击性别的时候
		case R.id.vg_menu_sex:
			backgroundAlpha(0.5f);
			pwOptions.showAtLocation(layout_sex, Gravity.BOTTOM, 0, 0);

			break;
			
			// 如果你是点击生日的时候
		case R.id.vg_menu_birthday:
			backgroundAlpha(0.5f);
			Date date = null;
			// The birthday is read again here so the picker opens on the latest saved value, not
			// the one read in pickerLintener.
			SharePreferencesUtil mggSharePre = new SharePreferencesUtil(this);
			UserEntity mmUserEntity = (UserEntity) mggSharePre
					.getSharePreferences(UserEntity.class);
			if (Utils.isNull(mmUserEntity.getBirthday())) {
				date = new Date();
			} else {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				try {
					date = sdf.parse(mmUserEntity.getBirthday());
				} catch (ParseException e) {

					e.printStackTrace();
				}

			}
			pwTime.showAtLocation(layout_birthday, Gravity.BOTTOM, 0, 0, date);
			break;
			
		// 如果你是点击身高的时候
		case R.id.vg_menu_bodyheight:
			backgroundAlpha(0.5f);
			pwOptions3.showAtLocation(layout_height, Gravity.BOTTOM, 0, 0);
			break;
			
		// 如果你是点击体重的时候
		case R.id.vg_menu_weight:
			backgroundAlpha(0.5f);
			pwOptions2.showAtLocation(layout_weight, Gravity.BOTTOM, 0, 0);
			break;
			
		// 设置电话的时候
		case R.id.vg_menu_phone:
			SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
			UserEntity mUserEntity = (UserEntity) mgSharePre
					.getSharePreferences(UserEntity.class);
			// The phone screen opens only when no number is stored; with a number set the tap does
			// nothing.
			if (mUserEntity != null
					&& mUserEntity.getTelephone() == null) {
				startActivity(new Intent(this, SettingPhoneNumActivity.class));
			}
			break;
		
		// 修改密码的时候执行修改密码操作
		case R.id.vg_menu_changepassword:
			startActivity(new Intent(this, ChangePswActivity.class));
			break;
			
		// 退出的时候执行退出操作
		case R.id.vg_menu_logout:
			// Logout is queued on m_handler, so it runs as a message on the main thread rather
			// than inside this click.
			m_handler.sendEmptyMessage(LOG_OUT);
			break;
		}
	}

	/**
	 * Clears the session only when a user name is stored, but it always opens LoginActivity and
	 * finishes this screen.
	 */
	private void exitLogin() {
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
		UserEntity mUserEntity = (UserEntity) mgSharePre
				.getSharePreferences(UserEntity.class);
		if (mUserEntity != null && mUserEntity.getUserName() != null) {
			SharePreferencesUtil util = new SharePreferencesUtil(this);
			// The stored entity is first overwritten with an empty one and then removed below,
			// after the cookies are cleared.
			util.setSharePreferences(new UserEntity(), "UserEntity");

			// For a user name containing "qq" or "weixin", the stored nickname and user name
			// preferences are blanked too.
			if (SharedPreferencesTools.getPreferenceValue(this, "username")
					.contains("qq")
					|| SharedPreferencesTools
							.getPreferenceValue(this, "username").contains(
									"weixin")) {
				SharedPreferencesTools.setPreferenceValue(this, "nickName", "");
				SharedPreferencesTools.setPreferenceValue(this, "username", "");
			}
			SharedPreferencesTools.setPreferenceValue(this, "MonthStep", "");
			SharedPreferencesTools.setPreferenceValue(this, "EVENT", "");
			// Creating the CookieSyncManager instance first is needed on older platform versions
			// before CookieManager is used.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			mgSharePre.removeSharePreferences(mUserEntity,
					UserEntity.class.getSimpleName());
		}
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void response(int code, String entity) {
		if (entity == null) {
			Message msg = m_handler.obtainMessage(MSG_GET_FAIL);
			msg.obj = "服务器无响应，请检查网络！";
			msg.sendToTarget();
			return;
		}

		LogUtil.e("Userinfofragmentnew", "code:" + code + "  entity:  "
				+ entity);

		switch (code) {

		case 1103: // 查询资料
			try {
				JSONObject jsonObject = new JSONObject(entity);
				if ("SUCCESS".equalsIgnoreCase(jsonObject
						.getString("returnCode"))) {
					SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
							this.getApplicationContext());
					UserEntity mUserEntity = (UserEntity) mgSharePre
							.getSharePreferences(UserEntity.class);
					ObjectMapper mapper = new ObjectMapper();
					// The server reply is read into a fresh entity that replaces the local one, so
					// user name, token and creation time are saved here and restored after it.
					String username = mUserEntity.getUserName();
					String token =mUserEntity.getToken();
					String createTime =mUserEntity.getCreateTime();
				
					if (mUserEntity != null
							&& mUserEntity.getUserName() != null) {
						try {
							mUserEntity = mapper.readValue(entity,
									UserEntity.class);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					mUserEntity.setUserName(username);
					mUserEntity.setToken(token);
					mUserEntity.setCreateTime(createTime);
					if (mUserEntity.getBirthday() != null) {
						String birthday = mUserEntity.getBirthday();
						mUserEntity.setBirthday(birthday);
					}
					mgSharePre.setSharePreferences(mUserEntity, "UserEntity");
					SharedPreferencesTools.setPreferenceValue(
							getApplicationContext(), "nikeName",
							mUserEntity.getNickName());
				} else {
					if ("TOKEN_ERROR".equalsIgnoreCase(jsonObject
							.getString("returnCode"))) {
						m_handler.sendEmptyMessage(TOKEN_ERROR);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1104: // 修改资料
			try {
				JSONObject jsonObject = new JSONObject(entity);
				if ("SUCCESS".equalsIgnoreCase(jsonObject
						.getString("returnCode"))) {
					SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
							getApplicationContext());
					UserEntity mUserEntity = (UserEntity) mgSharePre
							.getSharePreferences(UserEntity.class);

					if (mUserEntity != null
							&& mUserEntity.getUserName() != null) {
						// After a successful change the profile is queried again so the stored
						// copy matches the server.
						queryUserInfo(mUserEntity.getUserName(),
								mUserEntity.getToken());
					}

					m_handler.sendEmptyMessage(CHANGE_SUCCESS);
				} else {
					if ("TOKEN_ERROR".equalsIgnoreCase(jsonObject
							.getString("returnCode"))) {
						m_handler.sendEmptyMessage(TOKEN_ERROR);
					} else {
						m_handler.sendEmptyMessage(CHANGE_FAIL);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1108: // 绑定
			try {
				LogUtil.e("Userinfofragmentnew", "code:" + code);
				JSONObject jsonObject = new JSONObject(entity);
				// SUCCESS maps to code 0, TOKEN_ERROR to 6, EXIST_ERROR to 2 and anything else to
				// 4.
				if ("SUCCESS".equalsIgnoreCase(jsonObject
						.getString("returnCode"))) {
					m_handler.sendEmptyMessage(0);

				} else {
					if ("TOKEN_ERROR".equalsIgnoreCase(jsonObject
							.getString("returnCode"))) {
						m_handler.sendEmptyMessage(TOKEN_ERROR);
					} else if ("EXIST_ERROR".equalsIgnoreCase(jsonObject
							.getString("returnCode"))) {
						LogUtil.e("Userinfofragmentnew", "EXIST_ERROR:" + code);
						m_handler.sendEmptyMessage(2);
					} else {
						m_handler.sendEmptyMessage(4);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1109: // 解绑
			try {
				JSONObject jsonObject = new JSONObject(entity);
				// SUCCESS maps to 3, TOKEN_ERROR to 6 and anything else to 4.
				if ("SUCCESS".equalsIgnoreCase(jsonObject.getString("returnCode"))) {
					m_handler.sendEmptyMessage(3);

				} else {
					if ("TOKEN_ERROR".equalsIgnoreCase(jsonObject
							.getString("returnCode"))) {
						m_handler.sendEmptyMessage(TOKEN_ERROR);
					} else {
						m_handler.sendEmptyMessage(4);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	// 拍照获取图片
	public void startCamearPicCut() {
		// The camera writes the full photo to this fixed file, and onActivityResult case 102 reads
		// the same path, so the two strings must stay equal.
		String imagePath = Environment.getExternalStorageDirectory()
				+ "/temp_head_image.jpg";

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 下面这句指定调用相机拍照后的照片存储的路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(imagePath)));

		// Request 102 means camera, 101 means gallery and 103 means the crop screen.
		startActivityForResult(intent, 102);
	}

	// 选择本地图片
	public void startImageCaptrue() {
		// The chosen image comes back as a URI in the result intent, which getFilePath turns into
		// a file path.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 101);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Uri uri;
		// Built on every result but only sent for 101 and 102, which pass the image path to the
		// crop screen as "path".
		Intent clipIntent = new Intent(getApplicationContext(),
				ClipImageActivity.class);
		// Any result other than RESULT_CANCELED is handled, which includes RESULT_OK and
		// user-defined codes.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case 101:
				uri = intent.getData();
				String path = null;
				path = getFilePath(uri);
				clipIntent.putExtra("path", path);
				startActivityForResult(clipIntent, 103);
				break;
			case 102:
				// The camera result is used only when external storage is present, since the photo
				// was written there.
				if (ImageUtils.hasSdcard()) {
					String path1 = Environment.getExternalStorageDirectory()
							+ "/temp_head_image.jpg";
					clipIntent.putExtra("path", path1);
					startActivityForResult(clipIntent, 103);
				} else {
					Toast.makeText(getApplicationContext(), "没有SDCard!",
							Toast.LENGTH_LONG).show();
					return;
				}
				break;
			// 上传和修改头像
			case 103:
				// When offline nothing is stored and the avatar stays as it was.
				if (NetworkUtil.checkNet(getApplicationContext())) {

					// The crop screen returns the cropped file's path in the "crop_image" extra;
					// it is shown as a round bitmap.
					String path2 = intent.getStringExtra("crop_image");
					Bitmap photo = BitmapFactory.decodeFile(path2);
					iv_photo.setImageBitmap(imgUtil.toRoundBitmap(photo));
					SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
							getApplicationContext());

					UserEntity mUserEntity = (UserEntity) mgSharePre
							.getSharePreferences(UserEntity.class);

					// The picture field is set to the local cropped file path before SaveInfo
					// sends the entity.
					mUserEntity.setPicture(path2);
					mgSharePre.setSharePreferences(mUserEntity, "UserEntity");
					mhandler.post(mRunnable);

				} else {
					Toast.makeText(getApplicationContext(), "网络连接异常，设置头像失败",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A file URI yields its path directly, while other schemes go through the content resolver; a
	 * FileNotFoundException is swallowed and returns null.
	 */
	public String getFilePath(Uri mUri) {
		String arg = null;
		try {
			if (mUri.getScheme().equals("file")) {
				arg = mUri.getPath();
			} else {
				arg = getFilePathByUri(mUri);
			}
		} catch (FileNotFoundException e) {

		}
		return arg;
	}

	/**
	 * Queries the resolver for all columns of the URI.
	 */
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		String url = "";
		Cursor cursor = getApplicationContext().getContentResolver().query(mUri,
				null, null, null, null);
		cursor.moveToFirst();
		// The file path is the DATA column of the first row.
		url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		cursor.close();
		return url;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn1:
				startCamearPicCut();
				break;
			case R.id.btn2:
				startImageCaptrue();
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onStart() {
		// A new background thread and mhandler are set up before the base onStart, so save jobs
		// can be posted once the screen is visible.
		handlerThread = new HandlerThread("HandlerThread");
		handlerThread.start();
		mhandler = new Handler(handlerThread.getLooper());
		super.onStart();
	}

	// 保存信息
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			SaveInfo();
		}
	};

	@Override
	public void onDestroy() {
		mhandler.removeCallbacks(mRunnable);
		if (handlerThread != null) {
			handlerThread.getLooper().quit();
			handlerThread = null;
		}
		exitDialog = null;
		super.onDestroy();
	}

	/**
	 * Runs on the handler thread. It sends the latest stored entity in full, so one changed field
	 * resends all the others.
	 */
	private void SaveInfo() {
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
		UserEntity mUserEntity = (UserEntity) mgSharePre
				.getSharePreferences(UserEntity.class);

		if (NetworkUtil.checkNet(this)) {
			manager.modifyUserInfo(this, mUserEntity);
		} else {
			showToast("请检查网络");
		}
	}

	/**
	 * The reply arrives in response under code 1103.
	 */
	private void queryUserInfo(String username, String token) {
		manager.queryUserInfo(this, username, token);
	}

	private void deleteOauth(SHARE_MEDIA platform) {
	}

	@Override
	protected void onResume() {
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(this);
		UserEntity mUserEntity = (UserEntity) mgSharePre
				.getSharePreferences(UserEntity.class);
		if (mUserEntity != null && mUserEntity.getNickName() != null) {
			tv_setname.setText(mUserEntity.getNickName());
			tv_id.setText(mUserEntity.getNickName());
		}
		super.onResume();
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 0.5 dims the screen while a popup is open, and 1.0 restores it.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

}
