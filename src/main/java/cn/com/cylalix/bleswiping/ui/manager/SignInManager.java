/*
 * Builds signed sign-in requests, hands them to DidiPayManager together with this object, and maps
 * each result to a Message code. signIn, querySignIn and getPoint differ only in request class,
 * operation code (5001, 5004, 5002) and the DidiPayManager method called. The three overridden
 * hooks switch on the same codes to set msg.what and any payload.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.BaseBizBean;
import cn.com.cylalix.bleswiping.ui.httpparser.request.QueryPointRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.SignInRequest;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;

/**
 * 签到
 *  
 */
public class SignInManager extends BaseManager {

	private static final String TAG = "SignInManager";
	private Thread m_thread = null; 
	public SignInManager() {
		super();
	}

	public SignInManager(Context context, Handler mHandler) {
		super(context, mHandler);
	}
	
	public void signIn(String userName, String token) {

		SignInRequest request = new SignInRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(5001));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(userName);
		request.setToken(token);
		// All fields are set before getSortList reads the request, because the sign is derived
		// from that sorted list. A setter added after setSign would not be part of it.
		List<String> m_list = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(m_list);
		request.setSign(sMD5);

		// A new DidiPayManager is made for each call, and this object is passed as the second
		// argument along with the request.
		DidiPayManager manager = new DidiPayManager();
		manager.signIn(request, this);
	}

	public void querySignIn(String userName, String token) {

		SignInRequest request = new SignInRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(5004));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(userName);
		request.setToken(token);
		List<String> m_list = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(m_list);
		request.setSign(sMD5);

		DidiPayManager manager = new DidiPayManager();
		manager.querySignIn(request, this);

	}

	public void getPoint(String userName, String token) {

		QueryPointRequest request = new QueryPointRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(5002));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setUserName(userName);
		request.setToken(token);
		List<String> m_list = CommandUtil.getSortList(request);
		String sMD5 = CommandUtil.getSortWorkStr(m_list);
		request.setSign(sMD5);

		DidiPayManager manager = new DidiPayManager();
		manager.querypoint(request, this);

	}



	@Override
	protected void onReqStarted(int optType, Message msg) {
		// Only sign-in (5001) gets a start code, 1899; other types leave msg.what unchanged.
		switch (optType) {
		case 5001:
			msg.what = 1899;
			break;
		}
	}

	@Override
	protected void onReqFailed(int optType, Message msg) {
		// Query sign-in (5004) and point query (5002) share failure code 1905, while sign-in has
		// its own code, 1901.
		switch (optType) {
		case 5001:
			msg.what = 1901;
			break;
		case 5002:
		case 5004:
			msg.what = 1905;
			break;
		}
	}

	@Override
	protected void onReqSuccess(BaseBizBean baseBizBean, Message msg) {
		switch (baseBizBean.getOptType()) {
		case 5001:
			msg.what = 1900;
			// A sign-in success carries two numbers in the int fields: arg1 holds the point value
			// and arg2 the day value from the response.
			msg.arg1 = baseBizBean.getJob().optInt("point");
			msg.arg2 = baseBizBean.getJob().optInt("day");
			break;
		case 5002:
			msg.what = 1902;
			// Here the point value is boxed into msg.obj as an Integer instead of being put in
			// arg1, so handlers of 1902 must cast obj.
			msg.obj = baseBizBean.getJob().optInt("point");
			break;
		case 5004:
			msg.what = 1904;
			// For code 1904 the signFlag arrives as a String in msg.obj.
			msg.obj = baseBizBean.getJob().optString("signFlag");
			break;
		}

	}

}
