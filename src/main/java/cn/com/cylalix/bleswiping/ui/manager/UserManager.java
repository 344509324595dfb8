/*
 * Builds signed request objects for the account, health-data and device server calls and runs each
 * call on a shared background thread pool. Most public request methods follow the same path: fill
 * the common fields (app id, numeric request code, device id, fresh message id), fill the
 * call-specific fields, compute the sign from the filled request, then queue a Runnable that hands
 * the request and listener to a new DidiPayManager. Nothing is returned, so results reach the
 * caller only through the listener passed along. The pool is static and shared by all instances;
 * createPool and deletePool manage its lifetime, and addToPool recreates it on demand.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.FastEntity;
import cn.com.cylalix.bleswiping.ui.entity.HisSpEntity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.httpparser.request.AnalyseHealthDataRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.AnalyseSleepDataRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.BasicRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.DecodeRawRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.ExitRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.FeedbackRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.ForgetPwdRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.JpushRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.LoginRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.ModifyUserInfoRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.QueryHealthDataRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.QueryUserInfoRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.RegistRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.ResetPasswordRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.SearchEventRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.SecurityPhoneRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.SendEmailVerifyRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.UpdateRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.UpdateUserRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.UploadHealthDataRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.UploadItemRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.ValidateValidcodeRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.VerifyCodeRequest;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;
import cn.com.cylalix.bleswiping.utils.LogUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Instances keep no request data between calls beyond m_thread, and all of them submit to the one
 * static pool, so creating several UserManager objects does not create several pools.
 */
public class UserManager {

	/**
	 * Log tag, used only when the upload data list fails to serialize in uploadHealthData.
	 */
	private static final String TAG = "UserManager";
	/**
	 * Holds the last Thread object built by any request method on this instance and is overwritten
	 * by each call; it is never started directly, only handed to the pool as a Runnable.
	 */
	private Thread m_thread = null;
	/**
	 * Static, so every UserManager shares it; null means no pool exists yet or deletePool has run,
	 * and addToPool then creates a new one.
	 */
	private static ExecutorService pool = null;

	/**
	 * 创建线程池
	 */
	public static void createPool() {
		// A second call while a pool exists keeps the existing one. A cached pool creates threads
		// as needed and reuses idle ones, so several requests queued at once each get a worker.
		if (pool == null) {
			pool = Executors.newCachedThreadPool();
		}
	}

	/**
	 * 销毁线程池
	 */
	public static void deletePool() {
		if (pool != null) {
			// shutdown stops this pool from taking new tasks but lets already queued and running
			// requests finish; it does not interrupt them.
			pool.shutdown();
			// Clearing the field means a later request or createPool builds a fresh pool instead
			// of submitting to the shut-down one, which would reject the task.
			pool = null;
		}
	}

	/**
	 * Submits a request task and creates the pool lazily, so request methods work even if
	 * createPool was never called or deletePool ran earlier.
	 */
	private void addToPool(Thread thread) {
		if (pool == null) {
			pool = Executors.newCachedThreadPool();
		}

		if (pool != null) {
			// The Thread is used only as a Runnable: the pool calls its run method on one of its
			// own worker threads, so the Thread object is never started and its name or priority
			// play no part.
			pool.execute(thread);
		}
	}

	

	/**
	 * 登录接口
	 * 
	 * @param listener
	 * @param username
	 * @param pwd
	 */
	public void login(RequestListener listener, String username, String pwd) {
		// Login uses request code 1102; the account and password go into the request as given,
		// with no checks here.
		final LoginRequest request = new LoginRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1102));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		// A fresh message id per request from CommandUtil.random, set before the sign step like
		// every other field.
		request.setMsgId(CommandUtil.random());
		request.setLoginAccount(username);
		request.setPassword(pwd);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		// The request is final and captured by the Runnable, so the same object is read later on a
		// pool thread; it must not be changed after this point.
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// A new DidiPayManager per request; the listener is handed to it there, on the
				// pool thread rather than the caller's.
				DidiPayManager manager = new DidiPayManager();
				manager.login(request, listener);
			}
		});
		// Returns as soon as the task is queued; the caller learns the outcome only through the
		// listener.
		addToPool(m_thread);
	}

	/**
	 * 获取验证码
	 * 
	 * @param listener
	 * @param mobile
	 *            ：手机号
	 * @param msg_type
	 *            :操作功能 1或者register：注册 2或者find_pwd 忘记密码
	 */
	public void getVerifyCode(RequestListener listener, String mobile,
							  String msg_type) {
		final VerifyCodeRequest request = new VerifyCodeRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1001));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setTelephone(mobile);
		// Maps the two named operations to their codes: "register" becomes "1" and "find_pwd"
		// becomes "2"; any other value, such as "1" or "2" already, is sent unchanged. A null
		// msg_type throws NullPointerException here, before anything is queued.
		if (msg_type.equals("register")) {
			request.setOperationType("1");
		} else if (msg_type.equals("find_pwd")) {
			request.setOperationType("2");
		} else {
			request.setOperationType(msg_type);
		}
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.getVerifyCode(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 设置安全手机
	 * 
	 * @param listener
	 */
	public void setSecurityPhone(RequestListener listener, String userName,
			String telephone, String validateCode, String token) {
		// Sent under code 1105; the user name and token go with the telephone and its validate
		// code.
		final SecurityPhoneRequest request = new SecurityPhoneRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1105));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(userName);
		request.setTelephone(telephone);
		request.setValidateCode(validateCode);
		request.setToken(token);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.setSecurityPhone(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 注册用户
	 * 
	 * @param listener
	 * 
	 * @param phoneTxt
	 *            手机号
	 * @param verify_code_txt
	 *            验证码
	 * @param pwdTxt
	 *            密码
	 * @param nikenameTxt
	 *            昵称
	 */
	public void regist(RequestListener listener, String phoneTxt,
			String verify_code_txt, String pwdTxt, String nikenameTxt,
			String pic) {
		final RegistRequest request = new RegistRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1101));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		// The phone number is used as the username.
		request.setUsername(phoneTxt);
		request.setValidateCode(verify_code_txt);
		request.setPassword(pwdTxt);
		// An empty picture string is sent as null rather than as an empty string; a null pic
		// throws NullPointerException, since equals is called on it.
		if (pic.equals("")) {
			request.setPicture(null);
		} else {
			request.setPicture(pic);
		}
		// Same rule for the nickname: empty becomes null, and a null nikenameTxt throws
		// NullPointerException.
		if (nikenameTxt.equals("")) {
			request.setNickName(null);
		} else {
			request.setNickName(nikenameTxt);
		}
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.regist(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param listener
	 * @param request
	 */
	public void updateUserinfo(RequestListener listener,
			final UpdateUserRequest request) {
		// Unlike most methods here, this one fills a caller-built request and uses its imei,
		// msg_id and type fields (type 30050) instead of appId, code, deviceId and msgId. The
		// caller's object is modified in place and then read on a pool thread, so it should not be
		// reused or changed afterwards.
		request.setImei(TravelApplication.DEVICE_ID);
		request.setMsg_id(CommandUtil.random());
		request.setType(String.valueOf(30050));

		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.updateUser(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 忘记密码
	 * 
	 * @param listener
	 */
	public void forgetPwd(RequestListener listener,
			final ForgetPwdRequest request) {
		// Fills both field styles on the caller's request, imei and msg_id as well as deviceId and
		// msgId, each message id from its own CommandUtil.random call, plus code 1002 and the app
		// id; all other fields come from the caller, and the same in-place and hand-off rules as
		// updateUserinfo apply.
		request.setImei(TravelApplication.DEVICE_ID);
		request.setMsg_id(CommandUtil.random());
		request.setCode(String.valueOf(1002));
		request.setAppId(CommandUtil.appId);
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());

		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.forgetPwd(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 校验验证码是否正确
	 * 
	 * @param listener
	 * @param telephone
	 * @param validateCode
	 */
	public void validateValidcode(RequestListener listener, String telephone,
			String validateCode) {
		// Only the telephone and its validate code are sent beyond the common fields, under code
		// 1002.
		final ValidateValidcodeRequest request = new ValidateValidcodeRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1002));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setTelephone(telephone);
		request.setValidateCode(validateCode);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.validateValidcode(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 发送验证邮箱
	 * 
	 * @param listener
	 */
	public void sendEmailVerify(RequestListener listener, String email,
			String operationType) {
		final SendEmailVerifyRequest request = new SendEmailVerifyRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1003));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setEmail(email);
		// operationType is passed through as given, with no mapping like the one in getVerifyCode.
		request.setOperationType(operationType);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.sendEmailVerify(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 
	 * @param listener
	 * @param userName
	 * @param operationType
	 * @param password
	 * @param safeToken
	 */
	public void resetPassword(RequestListener listener, String userName,
			String operationType, String password, String safeToken) {
		final ResetPasswordRequest request = new ResetPasswordRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1207));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(userName);
		// The same userName value fills both userName and telephone.
		request.setTelephone(userName);
		// Only the exact string "msg_type" selects operation "1"; every other value selects "2",
		// for example "msg_type" gives "1" and "email" gives "2". A null operationType throws
		// NullPointerException here.
		if (operationType.equals("msg_type")) {
			request.setOperationType("1");
		} else {
			request.setOperationType("2");
		}
		request.setPassword(password);
		request.setSafeToken(safeToken);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.resetPassword(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 查询用户信息
	 * 
	 * @param listener
	 * @param username
	 * @param token
	 */
	public void queryUserInfo(RequestListener listener, String username,
			String token) {
		final QueryUserInfoRequest request = new QueryUserInfoRequest();
		request.setAppId(CommandUtil.appId);
		// User name and token are the only call-specific fields; getTotalStep reuses this request
		// type under a different code.
		request.setCode(String.valueOf(1103));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(username);
		request.setToken(token);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.queryUserInfo(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param listener
	 */
	public void modifyUserInfo(RequestListener listener, UserEntity mUserEntity) {
		final ModifyUserInfoRequest request = new ModifyUserInfoRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1104));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		// Copies the entity's fields at call time, before signing; a null entity throws
		// NullPointerException here, before anything is queued.
		request.setNickName(mUserEntity.getNickName());
		request.setUserName(mUserEntity.getUserName());
		request.setToken(mUserEntity.getToken());
		request.setGender(mUserEntity.getGender());
		request.setHeight(mUserEntity.getHeight());
		request.setWeight(mUserEntity.getWeight());
		request.setBirthday(mUserEntity.getBirthday());
		request.setPicture(mUserEntity.getPicture());

		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.modifyUserInfo(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 发送反馈信息
	 * 
	 * @param listener
	 */
	public void sendFeedback(RequestListener listener, String userName,
			String token, String feedback_txt) {
		final FeedbackRequest request = new FeedbackRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1502));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(userName);
		request.setToken(token);
		// The feedback text goes out as the content field; it is not checked for empty here.
		request.setContent(feedback_txt);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.sendFeedback(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 版本更新检查
	 * 
	 * @param listener
	 * @param versioncode
	 */
	public void updateVersion(RequestListener listener, String versioncode) {
		final UpdateRequest request = new UpdateRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1501));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		// The version code is sent as a string under code 1501; no comparison happens locally.
		request.setVersionCode(versioncode);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.updateVersion(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 远程上传历史运动数据
	 * 
	 * @param listener
	 * @param devicecode
	 * @param userName
	 * @param weeklist
	 * @param type
	 * @param token
	 */
	public void uploadHealthData(RequestListener listener, String devicecode,
			String userName, List<HisSpEntity> weeklist, String type,
			String token) {
		final UploadHealthDataRequest request = new UploadHealthDataRequest();
		// The calendar uses the device's default time zone.
		Calendar c = Calendar.getInstance();
		// 当前时分获取
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// 23:59 不上传
		if(hour==23&&minute==59){
			return;
		}
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1401));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setToken(token);
		request.setDeviceCode(devicecode);
		request.setUserName(userName);
		request.setType(type);
		// Converts each HisSpEntity into one UploadItemRequest, keeping list order; an empty
		// weeklist gives an empty array and a null one throws NullPointerException.
		List<UploadItemRequest> dataList = new ArrayList<UploadItemRequest>();
		for (int i = 0; i < weeklist.size(); i++) {
			UploadItemRequest m_item = new UploadItemRequest();
			// Calories and distance are divided by 1000 as doubles: a cal value of 2500 becomes
			// 2.5 and a dis of 1500 becomes 1.5. Steps are cast to int, dropping any fraction, and
			// sleep is always sent as 0.0.
			m_item.setCalorieNumber(Double.valueOf(weeklist.get(i).getCal())/1000);
			// The entity's date is used unchanged as the item's create time.
			m_item.setCreateTime(weeklist.get(i).getDate());
			m_item.setSleepNumber(0.0);
			m_item.setKmNumber(Double.valueOf(weeklist.get(i).getDis())/1000);
			m_item.setStepNumber((int) weeklist.get(i).getStep());
			dataList.add(m_item);
		}
		// The item list is serialized to one JSON array string and sent as the single dataList
		// field, not as nested objects.
		ObjectMapper mapper = new ObjectMapper(new JsonFactory());
		// Configures the mapper to leave out null-valued properties and null map entries, so unset
		// item fields do not appear as nulls in the array.
		mapper.getSerializationConfig().setSerializationInclusion(
				JsonSerialize.Inclusion.NON_NULL);
		mapper.getSerializationConfig().disable(
				SerializationConfig.Feature.WRITE_NULL_MAP_VALUES);
		String sValue = null;
		try {
			sValue = mapper.writeValueAsString(dataList);
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
		}
		// The JSON string, or null, is set before the sign step so the sign is computed with it in
		// place.
		request.setDataList(sValue);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.uploadHealthData(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 分析运动数据
	 * 
	 * @param listener
	 * @param userName
	 * @param deviceCode
	 */
	public void analyseHealthData(RequestListener listener, String userName,
			String deviceCode, String type, String token) {
		final AnalyseHealthDataRequest request = new AnalyseHealthDataRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1403));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		// The date time is the current device time formatted as yyyy-MM-dd HH:mm:ss with 24-hour
		// hours in the default time zone; a new formatter is made per call, since SimpleDateFormat
		// is not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createTime = df.format(new Date(System.currentTimeMillis()));
		request.setDateTime(createTime);
		request.setType(type);
		request.setUserName(userName);
		request.setToken(token);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.analyseHealthData(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 分析历史运动数据
	 * 
	 * @param listener
	 * @param userName
	 * @param deviceCode
	 */
	public void analyseHisHealthData(RequestListener listener, String userName,
			String deviceCode, String type, String token, String dateTime) {
		final AnalyseHealthDataRequest request = new AnalyseHealthDataRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1403));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		// Same request type and code 1403 as analyseHealthData; the difference is that the caller
		// supplies dateTime, which is sent as given with no formatting or parsing here.
		request.setDateTime(dateTime);
		request.setType(type);
		request.setUserName(userName);
		request.setToken(token);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.analyseHealthData(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 分析睡眠数据
	 * 
	 * @param listener
	 * @param userName
	 * @param token
	 */
	public void analyseSleepData(RequestListener listener, String userName,
			String token, String date, String type) {
		final AnalyseSleepDataRequest request = new AnalyseSleepDataRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1407));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		// date and type are passed as given under code 1407.
		request.setDate(date);
		request.setType(type);
		request.setUserName(userName);
		request.setToken(token);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.analyseSleepData(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 解析原始数据数据
	 * 
	 * @param listener
	 * @param bluetooth
	 * @param userName
	 * @param datatype
	 * @param syncdata
	 * @param time
	 */
	public void decodeRawData(RequestListener listener, String bluetooth,
			String userName, String datatype, String syncdata, String time) {
		final DecodeRawRequest request = new DecodeRawRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1305));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		// All five fields are strings passed through unchanged; syncdata is sent exactly as the
		// caller encoded it, with no conversion here.
		request.setBluetooth(bluetooth);
		request.setUserName(userName);
		request.setDatatype(datatype);
		request.setSyncdata(syncdata);
		request.setTime(time);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.decodeRawData(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 查询运动数据
	 * 
	 * @param listener
	 * @param userName
	 * @param dateStart
	 * @param dateEnd
	 * @param pageNo
	 * @param pageSize
	 * @param token
	 */
	public void queryHealthData(RequestListener listener, String userName,
			String dateStart, String dateEnd, int pageNo, int pageSize,
			String token) {
		final QueryHealthDataRequest request = new QueryHealthDataRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1403));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(userName);
		request.setToken(token);
		request.setDateStart(dateStart);
		request.setDateEnd(dateEnd);
		// pageNo and pageSize are sent as given; no range check is made, so zero or negative
		// values reach the request unchanged.
		request.setPageNo(pageNo);
		request.setPageSize(pageSize);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.queryHealthData(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 极光号绑定
	 * 
	 * @param listener
	 * @param userName
	 * @param token
	 * @param id
	 */
	public void JpushRegistration(RequestListener listener, String userName,
			String token, String id, String tags, String alias) {
		final JpushRequest request = new JpushRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1110));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(userName);
		request.setToken(token);
		// The registration id, tags and alias are each a single string sent as given under code
		// 1110, so any joining of several tags is up to the caller.
		request.setRegistrationId(id);
		request.setTags(tags);
		request.setAlias(alias);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.JpushRegistration(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 退出登录
	 * 
	 * @param listener
	 * @param userName
	 * @param token
	 */
	public void exit(RequestListener listener, String userName, String token) {
		final ExitRequest request = new ExitRequest();
		request.setAppId(CommandUtil.appId);
		// Logout under code 1107; only the user name and token are sent, and no local state is
		// cleared here.
		request.setCode(String.valueOf(1107));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(userName);
		request.setToken(token);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.exit(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 查询设备事件
	 * 
	 * @param listener
	 * @param userName
	 * @param token
	 * @param deviceCode
	 */
	public void searchEvent(RequestListener listener, String userName,
			String token, String deviceCode) {
		final SearchEventRequest request = new SearchEventRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1309));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(userName);
		request.setToken(token);
		// deviceCode is the only field beyond the user name and token, sent under code 1309.
		request.setDeviceCode(deviceCode);
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.searchEvent(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 第三方账号登录
	 * 
	 * @param listener
	 * @param type
	 * @param openid
	 */
	public void Relatedlogin(RequestListener listener, String type,
			String openid, String nickName, String picture, String gender,
			String telephone, String validateCode) {
		// Builds a FastEntity rather than one of the request classes and dispatches it through
		// fastLogin under code 1106; telephone and validateCode are sent as given, with no empty
		// check.
		final FastEntity request = new FastEntity();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1106));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setType(type);
		request.setOpenid(openid);
		request.setNickName(nickName);
		request.setPicture(picture);
		request.setGender(gender);
		request.setTelephone(telephone);
		request.setValidateCode(validateCode);

		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.fastLogin(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 获取总步数
	 * 
	 * @param listener
	 * @param userName
	 * @param token
	 */
	public void getTotalStep(RequestListener listener, String userName,
			String token) {
		// Reuses QueryUserInfoRequest, which carries just user name and token, but under its own
		// code 1308 and dispatched to getTotalStep.
		final QueryUserInfoRequest request = new QueryUserInfoRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1308));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(userName);
		request.setToken(token);

		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.getTotalStep(request, listener);
			}
		});
		addToPool(m_thread);
	}

	/**
	 * 1304 固件检查是否需要升级
	 * 
	 * @param listener
	 */
	public void getFirmwareUpgrade(RequestListener listener) {
		// Sends only the common fields with no user or device data, so the request differs between
		// calls only in its message id.
		final BasicRequest request = new BasicRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(1304));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		// get sign request value
		List<String> mList = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(mList);
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DidiPayManager manager = new DidiPayManager();
				manager.getFirmwareUpgrade(request, listener);
			}
		});
		addToPool(m_thread);
	}

}
