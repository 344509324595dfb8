package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Asks for the adverts of a place (1504).
 */
public class AdvRequest extends AdMarketRequest {

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
