package cn.com.melrevik.tsm.business.enums;

/**
 * State of an order at the TSM; the id is what the TSM sends.
 */
public enum EnumOrderStatus {
	/** Paid, amount not yet on the card. */
	hasPaid(1),
	/** Paid and loaded. */
	success(2),
	failure(3),
	apilyForRefund(4),
	hasRefunded(5),
	refundFailure(6),
	payFailure(7),
	/** Load script running. */
	recharging(8),
	dubious(9),
	/** Load sent to the card, its outcome not confirmed. */
	unsettled(10),
	waitForPay(11),
	/** Cancelled. */
	invalid(12),
	unknown(13);

	private final int id;

	EnumOrderStatus(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static EnumOrderStatus valueOf(int id) {
		for (EnumOrderStatus status : values()) {
			if (status.id == id) {
				return status;
			}
		}
		return unknown;
	}
}
