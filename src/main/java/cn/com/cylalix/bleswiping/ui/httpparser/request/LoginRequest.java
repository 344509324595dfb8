/*
 * Holds the login account and password on top of the BasicRequest header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Login (1102). password is the RSA text LoginActivity builds.
 */
public class LoginRequest extends BasicRequest {

	private String loginAccount;
	/**
	 * The class transforms nothing: the password text is whatever the caller built before
	 * setPassword.
	 */
	private String password;

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
