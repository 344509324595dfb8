package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Checks an SMS code (1002).
 */
public class ValidateValidcodeRequest extends BasicRequest {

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
