/*
 * Carries the user name, token, device code, card number and city code of one point-earning call,
 * on top of the header fields inherited from BasicRequest. Each value is a String that the
 * accessors store and return as given. Nothing is checked, so a field stays null until its setter
 * runs.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Earns the points of a card activation (5003).
 */
public class ActivePointRequest extends BasicRequest {

	private String userName;
	private String token;
	private String deviceCode;
	private String cardNo;
	private String cityCode;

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

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

}
