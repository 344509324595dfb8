/*
 * Three-string bean for one transaction row.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * A card transaction row: type "2" is a recharge.
 */
public class TransEntity {

	/**
	 * type is compared as text, so a recharge is the string "2", not the number 2.
	 */
	private String type;
	private String date;
	private String money;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

}
