/*
 * Bean for one order row: four text fields plus a numeric creation time, each stored and returned
 * unchanged.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * A recharge order of the 2003 order list; createTime is in milliseconds.
 */
public class OrderEntity {

	private String state;
	private String cardName;
	/**
	 * transAmt is kept as text, so any sum over orders must parse it first.
	 */
	private String transAmt;
	private String orderCode;
	/**
	 * A long holds any millisecond timestamp, where an int would overflow past 2147483647 ms,
	 * about 24.8 days.
	 */
	private long createTime;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(String transAmt) {
		this.transAmt = transAmt;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}
