/*
 * Sends the app query (code 1306) for a user, cid and token. The constructor loads the device ID
 * stored under "IMEI" into the global TravelApplication.DEVICE_ID, and getAppDate puts that value
 * into the request. An AppManager must therefore be constructed before the call. SelectApp is
 * called on the caller's thread.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.httpparser.request.AppRequset;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;

public class AppManager {

    public AppManager(Context context) {
        // This overwrites a shared static, so every other reader of DEVICE_ID sees the new value
        // too.
        TravelApplication.DEVICE_ID = SharedPreferencesTools.getPreferenceValue(context, "IMEI");
    }

    /**
     *
     * @param username 用户名
     * @param cid TSM通知返回的cId
     * @param token
     */
    public void getAppDate(final RequestListener listener, String username, String cid, String token) {
        final AppRequset request = new AppRequset();
        // 请求报文实体类
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(1306));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(username);
        request.setCid(cid);
        request.setToken(token);

        // 安全校验码加密之前一些列自动生成
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(request));
        // 最后将生成的密文设置为SIGN的值
        request.setSign(sMD5);
        // 调用请求方法
        DidiPayManager didiPayManager = new DidiPayManager();
        didiPayManager.SelectApp(request, listener);
    }

}
