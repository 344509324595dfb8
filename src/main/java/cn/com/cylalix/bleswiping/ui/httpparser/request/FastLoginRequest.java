/*
 * Carries third-party identity data (open id, nickname, picture, gender) plus the user name and
 * token on top of the BasicRequest header. The platform selector is the type field inherited from
 * BasicRequest, not a field of this class.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Third-party login (1106, openid), bind (1108, openId) and unbind (1109). type "1" WeChat,
 * "2" QQ, "3" Weibo.
 */
public class FastLoginRequest extends BasicRequest {

	/**
	 * openid and openId are two separate fields that differ only in letter case. Setting one
	 * leaves the other null, so a caller must fill the one its operation uses.
	 */
	private String openid;
	private String openId;
	private String nickName;
	private String picture;
	/**
	 * gender is a String, so no fixed set of values is enforced here.
	 */
	private String gender;
	private String userName;
	private String token;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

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
