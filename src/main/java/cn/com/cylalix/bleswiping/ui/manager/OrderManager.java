/*
 * Uploads a list of orders for a user with request code 5017 and maps the result onto message
 * codes. uploadOrder builds and signs an UploadOrderRequest and passes this manager itself as the
 * listener, on the caller's thread. Op type 5017 gives what 20848 on success and 20849 on failure;
 * any other op type leaves the message unchanged.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.BaseBizBean;
import cn.com.cylalix.bleswiping.ui.httpparser.request.UploadOrderRequest;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;

public class OrderManager extends BaseManager {
    private final static String TAG = "OrderManager";
    private Thread m_thread = null;
    private boolean isOnResume = false;

    public OrderManager() {
    }

    public OrderManager(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onReqStarted(int optType, Message msg) {

    }

    public void uploadOrder(String username,String token,String list) {
        UploadOrderRequest request = new UploadOrderRequest();
        request.setAppId(CommandUtil.appId);
        request.setCode(String.valueOf(5017));
        request.setDeviceId(TravelApplication.DEVICE_ID);
        request.setMsgId(CommandUtil.random());
        request.setUserName(username);
        request.setToken(token);
        // The whole list is sent as one string, set exactly as the caller passes it.
        request.setList(list);

        // Computed after user name, token and list are set, so the sign is built with all of them.
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(request));
        request.setSign(sMD5);

        DidiPayManager did = new DidiPayManager();
        did.uploadOrder(request, this);
    }

    @Override
    protected void onReqFailed(int optType, Message msg) {
        // The failure code is chosen from the op type passed in; for 5017 this gives 20849.
        switch (optType) {
            case 5017:
                msg.what = 20849;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onReqSuccess(BaseBizBean baseBizBean, Message msg) {
        // The success code is chosen from the bean's op type, so only a 5017 response sets 20848.
        switch (baseBizBean.getOptType()) {
            case 5017:
                msg.what = 20848;
                break;

            default:
                break;
        }
    }
}
