/*
 * Requests ranking data under operation 1404 and reports the rank and page count back through a
 * Message. The four public methods build the same signed request from user name, date-time and
 * token, and two of them also set paging. Two of them pass a caller-supplied RequestListener to
 * DidiPayManager instead of this object, so the mapping in onReqFailed and onReqSuccess applies
 * only to the other two. On this object, success is reported as code 1137 and failure as 1138.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.BaseBizBean;
import cn.com.cylalix.bleswiping.ui.httpparser.request.RankRequest;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;

public class RankManager extends BaseManager {
    private static final String TAG = "RankManager";
    private Thread m_thread = null;

    public RankManager(Context context, Handler handler) {
        super(context, handler);
    }

    public RankManager() {
        super();
    }

    /**
     * Empty, so no start code is set for the ranking request.
     */
    @Override
    protected void onReqStarted(int optType, Message msg) {

    }

    /**
     * Sends the ranking request without paging and routes the reply to the given listener rather
     * than to this object.
     */
    public void getRankDate(RequestListener listener, String userName, String datetime, String token){
        RankRequest request = new RankRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(1404));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(userName);
        request.setDatetime(datetime);
        request.setToken(token);

        String sMD5 = CommandUtil
                .getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);
        DidiPayManager manager = new DidiPayManager();
        manager.getRankData(request, listener);
    }

    public void getRankDateForPageSize(RequestListener listener, String userName, String datetime, String token, int pageNo, int pageSize){
        RankRequest request = new RankRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(1404));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(userName);
        request.setDatetime(datetime);
        request.setToken(token);
        // A zero page number or size is treated as not given and is left off the request; for
        // example pageNo 0 with pageSize 20 sets only the size.
        if(pageNo != 0){
            request.setPageNo(pageNo);
        }
        if(pageSize != 0){
            request.setPageSize(pageSize);
        }

        String sMD5 = CommandUtil
                .getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);
        DidiPayManager manager = new DidiPayManager();
        manager.getRankData(request, listener);
    }

    /**
     * Same paging rules as the listener version, but this object is the callback, so the reply
     * goes through onReqSuccess or onReqFailed below.
     */
    public void getRankDateForPageSize(String userName, String datetime, String token, int pageNo, int pageSize){
        RankRequest request = new RankRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(1404));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(userName);
        request.setDatetime(datetime);
        request.setToken(token);
        if(pageNo != 0){
            request.setPageNo(pageNo);
        }
        if(pageSize != 0){
            request.setPageSize(pageSize);
        }

        String sMD5 = CommandUtil
                .getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);
        DidiPayManager manager = new DidiPayManager();
        manager.getRankData(request, this);
    }

    /**
     * Simplest form, with no paging, and with this object as the callback.
     */
    public void getRankDate(String userName, String datetime, String token){
        RankRequest request = new RankRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(1404));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(userName);
        request.setDatetime(datetime);
        request.setToken(token);

        String sMD5 = CommandUtil
                .getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);
        DidiPayManager manager = new DidiPayManager();
        manager.getRankData(request, this);
    }

    @Override
    protected void onReqFailed(int optType, Message msg) {
        switch (optType) {
            case 1404: {//排行榜
                msg.what = 1138;
            }
            break;
        }
    }

    @Override
    protected void onReqSuccess(BaseBizBean baseBizBean, Message msg) {
        switch (baseBizBean.getOptType()) {
            case 1404: {//排行榜
                msg.what = 1137;
                // rankNumber goes into obj as an Integer and pageCount into arg1; optInt turns
                // either one into 0 when the reply lacks it.
                msg.obj = baseBizBean.getJob().optInt("rankNumber");
                msg.arg1 = baseBizBean.getJob().optInt("pageCount");
            }
            break;
        }
    }

}
