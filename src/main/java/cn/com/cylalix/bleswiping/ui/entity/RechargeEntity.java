package cn.com.cylalix.bleswiping.ui.entity;

/**
 * A chosen recharge: the pay item id and the amount.
 */
public class RechargeEntity {

	private String pay_id;
	private String money;

	public String getPay_id() {
		return pay_id;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

}
