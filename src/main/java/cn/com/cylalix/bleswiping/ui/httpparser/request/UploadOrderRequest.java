package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Uploads card recharge orders (5017); list is the JSON array of RechargeOrderEntity.
 */
public class UploadOrderRequest extends BasicRequest {

	private String userName;
	private String token;
	private String list;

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

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

}
