/*
 * Builds signed device requests, binding (code 1301) and bind-status query (code 1312), and hands
 * them to a new DidiPayManager, with results going to the caller's RequestListener. The
 * constructor loads the saved IMEI preference into the global TravelApplication.DEVICE_ID, so
 * requests built after creating this manager carry it. As in the other managers, the sign is set
 * last, after all other fields.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.httpparser.request.DeviceRequest;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;

/**
 * 
 *设备绑定管理器
 */
public class DeviceManager{

	private static final String TAG = "DeviceManager";
	
	public DeviceManager(Context context) {
		 // Overwrites the app-wide device id shared by every manager that builds requests.
		 TravelApplication.DEVICE_ID = SharedPreferencesTools.getPreferenceValue(
	                context, "IMEI");
	}


    /**
     * 设备绑定
     */
    public void DeviceBand(RequestListener requestListener,String username, String token,String deviceMac,String isEncryp,String cid) {
    	  DeviceRequest bizReq = new DeviceRequest();
            bizReq.setAppId(CommandUtil.appId);
            bizReq.setCode(String.valueOf(1301));
            bizReq.setDeviceId(TravelApplication.DEVICE_ID);
            bizReq.setMsgId(CommandUtil.random());
            bizReq.setDeviceMac(deviceMac);
            bizReq.setUserName(username);
            bizReq.setToken(token);                                        
            bizReq.setIsEncryp(isEncryp);
            // The device code is only sent when cid is non-null and non-empty, so it is left out
            // of the signature otherwise.
            if(cid!=null&&!cid.equalsIgnoreCase("")){
                bizReq.setDeviceCode(cid);
            }
            String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(bizReq));
            bizReq.setSign(sMD5);
            DidiPayManager didiman = new DidiPayManager();
            didiman.deviceBand(bizReq, requestListener);
    }
    
    /**
    * 查询设备绑定结果
     */
    public void QueryDevice(RequestListener requestListener,String username, String token,String type) {
        DeviceRequest bizReq = new DeviceRequest();
        bizReq.setAppId(CommandUtil.appId);
        bizReq.setCode(String.valueOf(1312));
        bizReq.setDeviceId(TravelApplication.DEVICE_ID);
        bizReq.setMsgId(CommandUtil.random());
        // The type value is passed through unchecked; the query sends no device MAC.
        bizReq.setType(type);
        bizReq.setUserName(username);
        bizReq.setToken(token);                                        
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(bizReq));
        bizReq.setSign(sMD5);
        DidiPayManager didiman = new DidiPayManager();
        didiman.queryDevice(bizReq, requestListener);
    }
}
