/*
 * Carries a user name, a token and one date String on top of the BasicRequest header. The
 * accessors store values without checking them.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Week ("W") or month ("M") sleep analysis around date (1407).
 */
public class AnalyseSleepDataRequest extends BasicRequest {

	private String userName;
	private String token;
	/**
	 * date is never parsed or checked here, so whatever text the caller sets is what this object
	 * holds.
	 */
	private String date;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
