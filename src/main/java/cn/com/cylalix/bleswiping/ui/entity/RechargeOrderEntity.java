/*
 * Bean of nine String fields and one int amount describing one recharge order, with plain
 * accessors and no validation. Strings start null and the amount starts at 0.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * A card recharge order uploaded with 5017 (a JSON list); rechargeMoney is in cents.
 */
public class RechargeOrderEntity {

	private String deviceCode;
	private String cardNo;
	private String userName;
	private String orderNo;
	/**
	 * orderStatus and invoiceState are free text; no set of allowed values is enforced here.
	 */
	private String orderStatus;
	/**
	 * Whole cents, so a 50.00 recharge is stored as 5000; an int caps at 2147483647 cents.
	 */
	private int rechargeMoney;
	/**
	 * Trade time stays text, so its format is whatever the caller writes.
	 */
	private String tradeTimeStr;
	private String goodsDesc;
	private String invoiceState;
	private String remarks;

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getRechargeMoney() {
		return rechargeMoney;
	}

	public void setRechargeMoney(int rechargeMoney) {
		this.rechargeMoney = rechargeMoney;
	}

	public String getTradeTimeStr() {
		return tradeTimeStr;
	}

	public void setTradeTimeStr(String tradeTimeStr) {
		this.tradeTimeStr = tradeTimeStr;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public String getInvoiceState() {
		return invoiceState;
	}

	public void setInvoiceState(String invoiceState) {
		this.invoiceState = invoiceState;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

}
