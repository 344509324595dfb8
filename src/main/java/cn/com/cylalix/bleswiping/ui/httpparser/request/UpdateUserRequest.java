package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Changes the password in the legacy protocol (type 30050); both passwords are DES text.
 */
public class UpdateUserRequest extends BasicRequest {

	private String password;
	private String new_password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNew_password() {
		return new_password;
	}

	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}

}
