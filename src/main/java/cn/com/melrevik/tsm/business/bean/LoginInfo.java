package cn.com.melrevik.tsm.business.bean;

/**
 * A TSM login: the session that later requests carry.
 */
public class LoginInfo {
	private final byte[] session;

	public LoginInfo(byte[] session) {
		this.session = session;
	}

	public byte[] getSession() {
		return session;
	}
}
