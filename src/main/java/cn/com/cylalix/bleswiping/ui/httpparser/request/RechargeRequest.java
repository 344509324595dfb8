/*
 * Holds the String fields used across the recharge steps, on top of the BasicRequest header. No
 * method checks which fields a step needs, so the caller decides what each request carries.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Card recharge: prepare (3003), load (3004) and confirm (3005).
 */
public class RechargeRequest extends BasicRequest {

	/**
	 * The class declares sixteen String fields and initialises none of them, so each reads null
	 * until its setter runs. Every setter stores the reference it is given without copying or
	 * checking it, and every getter returns that same reference. The class has no rule that ties a
	 * field to a step or makes one field depend on another. An empty String, a null or a stale
	 * value from an earlier step therefore stays in place until it is replaced. To reuse one
	 * object across steps, a caller must overwrite or clear the fields itself, because nothing
	 * here resets them.
	 */
	private String comCode;
	private String userName;
	private String token;
	private String transAmt;
	private String tagsFile;
	private String gpo;
	private String orderCode;
	private String cardNo;
	private String cardInfo;
	private String cardAppInfo;
	private String csn;
	private String apduResult;
	/**
	 * tradeData and apduResult are opaque text held as given, and no length or format check is
	 * made.
	 */
	private String tradeData;
	/**
	 * reserve1, reserve2 and reserve3 have no logic attached. They only store and return the
	 * values they are given.
	 */
	private String reserve1;
	private String reserve2;
	private String reserve3;

	public String getComCode() {
		return comCode;
	}

	public void setComCode(String comCode) {
		this.comCode = comCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(String transAmt) {
		this.transAmt = transAmt;
	}

	public String getTagsFile() {
		return tagsFile;
	}

	public void setTagsFile(String tagsFile) {
		this.tagsFile = tagsFile;
	}

	public String getGpo() {
		return gpo;
	}

	public void setGpo(String gpo) {
		this.gpo = gpo;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}

	public String getCardAppInfo() {
		return cardAppInfo;
	}

	public void setCardAppInfo(String cardAppInfo) {
		this.cardAppInfo = cardAppInfo;
	}

	public String getCsn() {
		return csn;
	}

	public void setCsn(String csn) {
		this.csn = csn;
	}

	public String getApduResult() {
		return apduResult;
	}

	public void setApduResult(String apduResult) {
		this.apduResult = apduResult;
	}

	public String getTradeData() {
		return tradeData;
	}

	public void setTradeData(String tradeData) {
		this.tradeData = tradeData;
	}

	public String getReserve1() {
		return reserve1;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	public String getReserve3() {
		return reserve3;
	}

	public void setReserve3(String reserve3) {
		this.reserve3 = reserve3;
	}

}
