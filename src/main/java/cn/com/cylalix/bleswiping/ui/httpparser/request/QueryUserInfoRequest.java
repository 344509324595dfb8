/*
 * Holds only the user name and token on top of the BasicRequest header. The same two fields serve
 * each operation that uses this class.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Reads the user's profile (1103) or total steps (1308).
 */
public class QueryUserInfoRequest extends BasicRequest {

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
