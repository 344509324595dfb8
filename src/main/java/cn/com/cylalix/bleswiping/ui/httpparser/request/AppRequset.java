/*
 * Holds a user name, a token and a cid value on top of the BasicRequest header. Each is a plain
 * String, and the accessors keep it as given with no checks.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Asks for the card applications of a band (1306).
 */
public class AppRequset extends BasicRequest {

	private String userName;
	private String cid;
	private String token;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
