/*
 * Turns raw HTTP responses into Handler messages for subclasses. response parses the JSON reply
 * and classifies it into a BaseBizBean as success, re-login or failure. It then lets the subclass
 * fill a Message through onReqSuccess or onReqFailed before posting it. onReqStart works the same
 * way through onReqStarted. Both callbacks post to handler, which only the two-argument
 * constructor sets.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.cylalix.bleswiping.ui.entity.BaseBizBean;
import cn.com.cylalix.bleswiping.ui.listener.HttpReqListener;

import com.androidcat.utilities.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseManager implements HttpReqListener {

    /**
     * Sent as an empty message when response receives a null body; no subclass hook runs in that
     * case.
     */
    public static final int MSG_DISCONNECT = 77843;

    protected Context context;

    protected Handler handler;

    public BaseManager() {
        super();
    }

    public BaseManager(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onReqStart(int optType, String title) {
        // obj is preset to the title so onReqStarted only has to choose what.
        Message msg = new Message();
        msg.obj = title;
        onReqStarted(optType, msg);
        handler.sendMessage(msg);
    }

    /**
     * http请求回调方法
     */
    @Override
    public void response(int optType, String responseStr) {
        if (responseStr == null) {
            handler.sendEmptyMessage(MSG_DISCONNECT);
            return;
        }
        BaseBizBean bbb = new BaseBizBean();
        bbb.setOptType(optType);
        Logger.json(responseStr);
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            // getString throws JSONException if either key is missing; the catch below turns that
            // into FAIL with the exception text.
            String returnCode = jsonObject.getString("returnCode");
            String returnMsg = jsonObject.getString("returnDes");

            // Only SUCCESS, in any letter case, stores the raw text and parsed object; the other
            // branches leave them unset.
            if ("SUCCESS".equalsIgnoreCase(returnCode)) {
                bbb.setIsCommunicationOk(true);
                bbb.setIsBizOk(true);
                bbb.setResponse(responseStr);
                bbb.setJob(jsonObject);
                bbb.setReturnCode(returnCode);
                bbb.setReturnMsg(returnMsg);
            } else if ("TOKEN_ERROR".equalsIgnoreCase(returnCode)) {
                bbb.setIsCommunicationOk(true);
                bbb.setIsBizOk(false);
                bbb.setReturnCode("RETURN_RELOGIN");
                bbb.setReturnMsg("登陆超时，请重新登陆");
            } else {
                bbb.setIsCommunicationOk(true);
                bbb.setIsBizOk(false);
                bbb.setReturnCode("FAIL");
                bbb.setReturnMsg(returnMsg);
            }

        } catch (JSONException e) {
            String desc = e.getMessage();
            bbb.setIsCommunicationOk(true);
            bbb.setIsBizOk(false);
            bbb.setReturnCode("FAIL");
            bbb.setReturnMsg(desc);
        }

        Message msg = new Message();

        if (bbb.isCommunicationOk() == true && bbb.isBizOk() == true) {
            onReqSuccess(bbb, msg);
        } else {
            // Set before onReqFailed so a subclass may overwrite it. For example, returnCode ERR
            // with returnDes "bad sign" arrives here as obj "bad sign" with code FAIL.
            msg.obj = bbb.getReturnMsg();
            onReqFailed(bbb.getOptType(), msg);

            // Checked after onReqFailed, so 4098 replaces whatever what the subclass chose for a
            // re-login.
            if ("RETURN_RELOGIN".equals(bbb.getReturnCode())) {
                msg.what = 4098;
            }
        }

        handler.sendMessage(msg);

    }

    /**
     * 请求成功，以下为业务处理
     *
     * @param bbb
     * @param msg
     */
    protected abstract void onReqSuccess(BaseBizBean bbb, Message msg);

    /**
     * 请求失败，填充msg值
     *
     * @param optType
     * @param msg
     */
    protected abstract void onReqFailed(int optType, Message msg);

    protected abstract void onReqStarted(int optType, Message msg);

}
