package cn.com.cylalix.bleswiping.ui.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The logged-in user, stored as "UserEntity" (no userName means nobody is logged in) and
 * read with Jackson from the whole 1103 reply, whose other fields are skipped. point stays text;
 * height is decimal text ("0.0" unset), weight whole-number text ("0" unset), birthday
 * yyyy-MM-dd, picture a URL or a local file path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserEntity {

	private String userName;
	private String token;
	private String createTime;
	private String point;
	private String nickName;
	private String telephone;
	private String gender;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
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
