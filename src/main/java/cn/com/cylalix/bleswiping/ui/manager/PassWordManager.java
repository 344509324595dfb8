/*
 * Sends a password change for a user. changePassword fills a ChangePswRequest with code 1206, the
 * user name, the old and new password and the common fields, then signs it. It then calls
 * DidiPayManager.changePassword from a new background thread, so the caller does not wait for the
 * response.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.httpparser.request.ChangePswRequest;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;

/**
 *
 * @title 修改密码
 *
 */
public class PassWordManager {
	private final static String TAG = "PassWordManager";
	/**
	 * Holds only the thread from the latest call; a new call replaces it without stopping the
	 * previous one.
	 */
	private Thread m_thread = null;

	public void changePassword(final RequestListener listener,String username,String oldpsw,String newpsw){
		final ChangePswRequest changePswRequest=new ChangePswRequest();
		changePswRequest.setAppId(CommandUtil.appId);
		changePswRequest.setCode(String.valueOf(1206));
		changePswRequest.setDeviceId(TravelApplication.DEVICE_ID);
		changePswRequest.setMsgId(CommandUtil.random());
		changePswRequest.setUserName(username);
		changePswRequest.setPassword(oldpsw);
		changePswRequest.setNePassword(newpsw);
		// The sign is computed after both passwords are set, so it is built with them.
		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(changePswRequest));
		changePswRequest.setSign(sMD5);

		m_thread=new Thread(new Runnable() {
			@Override
			public void run() {
				DidiPayManager did=new DidiPayManager();
				did.changePassword(changePswRequest, listener);
			}
		});
		m_thread.start();

	}
}
