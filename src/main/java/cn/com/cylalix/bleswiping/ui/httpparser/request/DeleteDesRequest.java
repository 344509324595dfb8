/*
 * Carries the user name, token and addressId of one removal on top of the BasicRequest header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Deletes an address (5010).
 */
public class DeleteDesRequest extends BasicRequest {

	private String userName;
	private String token;
	/**
	 * addressId is a String kept as given, so an unknown or empty id is not caught here.
	 */
	private String addressId;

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

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

}
