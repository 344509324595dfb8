/*
 * Holds comCode and goodAmount on top of the BasicRequest header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Creates a recharge order in the legacy protocol (type 30030).
 */
public class CreateOrderRequest extends BasicRequest {

	private String comCode;
	/**
	 * goodAmount is a String, not a number, so the caller formats the amount before setGoodAmount
	 * and this class never parses it.
	 */
	private String goodAmount;

	public String getComCode() {
		return comCode;
	}

	public void setComCode(String comCode) {
		this.comCode = comCode;
	}

	public String getGoodAmount() {
		return goodAmount;
	}

	public void setGoodAmount(String goodAmount) {
		this.goodAmount = goodAmount;
	}

}
