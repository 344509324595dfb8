package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.tsm.business.enums.EnumTradeType;

/**
 * One transaction record of the card.
 */
public class CardAppRecord {
	private final int tradeNo;
	private final EnumTradeType tradeType;
	private final int amount;
	private final String tradeDate;
	private final String tradeTime;

	public CardAppRecord(int tradeNo, EnumTradeType tradeType, int amount, String tradeDate, String tradeTime) {
		this.tradeNo = tradeNo;
		this.tradeType = tradeType;
		this.amount = amount;
		this.tradeDate = tradeDate;
		this.tradeTime = tradeTime;
	}

	/** The card's transaction counter (ATC) of the record. */
	public int getTradeNo() {
		return tradeNo;
	}

	public EnumTradeType getTradeType() {
		return tradeType;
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
}
