/*
 * Carries the user name and token plus six profile values (nickname, gender, height, weight,
 * birthday, picture) on top of the BasicRequest header. Each accessor stores and returns a String
 * reference unchanged, so a field the caller skips stays null.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Saves the user's profile (1104).
 */
public class ModifyUserInfoRequest extends BasicRequest {

	private String userName;
	private String token;
	private String nickName;
	private String gender;
	/**
	 * height, weight and birthday are Strings. Units, ranges and date format are not checked here,
	 * and a number such as 170 must be turned into text, for example String.valueOf(170), before
	 * setHeight.
	 */
	private String height;
	private String weight;
	private String birthday;
	private String picture;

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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

}
