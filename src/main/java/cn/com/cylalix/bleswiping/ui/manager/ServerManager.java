/*
 * Sends the logged-in user's health, sleep, event and raw band data to the server through
 * UserManager, and turns the server's JSON replies into Handler messages. The constructor reads
 * the saved user (name, token) and BLE profile from shared preferences once; each request method
 * checks those values and passes this object as the RequestListener, so every reply comes back
 * through response(code, body). response picks a branch by request code, saves summary values to
 * shared preferences, and posts a message code to the handler: 4097 for general errors, 4098 for
 * token errors, and other codes for each kind of result. Because the user is read only in the
 * constructor, a login that happens later is not seen until a new instance is built.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.AnalysisEntity;
import cn.com.cylalix.bleswiping.ui.entity.AnalysisHistoryEntity;
import cn.com.cylalix.bleswiping.ui.entity.HisSpEntity;
import cn.com.cylalix.bleswiping.ui.entity.SleepEntity;
import cn.com.cylalix.bleswiping.ui.entity.SleepHisEntity;
import cn.com.cylalix.bleswiping.ui.entity.SleepListEntity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server处理相关的Manager类
 * 
 */
public class ServerManager implements RequestListener{

	/**
	 * Tag for every Log.e call in response, including the full reply body.
	 */
	private static final String TAG = "ServerManager";

	private Context context;
	/**
	 * Receives every result and error; response posts to it with obtainMessage or
	 * sendEmptyMessage, so the messages run on the handler's looper thread.
	 */
	private Handler handler;
	private UserManager manager;
	/**
	 * Saved user from the constructor; if it is null or has no name or token, every request method
	 * returns without sending anything and posts no message.
	 */
	private UserEntity entity;
	/**
	 * Saved BLE profile from the constructor; only searchEvent uses its address, while the two
	 * decode methods read the profile again.
	 */
	private BleProfile bleProfile;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param handler
	 */
	public ServerManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		manager = new UserManager();
		SharePreferencesUtil mgSharePre = new SharePreferencesUtil(context);
		entity = (UserEntity) mgSharePre
				.getSharePreferences(UserEntity.class);
		bleProfile = (BleProfile) mgSharePre
				.getSharePreferences(BleProfile.class);
	}

	/***
	 * 活动查询接口调用
	 */
	public void searchEvent() {
		// 如果用户没有登录，不发送请求
		if (entity == null || entity.getUserName() == null
				|| entity.getToken() == null || bleProfile==null||bleProfile.getAddr()==null) {
			// Returns silently, so the caller gets no callback when the user is not logged in or
			// no device is bound.
			return;
		}

		manager.searchEvent(this, entity.getUserName(), entity.getToken(),
				bleProfile.getAddr());
	}

	/***
	 * 上传实时数据
	 * 
	 * @param devicecode
	 * @param step
	 * @param dis
	 * @param cal
	 */
	public void uploadCurHealthData(String devicecode, long step, long dis,
			long cal) {
		// Passes sync type "0" for current data, where uploadHisHealthData passes "1" for history.
		uploadHealthData(devicecode, step, dis, cal, "0");
	}
	
	/**
	 * 上传历史数据
	 * 
	 * @param devicecode
	 * @param datalist
	 */
	public void uploadHisHealthData(String devicecode, List<HisSpEntity> datalist) {
		// 如果用户没有登录，不发送请求
		if (entity == null || entity.getUserName() == null
				|| entity.getToken() == null) {
			return;
		}

		// The list is passed on as given; an empty list is still sent.
		manager.uploadHealthData(this, devicecode, entity.getUserName(), datalist, "1", entity.getToken());
	}

	/***
	 * 健康数据传入周
	 * 
	 * @param deviceCode
	 * @param dateTime
	 */
	public void getWeekStepData(String deviceCode,String dateTime) {
		// 如果用户没有登录，不发送请求
		if (entity == null || entity.getUserName() == null
				|| entity.getToken() == null) {
			return;
		}

		// "W" asks for the week; getMonthStepData makes the same call with "M", and the reply's
		// type field decides which message is posted.
		manager.analyseHisHealthData(this, entity.getUserName(), deviceCode, "W",
				entity.getToken(),dateTime);
	}
	
	/***
	 * 健康数据传入月
	 * 
	 * @param deviceCode
	 * @param dateTime
	 */
	public void getMonthStepData(String deviceCode,String dateTime) {
		// 如果用户没有登录，不发送请求
		if (entity == null || entity.getUserName() == null
				|| entity.getToken() == null) {
			return;
		}

		manager.analyseHisHealthData(this, entity.getUserName(), deviceCode, "M",
				entity.getToken(),dateTime);
	}
	
	
	/**
	 * 传入时间，获取周睡眠数据
	 * @param dateTime
	 */
	public void getWeekSleepData(String dateTime){
		if (entity == null || entity.getUserName() == null
				|| entity.getToken() == null) {
			return;
		}

		// analyseSleepData takes the token before the date and the period last, unlike
		// analyseHisHealthData.
		manager.analyseSleepData(this, entity.getUserName(), entity.getToken(),dateTime,"W");
	}

	/**
	 * 传入时间，获取月睡眠数据
	 * @param dateTime
	 */
	public void getMonthSleepData(String dateTime){
		if (entity == null || entity.getUserName() == null
				|| entity.getToken() == null) {
			return;
		}
		manager.analyseSleepData(this, entity.getUserName(), entity.getToken(),dateTime,"M");
	}
	
	/**
	 * 解析实时健康数据
	 * 
	 * @param bytes
	 */
	public void decodeRawData(byte[] bytes) {
		// The raw bytes are sent as a hex text string.
		String rawData = ConvertUtil.bytesToHex(bytes);
		
		// The profile is read fresh here rather than from the field, so a device bound after
		// construction is still used.
		SharePreferencesUtil spBle = new SharePreferencesUtil(context);
		BleProfile objBle = (BleProfile) spBle.getSharePreferences(BleProfile.class);
		if (objBle == null || objBle.getAddr() == null) {
			return;
		}
		
		// Removes the colons from the address, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
		String mac = objBle.getAddr().replaceAll(":", "");
		
		// 如果用户没有登录，不发送请求
		if (entity == null || entity.getUserName() == null
				|| entity.getToken() == null) {
			return;
		}

		// Data type "1" marks health data; decodeSleepData sends "2". The last argument is null.
		manager.decodeRawData(this, mac , entity.getUserName(), "1", rawData, null);
	}
	/**
	 * 实时睡眠数据解析
	 * @param bytes
	 */
	public void decodeSleepData(byte[] bytes) {
		String rawData = ConvertUtil.bytesToHex(bytes);
		
		SharePreferencesUtil spBle = new SharePreferencesUtil(context);
		BleProfile objBle = (BleProfile) spBle.getSharePreferences(BleProfile.class);
		if (objBle == null || objBle.getAddr() == null) {
			return;
		}
		
		String mac = objBle.getAddr().replaceAll(":", "");
		
		// 如果用户没有登录，不发送请求
		if (entity == null || entity.getUserName() == null
				|| entity.getToken() == null) {
			return;
		}

		// Same request as decodeRawData but with data type "2" for sleep data.
		manager.decodeRawData(this, mac, entity.getUserName(), "2", rawData, null);
	}

	

	/***
	 * 上传实时和当日的数据
	 * 
	 * @param devicecode
	 * @param step
	 * @param dis
	 * @param cal
	 * @param syncType
	 */
	private void uploadHealthData(String devicecode, long step, long dis,
			long cal, String syncType) {
		// Wraps the current totals in a one-entry list so they go through the same list-based
		// upload as history data.
		List<HisSpEntity> curlist = new ArrayList<HisSpEntity>();
		HisSpEntity curentity = new HisSpEntity();
		curentity.setStep(step);
		curentity.setDis(dis);
		Date date = new Date();
		// Dates the entry as today in yyyy-MM-dd, using the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String day = df.format(date);
		curentity.setDate(day);
		curentity.setCal(cal);
		curlist.add(curentity);

		// 如果用户没有登录，不发送请求
		if (entity == null || entity.getUserName() == null
				|| entity.getToken() == null) {
			return;
		}

		manager.uploadHealthData(this, devicecode, entity.getUserName(), curlist,
				syncType, entity.getToken());
	}

	/**
	 * UserManager发起请求回调的接口
	 */
	@Override
	public void response(int code, String entity) {
		// A null body counts as no response: it posts 4097 with a network message and skips the
		// switch.
		if (entity == null) {
        	Message msg = handler.obtainMessage(4097);
        	msg.obj = "服务器无响应，请检查网络！";
        	msg.sendToTarget();
        	
        	return;
        }

		Log.e(TAG, entity);
		
		switch (code) {
		
		// Upload reply: on SUCCESS the "openid" value is stored under "responseData", then 4099 is
		// posted if the reply carries sleep data, or 4108 if it does not.
		case 1305:// 上传健康数据
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(entity);
				Log.e(TAG, "TYPE_DECODE_BLE_DATA:"
						+TravelApplication.DEVICE_ID);
				if ("SUCCESS".equalsIgnoreCase(jsonObject
						.getString("returnCode"))) {
					String data = jsonObject.getString("openid");
					SharedPreferencesTools.setPreferenceValue(context,
							"responseData", data);

					// 返回中带有睡眠数据时，保存到本地
					if (jsonObject.has("stime")) {
						SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
								context);
						// Reads the stored SleepEntity, overwrites five fields and saves it again;
						// if a key is missing, getString or getInt throws before the save, so
						// nothing is stored and the catch posts 4097.
						SleepEntity msleepEntity = (SleepEntity) mgSharePre
								.getSharePreferences(SleepEntity.class);
						msleepEntity.setSleepTime(jsonObject
								.getString("stime"));
						msleepEntity.setGetupTime(jsonObject
								.getString("etime"));
						msleepEntity.setDeepTime(jsonObject
								.getInt("deepTime"));
						msleepEntity
								.setAwTime(jsonObject
										.getInt("awTime"));
						msleepEntity.setLightTime(jsonObject
								.getInt("lightTime"));
						mgSharePre.setSharePreferences(msleepEntity,
								"SleepEntity");
						handler.sendEmptyMessage(4099);
					} else {
						handler.sendEmptyMessage(4108);
					}
						
				} else if ("TOKEN_ERROR"
						.equalsIgnoreCase(jsonObject.getString("returnCode"))) {
					// TOKEN_ERROR always gets a fixed message with 4098, in every branch of this
					// switch that checks it.
					Message msg = handler
			        		.obtainMessage(4098);
					msg.obj = "服务器返回失败！";
					msg.sendToTarget();
					
				} else {
					// Any other return code forwards returnDes with 4097; if returnDes is missing,
					// the JSONException lands in the catch instead.
					String sReturnMsg = jsonObject.getString("returnDes");
					Log.e(TAG, "error:" + sReturnMsg);

					Message msg = handler
			        		.obtainMessage(4097);
					msg.obj = sReturnMsg;
					msg.sendToTarget();
				}
			} catch (JSONException e1) {
				Message msg = handler
	        		.obtainMessage(4097);
				msg.obj = "上传健康数据失败";
				msg.sendToTarget();
			}

			break;

		// Week or month step analysis reply.
		case 1403:
			// 获取周、月数据 start
			JSONObject ob3;
			try {

				ob3 = new JSONObject(entity);
				Log.e(TAG, "TYPE_ANALYSE_HEALTH_DATA:"
						+TravelApplication.DEVICE_ID);
				// Replies for a different deviceId than TravelApplication.DEVICE_ID are ignored
				// with no message; a reply with no deviceId key throws and posts 4103.
				if (TravelApplication.DEVICE_ID.equals(ob3.getString("deviceId"))) 
				{

				if ("SUCCESS".equalsIgnoreCase(ob3
						.getString("returnCode"))) {
					 

					// Only "M" counts as month; any other value is handled as week.
					String type = ob3.getString("type");

					JSONArray ob; 

					AnalysisEntity mAnalysisEntity;
					
					ArrayList<AnalysisEntity> mlist = new ArrayList<AnalysisEntity>();
					SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
							context);
					
					// the week and month replies come on two threads: one reads and stores the totals at a time
					synchronized (ServerManager.class) {
					// Read-modify-write of the stored history: only the chosen period's three
					// fields change, so the other period's totals are kept. Calories and distance
					// are stored as strings, so 3.5 becomes "3.5".
					AnalysisHistoryEntity analysisHisEntity = (AnalysisHistoryEntity) mgSharePre
							.getSharePreferences(AnalysisHistoryEntity.class);
					// 判断请求的是月，还是周的数据
					if (type.equals("M")) {
						// 如果请求的是月的数据，将月的总汇保存到本地/
						analysisHisEntity.setMonthCalorie(String
								.valueOf(ob3.getDouble("calorieNumber")));
						analysisHisEntity.setMonthDistance(String
								.valueOf(ob3.getDouble("kmNumber")));
						analysisHisEntity.setMonthStep(ob3
								.getInt("stepNumber"));
						mgSharePre.setSharePreferences(analysisHisEntity,
								"AnalysisHistoryEntity");
					} else {
						// 如果请求的是周的数据，将周的总汇保存到本地
						analysisHisEntity.setWeekCalorie(String
								.valueOf(ob3.getDouble("calorieNumber")));
						analysisHisEntity.setWeekDistance(String
								.valueOf(ob3.getDouble("kmNumber")));
						analysisHisEntity.setWeekStep(ob3
								.getInt("stepNumber"));
						mgSharePre.setSharePreferences(analysisHisEntity,
								"AnalysisHistoryEntity");
					}
					}
 
					// analysisList is read as a string and then parsed as an array; each entry
					// becomes an AnalysisEntity with calories, steps, km and creation time.
					String monthList = ob3.getString("analysisList");
					ob = new JSONArray(monthList);
					Log.e(TAG, "ob" + ob.length());

					for (int i = 0; i < ob.length(); i++) {
						JSONObject pushObj = ob.getJSONObject(i);
						mAnalysisEntity = new AnalysisEntity();
						mAnalysisEntity.setCal(pushObj.getDouble("calorieNumber"));
						mAnalysisEntity.setStep(pushObj.getInt("stepNumber"));
						mAnalysisEntity.setDis(pushObj.getDouble("kmNumber"));
						mAnalysisEntity
								.setCreatTime(pushObj.getString("createTime"));
						mlist.add(mAnalysisEntity);

					}
					
					Message msg;
					// Month results go out as 4102 and week results as 4101, with the list as obj;
					// an empty array gives an empty list.
					if(type.equals("M")){
						msg = handler
			        		.obtainMessage(4102);
					}else{
						msg = handler
			        		.obtainMessage(4101);
					}
					msg.obj = mlist;
					msg.sendToTarget();
					
				} else if ("TOKEN_ERROR"
						.equalsIgnoreCase(ob3.getString("returnCode"))) {
					Message msg = handler
			        		.obtainMessage(4098);
					msg.obj = "服务器返回失败！";
					msg.sendToTarget();
				}

				else {
					String sReturnMsg = ob3.getString("returnDes");
					Log.e(TAG, "error:" + sReturnMsg);

					
					Message msg = handler
			        		.obtainMessage(4097);
					msg.obj = sReturnMsg;
					msg.sendToTarget();
				}
				}
			} catch (JSONException e1) {
				// Any parse failure in this branch posts 4103, which is distinct from the 4106
				// used for sleep.
				Message msg = handler
	        		.obtainMessage(4103);
				msg.obj = "获取健康分析数据失败";
				msg.sendToTarget();
			}
			// 获取周、月数据end

			 

			break;

		// Week or month sleep analysis reply; it uses the same deviceId filter as the step branch.
		case 1407:
			// 获取周、月 睡眠数据start
			JSONObject ob4;
			JSONArray monthObj;
			JSONObject pushObj;
			try {
				ob4 = new JSONObject(entity);
				Log.e(TAG, "TYPE_ANALYSE_SLEEP_DATA:"
						+TravelApplication.DEVICE_ID);
				if (TravelApplication.DEVICE_ID.equals(ob4.getString("deviceId"))) 
				{
				if ("SUCCESS".equalsIgnoreCase(ob4
						.getString("returnCode"))) {
					// The value is not used here, but a missing returnDes throws and ends in the
					// 4106 catch.
					ob4.getString("returnDes");
					Log.e(TAG, "code:" + ob4.getString("returnDes"));

					String type = ob4.getString("type");
					SleepListEntity mMonthEntity;
					ArrayList<SleepListEntity> mlist = new ArrayList<SleepListEntity>();

					SharePreferencesUtil mgSharePre = new SharePreferencesUtil(
							context);
					// the week and month replies come on two threads: one reads and stores the totals at a time
					synchronized (ServerManager.class) {
					SleepHisEntity sleepHisEntity = (SleepHisEntity) mgSharePre
							.getSharePreferences(SleepHisEntity.class);
					// Saves the five totals for the chosen period into SleepHisEntity and leaves
					// the other period untouched.
					if (type.equals("M")) {
						// 如果请求的是月的数据，将月的睡眠总汇保存到本地
						sleepHisEntity
								.setMonthAwTime(ob4.getInt("totalAwTime"));
						sleepHisEntity.setMonthDeepTime(ob4
								.getInt("totalDeepTime"));
						sleepHisEntity.setMonthLightTime(ob4
								.getInt("totalLightTime"));
						sleepHisEntity.setMonthsleepQuality(ob4
								.getInt("sleepQuality"));
						sleepHisEntity.setMonthTime(ob4.getInt("totalTime"));
						mgSharePre.setSharePreferences(sleepHisEntity,
								"SleepHisEntity");
					} else {
						// 如果请求的是周的数据，将周的睡眠总汇保存到本地
						sleepHisEntity
								.setWeekAwTime(ob4.getInt("totalAwTime"));
						sleepHisEntity.setWeekDeepTime(ob4
								.getInt("totalDeepTime"));
						sleepHisEntity.setWeekLightTime(ob4
								.getInt("totalLightTime"));
						sleepHisEntity.setWeeksleepQuality(ob4
								.getInt("sleepQuality"));
						sleepHisEntity.setWeekTime(ob4.getInt("totalTime"));
						mgSharePre.setSharePreferences(sleepHisEntity,
								"SleepHisEntity");
					}
					}

					String monthList = ob4.getString("sleepList");
					monthObj = new JSONArray(monthList);
					Log.e(TAG, "ob" + monthObj.length());

					// Each entry keeps its deep, light and awake minutes and its end time; the
					// start time is not read.
					for (int i = 0; i < monthObj.length(); i++) {
						pushObj = monthObj.getJSONObject(i);

						mMonthEntity = new SleepListEntity();
						mMonthEntity.setDeepTime(pushObj.getInt("deepTime"));
						mMonthEntity.setLightTime(pushObj.getInt("lightTime"));
						mMonthEntity.setAwTime(pushObj.getInt("awTime"));
						mMonthEntity.seteTime(pushObj.getString("etime"));
						mlist.add(mMonthEntity);
					}
					Message msg = null;
					// Here the test is on "W": a week reply posts 4104 and any other type posts
					// 4105.
					if (type.equals("W")) {
						msg = handler
				        		.obtainMessage(4104);
					} else {
						msg = handler
				        		.obtainMessage(4105);
					}
					msg.obj = mlist;
					msg.sendToTarget();
				} else if ("TOKEN_ERROR"
						.equalsIgnoreCase(ob4.getString("returnCode"))) {
					Message msg = handler
			        		.obtainMessage(4098);
					msg.obj = "服务器返回失败！";
					msg.sendToTarget();
				}

				else {
					String sReturnMsg = ob4.getString("returnDes");
					Log.e(TAG, "error:" + sReturnMsg);
					
					Message msg = handler
			        		.obtainMessage(4097);
					msg.obj = sReturnMsg;
					msg.sendToTarget();
				}
				}
			} catch (JSONException e1) {
				// Sleep parse failures post 4106.
				Message msg = handler
	        		.obtainMessage(4106);
				msg.obj = "获取健康分析数据失败";
				msg.sendToTarget();
			}
			// 获取周、月 睡眠数据end
			 
			break;

		// Event query reply: on SUCCESS the whole raw body is stored under "EVENT" and sent as obj
		// with 4100, so receivers parse it themselves.
		case 1309:
			try {
				JSONObject jsonObject1 = new JSONObject(entity);
				Log.e(TAG, "TravelApplication.DEVICE_ID:"
						+TravelApplication.DEVICE_ID);
				if ("SUCCESS".equalsIgnoreCase(jsonObject1
						.getString("returnCode"))) {

					SharedPreferencesTools.setPreferenceValue(context,
							"EVENT", entity);

					Message msg  = handler
	        		        		.obtainMessage(4100);
					msg.obj = entity;
					msg.sendToTarget();
					
				} else if ("TOKEN_ERROR"
						.equalsIgnoreCase(jsonObject1.getString("returnCode"))) {
					Message msg  = handler
	        		        		.obtainMessage(4098);
					msg.obj = "服务器返回失败！";
					msg.sendToTarget();
				}

				else {
					String sReturnMsg = jsonObject1.getString("returnDes");
					Log.e(TAG, "error:" + sReturnMsg);

					Message msg  = handler
	        		        		.obtainMessage(4097);
					msg.obj = sReturnMsg;
					msg.sendToTarget();
				}
			} catch (JSONException e1) {
				// Parse failure posts 4097 with a fixed message.
				Message msg = handler
	        		.obtainMessage(4097);
				msg.obj = "活动获取失败";
				msg.sendToTarget();
			}
			break;
		// Event status reply: type "1" posts 4107, type "0" posts 4108, and any other type posts
		// nothing. Other return codes besides SUCCESS and TOKEN_ERROR also post nothing.
		case 1401:
			
			JSONObject ob1;
			try {
				ob1 = new JSONObject(entity);
				if (TravelApplication.DEVICE_ID.equals(ob1.getString("deviceId"))) 
				{
					if ("SUCCESS".equalsIgnoreCase(ob1
						.getString("returnCode"))) {

						String eventType = ob1.getString("type");
						if (eventType.equals("1")) 
						{
							 
							Message msg = handler
			        		                    .obtainMessage(4107);
							msg.sendToTarget();

						} else if (eventType.equals("0")) {
							
							Message msg = handler
			        		                    .obtainMessage(4108);
							msg.sendToTarget();

						}
					} else if ("TOKEN_ERROR"
							.equalsIgnoreCase(ob1.getString("returnCode"))) {
						Message msg = handler
			        		.obtainMessage(4098);
						msg.obj = "服务器返回失败！";
						msg.sendToTarget();
					}
				}
			} catch (Exception e1) {
				// Every exception is caught and only printed, so a failure here sends no message
				// to the handler.
				e1.printStackTrace();
			}

			break;

		// Unknown codes are only logged above and produce no message.
		default:
			break;
		}
	}
}
