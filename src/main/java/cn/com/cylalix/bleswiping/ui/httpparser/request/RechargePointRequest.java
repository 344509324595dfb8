/*
 * Holds the user name, token, order code, device code and amount on top of the BasicRequest
 * header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Earns the points of a recharge (5006).
 */
public class RechargePointRequest extends BasicRequest {

	private String userName;
	private String token;
	private String orderCode;
	private String deviceCode;
	/**
	 * money is a double, unlike the String money of PreRechargeRequest. It reads 0.0 when unset,
	 * and decimal amounts are kept as the nearest binary value; for example, 10.1 is not stored
	 * exactly.
	 */
	private double money;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

}
