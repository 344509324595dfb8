package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Confirms a recharge with the card's answer in the legacy protocol (sent as 3005).
 */
public class RechargeConfirmRequest extends BasicRequest {

	private String com_code;
	private String id;
	private String result;

	public String getCom_code() {
		return com_code;
	}

	public void setCom_code(String com_code) {
		this.com_code = com_code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
