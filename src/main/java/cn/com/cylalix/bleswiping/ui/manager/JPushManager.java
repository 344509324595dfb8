/*
 * Registers a push registration id, tags and alias for a user with the server and turns the result
 * into Handler message codes. registerJPush builds and signs a RegisterJPushRequest with code 1110
 * and passes this manager itself as the listener. The overrides below map op type 1110 to what
 * 1906 on success and 1907 on failure.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.BaseBizBean;
import cn.com.cylalix.bleswiping.ui.httpparser.request.RegisterJPushRequest;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;

/**
 * @Description: 网络请求manager
 */
public class JPushManager extends BaseManager {

    public JPushManager() {
    }

    public JPushManager(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onReqStarted(int optType, Message msg) {
    }

    @Override
    protected void onReqFailed(int optType, Message msg) {
        // Any op type other than 1110 leaves msg.what as it was.
        switch (optType) {
            case 1110:
                msg.what = 1907;
                break;

            default:
                break;
        }
    }

    @Override
    protected void onReqSuccess(BaseBizBean baseBizBean, Message msg) {
        // Switches on the op type carried by the bean, not on a parameter, to pick the success
        // code.
        switch (baseBizBean.getOptType()) {
            case 1110:
                msg.what = 1906;
                break;

            default:
                break;
        }
    }

    public void registerJPush(String userName, String token, String registrationId, String tags, String alias) {
        RegisterJPushRequest request = new RegisterJPushRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(1110));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());

        request.setUserName(userName);
        request.setToken(token);
        request.setAlias(alias);
        request.setRegistrationId(registrationId);
        request.setTags(tags);

        // The sign covers the fields set above, so it is computed last.
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);

        // No thread is started here, unlike FastLoginManager: the RestManager call runs on the
        // caller's thread.
        DidiPayManager did = new DidiPayManager();
        did.registerJPush(request, this);
    }
}
