package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Asks for the e-mail check (1003) for an address and an operation type.
 */
public class SendEmailVerifyRequest extends BasicRequest {

	private String email;
	private String operationType;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

}
