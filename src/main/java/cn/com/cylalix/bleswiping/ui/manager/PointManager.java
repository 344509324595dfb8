/*
 * Builds signed point requests (share, activation, recharge, card consumption and point query) and
 * hands each one to a new DidiPayManager with this object as the callback. The outcome is then
 * translated into Message codes by the overridden onReqFailed and onReqSuccess. Every request gets
 * the same envelope: app id, a numeric operation code, device id, a random message id, user name
 * and token, then the call-specific fields, and finally a sign computed from all of them. The
 * operation code set on the request is the value both callbacks switch on, so a new request type
 * needs a matching case in each. The query path also stores a flag that the callbacks read to
 * choose between two pairs of codes.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.BaseBizBean;
import cn.com.cylalix.bleswiping.ui.entity.PointRecordEntity;
import cn.com.cylalix.bleswiping.ui.httpparser.request.ActivePointRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.ConsumePointRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.QueryPointsRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.RechargePointRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.SharePointRequest;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;

import com.androidcat.utilities.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointManager extends BaseManager {
    private static final String TAG = "PointManager";
    private Thread m_thread = null;

    public PointManager(Context context, Handler handler) {
        super(context, handler);
    }

    public PointManager() {
        super();
    }

    /**
     * Left empty, so no operation of this manager assigns a start code to the message.
     */
    @Override
    protected void onReqStarted(int optType, Message msg) {

    }

    /**
     * Submits a share-reward request under operation 5005; the result comes back later through
     * onReqSuccess or onReqFailed rather than as a return value.
     */
    public void sharePoint(String userName, String token){
        SharePointRequest request = new SharePointRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(5005));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(userName);
        request.setToken(token);

        // The sign is computed from the request's fields as they stand at this point, so it must
        // come after every setter; a field set after this call would not be covered by the sign.
        String sMD5 = CommandUtil
                .getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);
        DidiPayManager manager = new DidiPayManager();
        manager.sharepoint(request, this);
    }

    /**
     * Activation reward under operation 5003, which also carries the device code, card number and
     * city code in the signed fields.
     */
    public void activePoint(String userName, String token, String deviceCode, String cardNo, String cityCode){
        ActivePointRequest request = new ActivePointRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(5003));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(userName);
        request.setToken(token);
        request.setDeviceCode(deviceCode);
        request.setCardNo(cardNo);
        request.setCityCode(cityCode);

        String sMD5 = CommandUtil
                .getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);
        DidiPayManager manager = new DidiPayManager();
        manager.activePoint(request, this);
    }

    /**
     * Recharge reward under operation 5006; the order code and the amount as a double are part of
     * what gets signed.
     */
    public void rechargePoint(String userName, String token, String orderCode, String deviceCode, double money){
        RechargePointRequest request = new RechargePointRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(5006));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(userName);
        request.setToken(token);
        request.setOrderCode(orderCode);
        request.setDeviceCode(deviceCode);
        request.setMoney(money);

        String sMD5 = CommandUtil
                .getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);
        DidiPayManager manager = new DidiPayManager();
        manager.rechargePoint(request, this);
    }

    /**
     * Consumption reward under operation 5008; the consumption list is passed through as an
     * already built string, and this method does not check or parse it.
     */
    public void consumePoint(String userName, String token, String list){
        ConsumePointRequest request = new ConsumePointRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(5008));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(userName);
        request.setToken(token);
        request.setList(list);

        String sMD5 = CommandUtil
                .getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);
        DidiPayManager manager = new DidiPayManager();
        manager.consumePoint(request, this);
    }

    @Override
    protected void onReqFailed(int optType, Message msg) {
        // Maps the failed request's operation code to a failure code in msg.what and leaves obj
        // untouched; an operation code not listed here leaves msg.what as it was.
        switch (optType) {
            case 5005: {//提交分享积分
                msg.what = 1140;
            }
            break;
            case 5003: {//激活后赠送积分（调用次接口将为用户增加积分）
                msg.what = 1313;
            }
            break;
            case 5006: {//充值后赠送积分
                msg.what = 1315;
            }
            break;
            case 5008: {//卡片消费后赠送积分
                msg.what = 20609;
            }
            break;
            // For the query, the flag stored by the latest queryPoints call picks 10005 when true
            // and 1003 when false.
            case 5014://查询积分接口
                if (isOnResume) {
                    msg.what = 10005;
                } else {
                    msg.what = 1003;
                }
                break;
        }
    }

    @Override
    protected void onReqSuccess(BaseBizBean baseBizBean, Message msg) {
        // Each reward case puts the awarded amount from the reply's "point" field into msg.obj as
        // an Integer; optInt gives 0 when the field is missing or not numeric, so a handler cannot
        // tell a zero award from an absent one.
        switch (baseBizBean.getOptType()) {
            case 5005: {//提交分享积分
                msg.what = 1139;
                msg.obj = baseBizBean.getJob().optInt("point");
            }
            break;
            case 5003: {//激活后赠送积分（调用次接口将为用户增加积分）
                msg.what = 1312;
                msg.obj = baseBizBean.getJob().optInt("point");
            }
            break;
            case 5006: {//充值后赠送积分
                msg.what = 1314;
                msg.obj = baseBizBean.getJob().optInt("point");
            }
            break;
            case 5008: {//卡片消费后赠送积分
                msg.what = 20608;
                msg.obj = baseBizBean.getJob().optInt("point");
                Logger.e("服务端返回的消费积分:"+msg.obj);
            }
            break;
            // Unlike the reward cases, msg.obj here is a list (possibly empty) rather than an
            // Integer, so a handler must choose its cast by msg.what.
            case 5014://查询积分接口
                if (isOnResume) {
                    msg.what = 10004;
                } else {
                    msg.what = 1002;
                }
                List<PointRecordEntity> records = parsePoints(baseBizBean.getJob());
                msg.obj = records;
                break;
        }
    }


    /**
     * Written by queryPoints and read when its reply arrives; if a second query starts before the
     * first reply comes back, both replies are reported with the second call's flag.
     */
    private boolean isOnResume = false;

    /**
     * @describe 解析积分列表
     */
    private List<PointRecordEntity> parsePoints(JSONObject jobs) {
        // Reads the reply's "list" array; when the array is missing the method returns an empty
        // list rather than null.
        List<PointRecordEntity> records = new ArrayList<PointRecordEntity>();
        JSONArray array = jobs.optJSONArray("list");
        if (array != null) {
            for (int index = 0; index < array.length(); ++index) {
                JSONObject job = (JSONObject) array.opt(index);
                // The first empty object ends parsing and returns the entries gathered so far, so
                // any entries after it are dropped.
                if (job.length() == 0)
                    return records;
                PointRecordEntity entity = new PointRecordEntity();

                //01：注册 02：激活 03：签到 04：充值
                //05：本地消费金额 06：异地消费金额 07：本地月消费笔数 08：异地月消费笔数
                //09:运动  10：睡眠 11:积分清理 12:分享
                String type = job.optString("pointType");
                // The raw code is kept as the type; a code outside 01 to 12 leaves the name unset.
                entity.setType(type);
                if ("01".equals(type)) {
                    entity.setName("注册");
                } else if ("02".equals(type)) {
                    entity.setName("激活");
                } else if ("03".equals(type)) {
                    entity.setName("签到");
                } else if ("04".equals(type)) {
                    entity.setName("充值");
                } else if ("05".equals(type)) {
                    entity.setName("本地消费金额");
                } else if ("06".equals(type)) {
                    entity.setName("异地消费金额");
                } else if ("07".equals(type)) {
                    entity.setName("本地月消费笔数");
                } else if ("08".equals(type)) {
                    entity.setName("异地月消费笔数");
                } else if ("09".equals(type)) {
                    entity.setName("运动");
                } else if ("10".equals(type)) {
                    entity.setName("睡眠");
                } else if ("11".equals(type)) {
                    entity.setName("积分清理");
                } else if ("12".equals(type)) {
                    entity.setName("分享");
                }

                int point = job.optInt("point");
                // The amount is formatted for display, so a point value of 20 becomes "+20积分".
                entity.setPoints("+" + point +"积分");
                String time = job.optString("dateStr");
                entity.setDate(time);
                records.add(entity);
            }
        }

        return records;
    }

    /**
     * Requests page pageNo of pageSize point entries under operation 5014; isNew is stored before
     * sending so the callbacks can pick the code pair when the reply arrives.
     */
    public void queryPoints(String userName, String token, int pageNo, int pageSize, boolean isNew){
        isOnResume = isNew;
        QueryPointsRequest request = new QueryPointsRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(5014));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(userName);
        request.setToken(token);
        request.setPageNo(pageNo);
        request.setPageSize(pageSize);

        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);
        DidiPayManager manager = new DidiPayManager();
        manager.queryPoint(request, this);
    }

}
