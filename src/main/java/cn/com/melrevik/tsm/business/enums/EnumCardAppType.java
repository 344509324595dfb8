package cn.com.melrevik.tsm.business.enums;

/**
 * Card applications the SDK knows, with the id sent to the TSM and the applet's AID.
 */
public enum EnumCardAppType {
	/** Shanghai public transport card. */
	CARD_APP_TYPE_SH_TOUR(1, "A00000000386980701");

	private final int id;
	private final String aid;

	EnumCardAppType(int id, String aid) {
		this.id = id;
		this.aid = aid;
	}

	public int getId() {
		return id;
	}

	public String getAid() {
		return aid;
	}
}
