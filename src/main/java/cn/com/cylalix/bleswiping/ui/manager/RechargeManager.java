/*
 * Builds signed recharge requests (key retrieval, order creation, order listing, pre-recharge,
 * recharge and confirmation) and passes each to a new DidiPayManager on a freshly started thread.
 * Callers therefore return at once, and results come back only through the supplied
 * RequestListener. Every builder stamps the request with TravelApplication.DEVICE_ID and a
 * CommandUtil.random() message id, sets a numeric type or code, and signs it as its last step. The
 * two key requests are signed with getSortKeyStr and all the others with getSortWorkStr.
 * getMainKey and getWorkKey parse the replies to the key requests and store the keys in static
 * AppConst fields that are shared process-wide.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.ui.entity.RechargeEntity;
import cn.com.cylalix.bleswiping.ui.httpparser.request.CreateOrderRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.MainKeyRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.OrderListRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.PreRechargeRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.RechargeConfirmRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.RechargeRequest;
import cn.com.cylalix.bleswiping.ui.httpparser.request.WorkKeyRequest;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;
import cn.com.cylalix.bleswiping.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeManager {
	private static final String TAG = "RechargeManger";
	/**
	 * Holds the thread started by requestMainKey or requestWorkKey so that getMainKey and
	 * getWorkKey can interrupt it; the other request methods declare their own local thread and
	 * never assign this field. Access is not synchronized, so a second key request overwrites the
	 * reference to the first one's thread.
	 */
	private Thread m_thread = null;

	public RechargeManager() {
	}

	// 请求主密钥
	public void requestMainKey(final RequestListener listener) {
		final MainKeyRequest request = new MainKeyRequest();
		request.setImei(TravelApplication.DEVICE_ID);
		request.setMsg_id(CommandUtil.random());
		request.setType(String.valueOf(10010));
		// The signature is computed from the sorted field list only after every other field is
		// set, and it is stored last, so a field set after this point would not be covered by it.
		String sMD5 = CommandUtil
				.getSortKeyStr(CommandUtil.getSortList(request));
		request.setSign(sMD5);
		// The network call runs off the caller's thread; requestMainKey returns before any reply
		// exists, and the outcome reaches only the listener.
		m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DidiPayManager didiPayManager = new DidiPayManager();
				didiPayManager.mainKey(request, listener);

			}
		});
		m_thread.start();

	}

	/**
	 * Interrupts the pending key-request thread, then parses the reply. main_key is copied into
	 * AppConst.MAIN_KEY only when return_code and result_code both equal SUCCESS ignoring case:
	 * "success" with "SUCCESS" passes, while "FAIL" leaves the previous key in place.
	 */
	public void getMainKey(String entity) {
		if (m_thread != null) {
			m_thread.interrupt();
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(entity);

			if (SUCCESS.equalsIgnoreCase(jsonObject.getString("return_code"))
					&& SUCCESS.equalsIgnoreCase(jsonObject
							.getString("result_code"))) {
				AppConst.MAIN_KEY = jsonObject.getString("main_key");
			}
		} catch (JSONException e) {
			// A malformed body, or a missing return_code, result_code or main_key, lands here; the
			// error is logged and AppConst.MAIN_KEY keeps its earlier value.
			LogUtil.e(TAG, e.getMessage());
		}
	}

	// 请求工作密钥
	public void requestWorkKey(final RequestListener listener) {
		final WorkKeyRequest request = new WorkKeyRequest();
		request.setImei(TravelApplication.DEVICE_ID);
		request.setMsg_id(CommandUtil.random());
		request.setType(String.valueOf(10020));
		String sMD5 = CommandUtil.getSortKeyStr(CommandUtil
				.getSortList(request));
		request.setSign(sMD5);
		m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DidiPayManager didiPayManager = new DidiPayManager();
				didiPayManager.workKey(request, listener);

			}
		});
		m_thread.start();
	}

	/**
	 * Applies the same interrupt and success checks as getMainKey, but one reply fills two values:
	 * key goes into AppConst.WORK_KEY and pin_key goes into AppConst.PIN_KEY.
	 */
	public void getWorkKey(String entity) {
		if (m_thread != null) {
			m_thread.interrupt();
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(entity);

			if (SUCCESS.equalsIgnoreCase(jsonObject.getString("return_code"))
					&& SUCCESS.equalsIgnoreCase(jsonObject
							.getString("result_code"))) {
				// If key is present but pin_key is missing, getString throws only after WORK_KEY
				// has been updated, so WORK_KEY can change while PIN_KEY keeps its old value.
				AppConst.WORK_KEY = jsonObject.getString("key");
				AppConst.PIN_KEY = jsonObject.getString("pin_key");
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	public void createOrder(RechargeEntity obj, final RequestListener listener) {
		final CreateOrderRequest request = new CreateOrderRequest();
		request.setImei(TravelApplication.DEVICE_ID);
		request.setMsg_id(CommandUtil.random());
		request.setType(String.valueOf(30030));
		// AppConst.cardEntity must be set before createOrder, preRecharge(RechargeEntity, ...) or
		// rechargeConfirm(RechargeEntity, ...) is called.
		request.setComCode(AppConst.cardEntity.getCard_city());
		// The amount is obj.getMoney() turned into text with String.valueOf and sent as
		// goodAmount, together with the card city as comCode under type 30030.
		request.setGoodAmount(String.valueOf(obj.getMoney()));
		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil
				.getSortList(request));
		request.setSign(sMD5);
		// This local variable shadows the m_thread field, so getMainKey and getWorkKey cannot
		// reach the thread started here.
		Thread m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DidiPayManager didiPayManager = new DidiPayManager();
				didiPayManager.createOrder(request, listener);

			}
		});
		m_thread.start();
	}

	/**
	 * 订单查询
	 */
	public void queryOrderList(String userName, String Token, int pageNum, int pageSize,
			String state, final RequestListener listener) {
		// Order-list queries use a different field layout (deviceId, msgId, appId, code 2003), and
		// the caller's userName, token, paging values and state filter are passed through
		// unchanged.
		final OrderListRequest request = new OrderListRequest();
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(2003));
		request.setUserName(userName);
		request.setToken(Token);
		request.setPageNo(pageNum);
		request.setPageSize(pageSize);
		request.setState(state);

		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil
				.getSortList(request));
		request.setSign(sMD5);

		Thread m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DidiPayManager didiPayManager = new DidiPayManager();
				didiPayManager.queryOrderList(request, listener);
			}
		});
		m_thread.start();
	}

	public void preRecharge(RechargeEntity obj, final RequestListener listener) {
		final PreRechargeRequest request = new PreRechargeRequest();
		request.setImei(TravelApplication.DEVICE_ID);
		request.setCom_code(AppConst.cardEntity.getCard_city());
		request.setMsg_id(CommandUtil.random());
		request.setId(obj.getPay_id());
		request.setMoney(String.valueOf(obj.getMoney()));
		// mer_order_code draws its own CommandUtil.random() value, separate from the one drawn for
		// msg_id.
		request.setMer_order_code(CommandUtil.random());
		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil
				.getSortList(request));
		request.setSign(sMD5);
		Thread m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DidiPayManager didiPayManager = new DidiPayManager();
				didiPayManager.prerecharge(request, listener);

			}
		});
		m_thread.start();
	}

	public void rechargeConfirm(RechargeEntity obj, String apdu,
			final RequestListener listener) {
		final RechargeConfirmRequest request = new RechargeConfirmRequest();
		request.setImei(TravelApplication.DEVICE_ID);
		request.setCom_code(AppConst.cardEntity.getCard_city());
		request.setMsg_id(CommandUtil.random());
		request.setId(obj.getPay_id());
		// The APDU string from the card is sent as result, paired with obj's pay id.
		request.setResult(apdu);
		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil
				.getSortList(request));
		request.setSign(sMD5);
		Thread m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DidiPayManager didiPayManager = new DidiPayManager();
				didiPayManager.rechargeConfirm(request, listener);
			}
		});
		m_thread.start();
	}

	/**
	 * Sends code 3003 as a RechargeRequest instead of a PreRechargeRequest. TagsFile and gpo must
	 * not be null, because equalsIgnoreCase is called on them; an empty string leaves that field
	 * unset.
	 */
	public void preRecharge(final RequestListener listener, String comCode,
			String userName, String transAmt, String token, String TagsFile,
			String gpo) {
		final RechargeRequest request = new RechargeRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(3003));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setComCode(comCode);
		request.setUserName(userName);
		request.setTransAmt(transAmt);
		request.setToken(token);
		if (!TagsFile.equalsIgnoreCase("")) {
			request.setTagsFile(TagsFile);
		}
		if (!gpo.equalsIgnoreCase("")) {
			request.setGpo(gpo);
		}
		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil
				.getSortList(request));
		request.setSign(sMD5);
		Thread m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DidiPayManager didiPayManager = new DidiPayManager();
				didiPayManager.prerecharge(request, listener);

			}
		});
		m_thread.start();
	}

	/**
	 * Sends code 3004. cardInfo, reserve1 to reserve3 and apdurecord are set only when non-empty
	 * and must not be null; apdurecord travels as tradeData. The other card fields are set
	 * unconditionally, even when empty.
	 */
	public void Recharge(final RequestListener listener, String orderCode,
			String cardNo, String cardInfo, String cardAppInfo, String csn,
			String apduResult, String userName, String token, String apdurecord,
			String reserve1, String reserve2, String reserve3) {
		final RechargeRequest request = new RechargeRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(3004));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setOrderCode(orderCode);
		request.setCardNo(cardNo);
		if (!cardInfo.equals("")) {
			request.setCardInfo(cardInfo);
		}
		request.setCardAppInfo(cardAppInfo);
		request.setCsn(csn);
		request.setApduResult(apduResult);
		request.setUserName(userName);
		request.setToken(token);
		if (!reserve1.equals("")) {
			request.setReserve1(reserve1);
		}
		if (!reserve2.equals("")) {
			request.setReserve2(reserve2);
		}
		if (!reserve3.equals("")) {
			request.setReserve3(reserve3);
		}
		if (!apdurecord.equals("")) {
			request.setTradeData(apdurecord);
		}

		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil
				.getSortList(request));
		request.setSign(sMD5);
		Thread m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DidiPayManager didiPayManager = new DidiPayManager();
				didiPayManager.recharge(request, listener);

			}
		});
		m_thread.start();
	}

	/**
	 * Sends code 3005 with the same RechargeRequest class used for 3003 and 3004, carrying only
	 * the order code, APDU result and user credentials.
	 */
	public void rechargeConfirm(final RequestListener listener,
			String orderCode, String apduResult, String userName, String token) {
		final RechargeRequest request = new RechargeRequest();
		request.setAppId(CommandUtil.appId);
		request.setCode(String.valueOf(3005));
		request.setDeviceId(TravelApplication.DEVICE_ID);
		request.setMsgId(CommandUtil.random());
		request.setOrderCode(orderCode);
		request.setApduResult(apduResult);
		request.setUserName(userName);
		request.setToken(token);
		String sMD5 = CommandUtil.getSortWorkStr(CommandUtil
				.getSortList(request));
		request.setSign(sMD5);
		Thread m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DidiPayManager didiPayManager = new DidiPayManager();
				didiPayManager.rechargeConfirm(request, listener);

			}
		});
		m_thread.start();

	}

	// 返回结果成功或失败
	final private static String SUCCESS = "SUCCESS";

}
