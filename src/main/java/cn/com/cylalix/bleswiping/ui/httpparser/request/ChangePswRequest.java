/*
 * Holds the user name together with the old and the new password on top of the BasicRequest
 * header. Each accessor stores and returns its String reference unchanged.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Changes the password (1206): password is the old one, nePassword the new one.
 */
public class ChangePswRequest extends BasicRequest {

	private String userName;
	/**
	 * Nothing here compares password with nePassword or tests either for emptiness, so equal,
	 * empty or null values pass through untouched.
	 */
	private String password;
	private String nePassword;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNePassword() {
		return nePassword;
	}

	public void setNePassword(String nePassword) {
		this.nePassword = nePassword;
	}

}
