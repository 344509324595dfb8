/*
 * Carries only the user name and token on top of the BasicRequest header, as plain get/set pairs;
 * null ones are left out.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Earns the points of a share (5005).
 */
public class SharePointRequest extends BasicRequest {

	private String userName;
	private String token;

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

}
