/*
 * Holds com_code, id, money and mer_order_code on top of the BasicRequest header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Prepares a recharge in the legacy protocol (sent as 3003).
 */
public class PreRechargeRequest extends BasicRequest {

	/**
	 * These fields use underscore names, matching the msg_id style of BasicRequest. money is a
	 * String, so the amount is never parsed or range-checked here.
	 */
	private String com_code;
	private String id;
	private String money;
	private String mer_order_code;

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

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMer_order_code() {
		return mer_order_code;
	}

	public void setMer_order_code(String mer_order_code) {
		this.mer_order_code = mer_order_code;
	}

}
