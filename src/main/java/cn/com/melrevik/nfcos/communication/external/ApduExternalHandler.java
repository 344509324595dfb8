package cn.com.melrevik.nfcos.communication.external;

/**
 * The channel to the card's secure element, given to the SDK by the app.
 */
public interface ApduExternalHandler {

	/**
	 * Powers the secure element on.
	 */
	boolean connect();

	boolean isConnect();

	/**
	 * Sends one C-APDU.
	 *
	 * @return the raw R-APDU (data and SW1 SW2), or null when nothing came back
	 */
	byte[] handle(byte[] cApdu);

	/**
	 * Powers the secure element off.
	 */
	void disConnect();
}
