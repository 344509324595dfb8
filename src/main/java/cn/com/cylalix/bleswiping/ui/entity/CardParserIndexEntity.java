/*
 * Mutable holder of six int settings for locating and decoding one value in a card answer. Each
 * setter stores its argument unchanged and each getter returns it, with no range check, so an
 * unset field reads as 0.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * Where a value sits in a card answer (ParserIndex or Trade element).
 */
public class CardParserIndexEntity {

	/**
	 * The spelling postion carries into its accessor names, getPostion and setPostion.
	 */
	private int postion;
	private int length;
	private int format;
	private int endian;
	private int parserMode;
	private int tradingType;

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public int getEndian() {
		return endian;
	}

	public void setEndian(int endian) {
		this.endian = endian;
	}

	public int getParserMode() {
		return parserMode;
	}

	public void setParserMode(int parserMode) {
		this.parserMode = parserMode;
	}

	public int getTradingType() {
		return tradingType;
	}

	public void setTradingType(int tradingType) {
		this.tradingType = tradingType;
	}

}
