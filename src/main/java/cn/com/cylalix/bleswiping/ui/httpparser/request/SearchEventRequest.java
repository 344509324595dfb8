/*
 * Holds the user name, token and device code on top of the BasicRequest header. All three are
 * Strings stored as given, with no checks.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Asks for the events of a band (1309).
 */
public class SearchEventRequest extends BasicRequest {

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
