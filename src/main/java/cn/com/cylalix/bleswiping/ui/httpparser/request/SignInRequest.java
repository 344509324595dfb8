/*
 * Carries user name and token over the BasicRequest header; the same class serves both operations,
 * and only the header's operation field tells them apart.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Daily sign-in (5001) and its state (5004).
 */
public class SignInRequest extends BasicRequest {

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
