package cn.com.melrevik.tsm.business.bean;

/**
 * An order at the TSM: what is bought (business orders) and how it is paid (pay orders).
 */
public class MainOrder {
	private final byte[] id;
	private final BusinessOrder[] businessOrders;
	private final PayOrder[] payOrders;

	public MainOrder(byte[] id, BusinessOrder[] businessOrders, PayOrder[] payOrders) {
		this.id = id;
		this.businessOrders = businessOrders;
		this.payOrders = payOrders;
	}

	/** Order number, at most 8 bytes. */
	public byte[] getId() {
		return id;
	}

	public BusinessOrder[] getBusinessOrders() {
		return businessOrders;
	}

	public PayOrder[] getPayOrders() {
		return payOrders;
	}
}
