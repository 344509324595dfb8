/*
 * Describes one city of the card instructions: its name, its code, a timeout value and the ordered
 * Meta entries to run. Fields stay at their defaults (null or 0) until the parser sets them.
 */
package cn.com.cylalix.bleswiping.ui.entity;

import java.util.List;

/**
 * One city of the card-instruction XML (Item).
 */
public class CardInstructEntity {

	private String cityName;
	private String cityCode;
	private int timeout;
	/**
	 * Holds the Meta entries in document order; the list is null until set.
	 */
	private List<CardMetaItemEntity> meta;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public List<CardMetaItemEntity> getMeta() {
		return meta;
	}

	public void setMeta(List<CardMetaItemEntity> meta) {
		this.meta = meta;
	}

}
