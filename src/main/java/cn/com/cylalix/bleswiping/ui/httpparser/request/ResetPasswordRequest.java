/*
 * Holds the user name, telephone, operation type, new password and a safeToken on top of the
 * BasicRequest header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Sets a new password after a checked SMS code (1207).
 */
public class ResetPasswordRequest extends BasicRequest {

	private String userName;
	private String telephone;
	/**
	 * operationType is a free String, so no fixed set of values is enforced here.
	 */
	private String operationType;
	private String password;
	/**
	 * This class has no token field. safeToken is the only token it carries, and it stays null
	 * until setSafeToken runs.
	 */
	private String safeToken;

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

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSafeToken() {
		return safeToken;
	}

	public void setSafeToken(String safeToken) {
		this.safeToken = safeToken;
	}

}
