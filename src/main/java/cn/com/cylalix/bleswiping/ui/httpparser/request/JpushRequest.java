/*
 * Holds the user name, token, push registration id, tags and alias on top of the BasicRequest
 * header. RegisterJPushRequest subclasses this class and adds nothing, so it carries these same
 * fields.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Registers the push id of this phone for the user (1110).
 */
public class JpushRequest extends BasicRequest {

	private String userName;
	private String token;
	private String registrationId;
	/**
	 * tags is one String, not a collection. Any joining of several tags must be done before
	 * setTags.
	 */
	private String tags;
	private String alias;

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

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

}
