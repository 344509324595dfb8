package cn.com.melrevik.tsm.business.enums;

public enum EnumBusinessOrderType {
	/** Loading an amount onto the card. */
	ORDER_TYPE_RECHARGE(1);

	private final int id;

	EnumBusinessOrderType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
