/*
 * Holds the username, validation code, password, picture and nickname on top of the BasicRequest
 * header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Registration (1101); empty values stay unset.
 */
public class RegistRequest extends BasicRequest {

	/**
	 * This field is username with a lowercase n, unlike userName in most other requests, so its
	 * property name differs from theirs.
	 */
	private String username;
	/**
	 * validateCode and password are stored exactly as set, with no length or format check.
	 */
	private String validateCode;
	private String password;
	private String picture;
	private String nickName;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
