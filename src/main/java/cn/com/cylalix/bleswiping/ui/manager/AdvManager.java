/*
 * Builds and signs two ad-related requests and sends each from a newly started thread, so neither
 * method blocks the caller. getAdsDate sends code 1504 with ad code and user name. sendAds sends
 * code 1310 with user name, token and device code. Results go straight to the caller's
 * RequestListener. m_thread keeps only the most recently started thread.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.httpparser.request.ActivityRequset;
import cn.com.cylalix.bleswiping.ui.httpparser.request.AdvRequest;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;

public class AdvManager {
    private final static String TAG = "AdvManager";

    private Thread m_thread = null;// 发送命令使用的线程

    /**
     * 获取广告图接口
     *
     * @param advCode
     * @param userName
     */
    public void getAdsDate(final RequestListener listener, String advCode, String userName) {

        final AdvRequest request = new AdvRequest();
        // 请求报文实体类
        request.setAdvCode(advCode);
        request.setUserName(userName);

        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(1504));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());

        // Signed after all fields are set, because the signature covers the sorted field list.
        // Changing a field afterwards would no longer match the sign.
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);

        // request and listener are final so the anonymous Runnable can capture them.
        m_thread = new Thread(new Runnable() {

            @Override
            public void run() {
                DidiPayManager didiPayManager = new DidiPayManager();
                didiPayManager.getAdvData(request, listener);

            }
        });
        m_thread.start();


    }


    /**
     * 激活广告
     *
     * @param deviceCode
     * @param cardid
     */
    public void sendAds(final RequestListener listener, String username, String deviceCode, String cardid, String token) {
        final ActivityRequset request = new ActivityRequset();
        // 请求报文实体类

        request.setUserName(username);
        request.setToken(token);

        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(1310));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setDeviceCode(deviceCode);

        // Same order as above: token and device code are already set when the signature is
        // computed.
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);

        m_thread = new Thread(new Runnable() {

            @Override
            public void run() {
                DidiPayManager didiPayManager = new DidiPayManager();
                didiPayManager.sendAdv(request, listener);

            }
        });
        m_thread.start();
    }

}
