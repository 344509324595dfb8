/*
 * Carries a user name, a token and one dateTime String on top of the BasicRequest header. The
 * accessors neither check nor convert anything.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Week ("W") or month ("M") step analysis around dateTime (1403).
 */
public class AnalyseHealthDataRequest extends BasicRequest {

	private String userName;
	private String token;
	/**
	 * dateTime is a raw String that is never parsed here, so any date format, or the period
	 * letter, is passed through exactly as the caller set it.
	 */
	private String dateTime;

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

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

}
