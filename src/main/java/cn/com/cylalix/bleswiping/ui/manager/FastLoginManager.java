/*
 * Builds signed third-party login, bind and unbind requests and sends each one through
 * DidiPayManager on a new background thread. Each public method fills a fresh FastLoginRequest
 * with the app id, an operation code, the device id, a random message id and its own fields. It
 * then computes the sign from the filled request and only after that starts the thread. The
 * listener is handed to DidiPayManager untouched, and the code set in each request equals the code
 * DidiPayManager passes on (1106, 1108, 1109).
 */
package cn.com.cylalix.bleswiping.ui.manager;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.httpparser.request.FastLoginRequest;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;

/**
 *
 * @title 第三方登录、绑定和解绑
 *
 */
public class FastLoginManager {
    private final static String TAG = "FastLoginManager";
    /**
     * Holds only the thread started by the most recent call; each call replaces the reference
     * without waiting for or stopping the earlier thread.
     */
    private Thread m_thread = null;

    public void fastlogin(final RequestListener listener,String type,String openid,String nickName,String picture,String gender){
        final FastLoginRequest fastLoginRequest=new FastLoginRequest();
        fastLoginRequest.setAppId(CommandUtil.appId);
        fastLoginRequest.setCode(String.valueOf(1106));
        fastLoginRequest.setDeviceId(TravelApplication.DEVICE_ID);
        fastLoginRequest.setMsgId(CommandUtil.random());
        fastLoginRequest.setType(type);
        fastLoginRequest.setOpenid(openid);
        fastLoginRequest.setNickName(nickName);
        fastLoginRequest.setPicture(picture);
        fastLoginRequest.setGender(gender);
        // The sign is computed from the request as it stands now, so it must come after every
        // other setter; a field set later would not be part of the computed sign.
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(fastLoginRequest));
        fastLoginRequest.setSign(sMD5);

        // The network call runs on this new thread, so fastlogin returns to the caller before any
        // response arrives.
        m_thread=new Thread(new Runnable() {

            @Override
            public void run() {
                DidiPayManager did=new DidiPayManager();
                did.fastLogin(fastLoginRequest, listener);
            }
        });
        m_thread.start();
    }

    /**
     * Sends the openid together with the user name and token, instead of the nickname, picture and
     * gender used by fastlogin.
     */
    public void Bind(final RequestListener listener,String type,String openid,String username,String token){
        final FastLoginRequest fastLoginRequest=new FastLoginRequest();
        fastLoginRequest.setAppId(CommandUtil.appId);
        fastLoginRequest.setCode(String.valueOf(1108));
        fastLoginRequest.setDeviceId(TravelApplication.DEVICE_ID);
        fastLoginRequest.setMsgId(CommandUtil.random());
        fastLoginRequest.setType(type);
        fastLoginRequest.setOpenId(openid);
        fastLoginRequest.setUserName(username);
        fastLoginRequest.setToken(token);
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(fastLoginRequest));
        fastLoginRequest.setSign(sMD5);

        m_thread=new Thread(new Runnable() {

            @Override
            public void run() {
                DidiPayManager did=new DidiPayManager();
                did.fastBind(fastLoginRequest, listener);
            }
        });
        m_thread.start();
    }

    /**
     * Carries only the type, user name and token besides the common fields; no openid is sent.
     */
    public void unBind(final RequestListener listener,String type,String username,String token){
        final FastLoginRequest fastLoginRequest=new FastLoginRequest();
        fastLoginRequest.setAppId(CommandUtil.appId);
        fastLoginRequest.setCode(String.valueOf(1109));
        fastLoginRequest.setDeviceId(TravelApplication.DEVICE_ID);
        fastLoginRequest.setMsgId(CommandUtil.random());
        fastLoginRequest.setType(type);
        fastLoginRequest.setUserName(username);
        fastLoginRequest.setToken(token);

        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(fastLoginRequest));
        fastLoginRequest.setSign(sMD5);

        m_thread=new Thread(new Runnable() {

            @Override
            public void run() {
                DidiPayManager did=new DidiPayManager();
                did.fastUnBind(fastLoginRequest, listener);
            }
        });
        m_thread.start();
    }
}
