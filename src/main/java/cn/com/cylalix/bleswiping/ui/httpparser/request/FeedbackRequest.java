/*
 * Holds the user name, the token and the feedback text on top of the BasicRequest header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * User feedback (1502).
 */
public class FeedbackRequest extends BasicRequest {

	private String userName;
	private String token;
	/**
	 * content is stored as given, with no length, emptiness or null check in this class.
	 */
	private String content;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
