/*
 * Fetches advertisement data with request code 1504 and reports each result as a message. Any
 * failure, whatever its op type, sets what to 1909. Any success sets 1908 and puts the result of
 * JsonParser.parseAd on the response's job payload into msg.obj. Unlike JPushManager, it does not
 * check the op type before setting these codes.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.BaseBizBean;
import cn.com.cylalix.bleswiping.ui.httpparser.request.AdvRequest;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;
import cn.com.cylalix.bleswiping.ui.utils.JsonParser;

/**
 * @Description: 网络请求manager
 */
public class KwyAdManager extends BaseManager {

    public KwyAdManager(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onReqStarted(int optType, Message msg) {
    }

    @Override
    protected void onReqFailed(int optType, Message msg) {
        msg.what = 1909;
    }

    @Override
    protected void onReqSuccess(BaseBizBean baseBizBean, Message msg) {
        msg.what = 1908;
        msg.obj = JsonParser.parseAd(baseBizBean.getJob());
    }

    /**
     * Sets advCode and userName along with the common fields, signs the request last, and sends it
     * on the caller's thread with this manager as the listener.
     */
    public void getAdsDate(String advCode, String userName) {
        AdvRequest request = new AdvRequest();
        request.setAdvCode(advCode);
        request.setUserName(userName);
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(1504));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());

        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);

        DidiPayManager did = new DidiPayManager();
        did.getAdvData(request, this);
    }

}
