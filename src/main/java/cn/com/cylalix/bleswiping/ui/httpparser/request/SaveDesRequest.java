/*
 * Carries the user name, token and a full address record, with an optional id, on top of the
 * BasicRequest header. The class declares no type field of its own, so the add-or-edit selector is
 * the type field inherited from BasicRequest.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Adds (type "1") or edits (type "2", with id) a shipping address (5007).
 */
public class SaveDesRequest extends BasicRequest {

	private String userName;
	private String token;
	private String name;
	/**
	 * telephone and zipCode are Strings, so leading zeros are kept; for example, "0571" stays four
	 * characters instead of becoming the number 571.
	 */
	private String telephone;
	private String zipCode;
	private String province;
	private String city;
	private String area;
	private String address;
	/**
	 * defaultFlag is a free String with no enforced set of values.
	 */
	private String defaultFlag;
	/**
	 * id stays null unless setId runs. Nothing here ties its presence to the add or edit choice.
	 */
	private String id;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDefaultFlag() {
		return defaultFlag;
	}

	public void setDefaultFlag(String defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
