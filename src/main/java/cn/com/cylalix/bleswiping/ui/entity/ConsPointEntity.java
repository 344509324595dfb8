/*
 * Plain bean for one spending record: six String fields naming the user, transaction, device,
 * city, card and place, plus the amount. Each accessor pair reads or writes one field with no
 * conversion or validation. Strings start null and money starts at 0.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * A card spending uploaded with 5008 (a JSON list) to earn points; money is in cents.
 */
public class ConsPointEntity {

	private String userName;
	private String transCode;
	private String deviceCode;
	private String cityCode;
	private String cardNo;
	private String consumePlace;
	/**
	 * Whole cents in an int, so 12.50 spent is stored as 1250, and the largest storable amount is
	 * 2147483647 cents.
	 */
	private int money;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTransCode() {
		return transCode;
	}

	public void setTransCode(String transCode) {
		this.transCode = transCode;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getConsumePlace() {
		return consumePlace;
	}

	public void setConsumePlace(String consumePlace) {
		this.consumePlace = consumePlace;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

}
