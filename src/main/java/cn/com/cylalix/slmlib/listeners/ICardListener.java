package cn.com.cylalix.slmlib.listeners;

/**
 * Replies from the band's secure element.
 */
public interface ICardListener {
    /** SE powered on (true) or off (false). */
    void onCardStatusChange(boolean on);

    /** A follow-up command (e.g. GET RESPONSE) that should be sent to the SE. */
    void onCardContinueData(byte[] data);

    /** status 1 = SW 9000/9100, 2 = SW1 61, 0 = other; rApdu includes SW1 SW2. */
    void onCardRespData(int status, byte[] rApdu);

    /** The SE version byte as hex. */
    void onSeVersion(String version);
}
