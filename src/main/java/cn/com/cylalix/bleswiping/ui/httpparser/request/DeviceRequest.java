/*
 * Holds the user name, token, band MAC, isEncryp flag and device code on top of the BasicRequest
 * header. One class serves more than one operation, so the request is defined by the fields a
 * caller fills.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Binds a band (1301) or asks for the user's bands (1312).
 */
public class DeviceRequest extends BasicRequest {

	private String userName;
	private String token;
	private String deviceMac;
	/**
	 * isEncryp is a String rather than a boolean, so no set of allowed values is enforced and null
	 * is possible.
	 */
	private String isEncryp;
	private String deviceCode;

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

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getIsEncryp() {
		return isEncryp;
	}

	public void setIsEncryp(String isEncryp) {
		this.isEncryp = isEncryp;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

}
