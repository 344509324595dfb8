package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Asks for an SMS code (1001); operationType "1" register, "2" find password, "4" set phone,
 * "5" bind a third-party account.
 */
public class VerifyCodeRequest extends BasicRequest {

	private String telephone;
	private String operationType;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

}
