/*
 * Builds signed mailing-address requests (save, set default, delete, list) and sends each through
 * a new DidiPayManager, passing itself as the callback. Every request carries the same common
 * fields: app id, a numeric operation code, the device id and a random message id. The sign is
 * computed from the filled request last, so every other field must already be set. Replies come
 * back through the BaseManager hooks, which turn the operation code into a Message code and, for
 * the list query, a parsed payload.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.BaseBizBean;
import cn.com.cylalix.bleswiping.ui.httpparser.request.DeleteDesRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.QueryDesRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.SaveDesRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.SetDefaultRequest;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;
import cn.com.cylalix.bleswiping.ui.utils.JsonParser;

/**
 * 
 *邮寄地址管理器
 */
public class DesManager extends BaseManager {

	private static final String TAG = "DesManager";
	private Thread m_thread = null;

	
	public DesManager() {
		super();
	}

	public DesManager(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onReqStarted(int optType, Message msg) {
		// Every operation, whatever its optType, reports start with the same code.
		msg.what = 1424;
	}

	
	/***
	 * 保存邮寄地址
	 */
	public void saveDes(String userName,String token, String name, String telephone,
			String zipCode, String province, String city, String area,
			String address ,String defaultFlag,String type,String id) {
		SaveDesRequest bizReq = new SaveDesRequest();
		bizReq.setAppId(CommandUtil.appId);
		// Operation code 5007 is the save request; onReqSuccess and onReqFailed map it to 1001 and
		// 1002.
		bizReq.setCode(String.valueOf(5007));
		bizReq.setDeviceId(TravelApplication.DEVICE_ID);
		bizReq.setMsgId(CommandUtil.random());
		bizReq.setUserName(userName);
		bizReq.setToken(token);
		bizReq.setName(name);
		bizReq.setTelephone(telephone);
		bizReq.setZipCode(zipCode);
		bizReq.setProvince(province);
		bizReq.setCity(city);
		bizReq.setArea(area);
		bizReq.setAddress(address);
		bizReq.setDefaultFlag(defaultFlag);
        bizReq.setType(type);
        bizReq.setId(id);
		// Signing follows every setter, so the signature reflects the final field values.
		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(bizReq));
		bizReq.setSign(sMD5);
		DidiPayManager didiman = new DidiPayManager();
		didiman.saveDes(bizReq, this);
	}

	/***
	 * 设置默认邮寄地址地址
	 */
	public void setDesDefault(String userName, String token, String id, String defaultFlag) {
		SetDefaultRequest bizReq = new SetDefaultRequest();
		bizReq.setAppId(CommandUtil.appId);
		// Code 5012 maps to 1003 on success and 1004 on failure.
		bizReq.setCode(String.valueOf(5012));
		bizReq.setDeviceId(TravelApplication.DEVICE_ID);
		bizReq.setMsgId(CommandUtil.random());
		bizReq.setUserName(userName);
		bizReq.setToken(token);
		bizReq.setId(id);
		bizReq.setDefaultFlag(defaultFlag);
		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(bizReq));
		bizReq.setSign(sMD5);
		DidiPayManager didiman = new DidiPayManager();
		didiman.setDesDefault(bizReq, this);
	}

	/***
	 * 删除邮寄地址
	 */
	public void deleteDes(String userName, String token, String addressId) {
		DeleteDesRequest bizReq = new DeleteDesRequest();
		bizReq.setAppId(CommandUtil.appId);
		// Code 5010 maps to 1005 on success and 1006 on failure.
		bizReq.setCode(String.valueOf(5010));
		bizReq.setDeviceId(TravelApplication.DEVICE_ID);
		bizReq.setMsgId(CommandUtil.random());
		bizReq.setUserName(userName);
		bizReq.setToken(token);
		bizReq.setAddressId(addressId);
		
		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(bizReq));
		bizReq.setSign(sMD5);
		DidiPayManager didiman = new DidiPayManager();
		didiman.deleteDes(bizReq, this);
	}

	
	
	
	/***
	 * 查询邮寄地址列表
	 */
	public void queryDesList(String userName, String token, int pageNo,
			int pageSize) {
		QueryDesRequest bizReq = new QueryDesRequest();
		bizReq.setAppId(CommandUtil.appId);
		// Code 5009 is the only operation whose success carries a payload.
		bizReq.setCode(String.valueOf(5009));
		bizReq.setDeviceId(TravelApplication.DEVICE_ID);
		bizReq.setMsgId(CommandUtil.random());
		bizReq.setUserName(userName);
		bizReq.setToken(token);
		bizReq.setPageNo(pageNo);
		bizReq.setPageSize(pageSize);

		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(bizReq));
		bizReq.setSign(sMD5);
		DidiPayManager didiman = new DidiPayManager();
		didiman.queryDesList(bizReq, this);
	}

	@Override
	protected void onReqSuccess(BaseBizBean baseBizBean, Message msg) {
		// Each operation code has its own success code; an unknown code leaves msg.what as it was.
		switch (baseBizBean.getOptType()) {
		case 5009:
			msg.what = 1425;	
			// The address list is parsed from the reply's job data and sent as msg.obj.
			msg.obj=JsonParser.parseDesInfos(baseBizBean.getJob());
			break;
		case 5010:
			msg.what = 1005;	
			break;
		case 5007:
			msg.what = 1001;	
			break;
		case 5012:
			msg.what = 1003;	
			break;	
	    default:
			break;
		}

	}

	@Override
	protected void onReqFailed(int optType, Message msg) {
		// Failure codes mirror the success codes, one per operation; unknown codes are left
		// unchanged.
		switch (optType) {
		case 5009:
			msg.what = 1426;	
			break;
		case 5010:
			msg.what = 1006;	
			break;
		case 5007:
			msg.what = 1002;	
			break;
		case 5012:
			msg.what = 1004;	
			break;	
	    default:
			break;
		}
	}
}
