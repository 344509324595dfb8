package cn.com.melrevik.tsm.business.enums;

/**
 * Trade type of a card record, by the type byte the card writes: 02, 06 and 09 are the PBOC
 * e-purse load, purchase and composite purchase; the others are the issuer's own codes.
 */
public enum EnumTradeType {
	recharge(0x02),
	bus(0x06),
	subwayConsumption(0x09),
	privilege(0x11),
	subwayUpdate(0x12),
	maglev(0x13),
	ferry(0x14),
	taxi(0x15),
	expressway(0x16),
	park(0x17),
	gasStation(0x18),
	onlineRecharge(0x19),
	onlineConsumption(0x1A);

	private final int code;

	EnumTradeType(int code) {
		this.code = code;
	}

	/**
	 * @return the type for a record's type byte, or null for a code the SDK does not know
	 */
	public static EnumTradeType valueOf(byte code) {
		for (EnumTradeType type : values()) {
			if (type.code == (code & 0xFF)) {
				return type;
			}
		}
		return null;
	}
}
