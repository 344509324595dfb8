/*
 * Groups a record command string with the positions of its trade values: a list of
 * CardParserIndexEntity in trades, plus three single entries for type, volume and time. Every
 * field is null until its setter runs.
 */
package cn.com.cylalix.bleswiping.ui.entity;

import java.util.List;

/**
 * A record command of the card-instruction XML and the trade fields it holds.
 */
public class CardRecordEntity {

	private String recordCommand;
	/**
	 * The setter keeps the caller's list reference, so later changes the caller makes to that list
	 * show through getTrades.
	 */
	private List<CardParserIndexEntity> trades;
	/**
	 * These three single entries are separate fields from trades; nothing here keeps them in step
	 * with the list.
	 */
	private CardParserIndexEntity tradingType;
	private CardParserIndexEntity tradingVolume;
	private CardParserIndexEntity tradingTime;

	public String getRecordCommand() {
		return recordCommand;
	}

	public void setRecordCommand(String recordCommand) {
		this.recordCommand = recordCommand;
	}

	public List<CardParserIndexEntity> getTrades() {
		return trades;
	}

	public void setTrades(List<CardParserIndexEntity> trades) {
		this.trades = trades;
	}

	public CardParserIndexEntity getTradingType() {
		return tradingType;
	}

	public void setTradingType(CardParserIndexEntity tradingType) {
		this.tradingType = tradingType;
	}

	public CardParserIndexEntity getTradingVolume() {
		return tradingVolume;
	}

	public void setTradingVolume(CardParserIndexEntity tradingVolume) {
		this.tradingVolume = tradingVolume;
	}

	public CardParserIndexEntity getTradingTime() {
		return tradingTime;
	}

	public void setTradingTime(CardParserIndexEntity tradingTime) {
		this.tradingTime = tradingTime;
	}

}
