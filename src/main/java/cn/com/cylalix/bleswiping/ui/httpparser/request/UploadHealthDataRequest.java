package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Uploads health days (1401): type "0" today, "1" history; dataList is the JSON array of
 * UploadItemRequest.
 */
public class UploadHealthDataRequest extends BasicRequest {

	private String userName;
	private String token;
	private String deviceCode;
	private String dataList;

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

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getDataList() {
		return dataList;
	}

	public void setDataList(String dataList) {
		this.dataList = dataList;
	}

}
