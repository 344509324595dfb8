/*
 * Holds the user name, token and device code on top of the BasicRequest header. The accessors keep
 * the String references exactly as passed, so unset fields stay null and nothing is validated
 * here.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Reports the band and card of the user for the activities (1310).
 */
public class ActivityRequset extends BasicRequest {

	private String userName;
	private String token;
	private String deviceCode;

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

}
