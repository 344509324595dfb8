package cn.com.melrevik.nfcos.client.libs.general;

public class NfcosClientManagerFactory {
	private static final NfcosClientManager manager = new NfcosClientManagerImpl();

	/**
	 * The one manager of the process; each caller sets its own ApduExternalHandler on it.
	 */
	public static NfcosClientManager getNfcosClientManager() {
		return manager;
	}
}
