/*
 * Request bean for the card-opening calls. It adds fourteen String fields to whatever BasicRequest
 * supplies, each with a plain getter and setter that store the value as given. Nothing here checks
 * for null, empty or well-formed text, so a field the caller never sets stays null. Which fields
 * each call needs is decided by the caller, not by this class.
 */
package cn.com.cylalix.bleswiping.ui.entity;

import cn.com.cylalix.bleswiping.ui.httpparser.request.BasicRequest;

/**
 * Request of the card opening calls 3009, 3010 and 3015.
 */
public class OpenCardEntity extends BasicRequest {

	/**
	 * The account fields userName and token sit beside the card and registration fields in one
	 * flat object.
	 */
	private String comCode;
	private String userName;
	private String token;
	private String seid;
	private String mobile;
	private String ats;
	private String regtype;
	/**
	 * regtype and regNbr are kept as separate strings; nothing here checks that they agree.
	 */
	private String regNbr;
	private String custName;
	private String aid;
	private String cardRand;
	/**
	 * step is a String, so a stage is passed in textual form, for example "1" rather than 1.
	 */
	private String step;
	private String rapdu;
	private String orderCode;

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

	public String getSeid() {
		return seid;
	}

	public void setSeid(String seid) {
		this.seid = seid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAts() {
		return ats;
	}

	public void setAts(String ats) {
		this.ats = ats;
	}

	public String getRegtype() {
		return regtype;
	}

	public void setRegtype(String regtype) {
		this.regtype = regtype;
	}

	public String getRegNbr() {
		return regNbr;
	}

	public void setRegNbr(String regNbr) {
		this.regNbr = regNbr;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getCardRand() {
		return cardRand;
	}

	public void setCardRand(String cardRand) {
		this.cardRand = cardRand;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getRapdu() {
		return rapdu;
	}

	public void setRapdu(String rapdu) {
		this.rapdu = rapdu;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

}
