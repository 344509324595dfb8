/*
 * Carries the fields of the phone-number request on top of the BasicRequest header, each as a
 * plain get/set pair with no checks.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Sets the account's phone number (1105).
 */
public class SecurityPhoneRequest extends BasicRequest {

	/**
	 * Like the header fields, any of these four left null is neither sent nor signed.
	 */
	private String userName;
	private String telephone;
	private String validateCode;
	private String token;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
