package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * The header every request carries: appId, code (the operation), deviceId, msgId and the sign.
 * The legacy requests use imei, msg_id and type (the operation) instead. Fields left null are
 * neither sent nor signed. Sent bare for the firmware check (1304).
 */
public class BasicRequest {

	private String appId;
	private String code;
	private String deviceId;
	private String msgId;
	private String sign;
	private String imei;
	private String msg_id;
	private String type;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
