/*
 * Requests advertisements for one ad code and turns the outcome into Handler messages. getAd
 * builds and signs the request, then hands it to a pay manager with this object as the listener.
 * Its BaseManager callbacks then fill messages through the three hooks below. It needs the
 * Context/Handler constructor, because those callbacks post to the handler.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.BaseBizBean;
import cn.com.cylalix.bleswiping.ui.httpparser.request.AdMarketRequest;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;
import cn.com.cylalix.bleswiping.ui.utils.JsonParser;

public class AdMarketManager extends BaseManager {

    private final static String TAG = "AdMarketManager";

    private Thread m_thread = null;// 发送命令使用的线程

    public AdMarketManager() {
        super();
    }

    public AdMarketManager(Context context, Handler handler) {
        super(context, handler);
    }

    public void getAd(String advCode) {
        // 请求报文实体类
        AdMarketRequest request = new AdMarketRequest();
        request.setAppId(CommandUtil.appId);
        // 5016 is also the optType that the failure and success hooks below match on.
        request.setCode(String.valueOf(5016));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setAdvCode(advCode);
        // 安全校验码加密之前一些列自动生成
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(request));
        // 最后将生成的密文设置为SIGN的值
        request.setSign(sMD5);
        // 调用请求方法
        DidiPayManager didiPayManager = new DidiPayManager();
        didiPayManager.getAd(request, this);

    }

    @Override
    protected void onReqStarted(int optType, Message msg) {
        // Set for every optType, unlike the failure and success hooks.
        msg.what = 1378;
    }

    @Override
    protected void onReqFailed(int optType, Message msg) {
        switch (optType) {
            case 5016:
                msg.what = 1377;
                break;

            // Other types leave what at the Message default of 0.
            default:
                break;
        }

    }

    @Override
    protected void onReqSuccess(BaseBizBean baseBizBean, Message msg) {
        switch (baseBizBean.getOptType()) {
            case 5016:
                msg.what = 1376;
                // Only successful replies carry the parsed JSON object, which parseAd converts
                // into msg.obj.
                msg.obj = JsonParser.parseAd(baseBizBean.getJob());
                break;

            default:
                break;
        }
    }

}
