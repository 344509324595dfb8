package cn.com.melrevik.tsm.business.enums;

/**
 * Payment channels of a recharge order; the id is PayOrder.getChannel().
 */
public enum EnumRechargeMode {
	UNIONPAY(1);

	private final int id;

	EnumRechargeMode(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
