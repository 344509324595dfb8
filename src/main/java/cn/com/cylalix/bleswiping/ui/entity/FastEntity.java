package cn.com.cylalix.bleswiping.ui.entity;

import cn.com.cylalix.bleswiping.ui.httpparser.request.FastLoginRequest;

/**
 * The third-party profile LoginActivity gets from the platform, sent as the third-party login
 * (1106); binding a phone number adds telephone and its SMS code.
 */
public class FastEntity extends FastLoginRequest {

	private String telephone;
	private String validateCode;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

}
