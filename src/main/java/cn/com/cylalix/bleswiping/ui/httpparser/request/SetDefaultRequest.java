/*
 * Carries the fields of the default-address request on top of the BasicRequest header; each is a
 * plain get/set pair with no checks.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Makes an address the default one (5012).
 */
public class SetDefaultRequest extends BasicRequest {

	private String userName;
	private String token;
	private String id;
	/**
	 * This is text, not a boolean, so whatever string the caller sets is what gets sent.
	 */
	private String defaultFlag;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefaultFlag() {
		return defaultFlag;
	}

	public void setDefaultFlag(String defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

}
