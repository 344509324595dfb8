/*
 * Fetches a page of point records under operation 5015 and turns the reply into a list of
 * PointRecordEntity placed on the Message given to the callbacks. queryPointRecords stores the
 * isNew flag, builds and signs the request, and passes it to a new DidiPayManager with this object
 * as the callback. onReqStarted, onReqFailed and onReqSuccess then fill msg.what, and for failure
 * and success the stored flag chooses between two codes.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.BaseBizBean;
import cn.com.cylalix.bleswiping.ui.entity.PointRecordEntity;
import cn.com.cylalix.bleswiping.ui.httpparser.request.PointRecordsRequest;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointRecordManager extends BaseManager {

    public PointRecordManager(Context context, Handler handler) {
        super(context, handler);
    }

    public PointRecordManager() {
        super();
    }

    @Override
    protected void onReqStarted(int optType, Message msg) {
        // Only operation 5015 gets a start code, 10001, and the stored flag plays no part in it.
        switch (optType) {
            case 5015:
                msg.what = 10001;
                break;
        }
    }

    @Override
    protected void onReqFailed(int optType, Message msg) {
        switch (optType) {
            case 5015:
                // The flag from the latest queryPointRecords call selects 10007 when true and
                // 10003 when false.
                if (isOnResume) {
                    msg.what = 10007;
                } else {
                    msg.what = 10003;
                }

                break;
        }
    }

    @Override
    protected void onReqSuccess(BaseBizBean baseBizBean, Message msg) {
        switch (baseBizBean.getOptType()) {
            case 5015:
                if (isOnResume) {
                    msg.what = 10006;
                } else {
                    msg.what = 10002;
                }
                List<PointRecordEntity> records = parseRecords(baseBizBean.getJob());
                msg.obj = records;
                break;
        }
    }

    /**
     * Shared between queryPointRecords and the callbacks; a second query sent before the first
     * reply arrives overwrites it, and both replies then take the second call's codes.
     */
    private boolean isOnResume = false;

    /**
     * @describe 解析积分列表
     */
    private List<PointRecordEntity> parseRecords(JSONObject jobs) {
        List<PointRecordEntity> records = new ArrayList<PointRecordEntity>();
        JSONArray array = jobs.optJSONArray("list");
        if (array != null) {
            for (int index = 0; index < array.length(); ++index) {
                JSONObject job = (JSONObject) array.opt(index);
                // An empty object stops parsing and returns what has been collected, discarding
                // any later entries in the array.
                if (job.length() == 0)
                    return records;
                PointRecordEntity entity = new PointRecordEntity();
                int point = job.optInt("point");
                String date = job.optString("dateStr");
                String remarks = job.optString("remarks");
                // Points are kept as a bare number string, so 15 becomes "15" with no sign or
                // unit, and the record's remarks text is used as its name.
                entity.setPoints("" + point);
                entity.setDate(date);
                entity.setName(remarks);
                records.add(entity);
            }
        }

        return records;
    }


    /**
     * Unlike PointManager's query, the page number and size are taken and sent as strings; the
     * flag is set before the request goes out.
     */
    public void queryPointRecords(String userName, String token, String pageNo, String pageSize, boolean isNew){
        isOnResume = isNew;
        PointRecordsRequest request = new PointRecordsRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(5015));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(userName);
        request.setToken(token);
        request.setPageNo(pageNo);
        request.setPageSize(pageSize);

        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);
        DidiPayManager manager = new DidiPayManager();
        manager.queryPointRecords(request, this);
    }


}
