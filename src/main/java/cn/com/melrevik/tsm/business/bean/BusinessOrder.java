package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;

/**
 * One recharge of a main order.
 */
public class BusinessOrder {
	private final byte[] order;
	private final byte[] mainOrder;
	private final EnumOrderStatus tradeState;
	private final int amount;
	private final String tradeDate;
	private final String tradeTime;
	private final String serialNo;
	private final int invoiceStatus;

	public BusinessOrder(byte[] order, byte[] mainOrder, EnumOrderStatus tradeState, int amount,
			String tradeDate, String tradeTime, String serialNo, int invoiceStatus) {
		this.order = order;
		this.mainOrder = mainOrder;
		this.tradeState = tradeState;
		this.amount = amount;
		this.tradeDate = tradeDate;
		this.tradeTime = tradeTime;
		this.serialNo = serialNo;
		this.invoiceStatus = invoiceStatus;
	}

	/** Order number, at most 8 bytes. */
	public byte[] getOrder() {
		return order;
	}

	/** Number of the main order it belongs to. */
	public byte[] getMainOrder() {
		return mainOrder;
	}

	public EnumOrderStatus getTradeState() {
		return tradeState;
	}

	/** Amount in cents. */
	public int getAmount() {
		return amount;
	}

	/** yyyyMMdd */
	public String getTradeDate() {
		return tradeDate;
	}

	/** HHmmss */
	public String getTradeTime() {
		return tradeTime;
	}

	/** Payment serial number. */
	public String getSerialNo() {
		return serialNo;
	}

	/** 0 = no invoice yet, 1 = invoice token issued. */
	public int getInvoiceStatus() {
		return invoiceStatus;
	}
}
