/*
 * An exception that carries an ErrorMsg; its message text is the id and description joined by one
 * space.
 */
package cn.com.melrevik.tsm.business.exception;

import cn.com.melrevik.FM_Exception;

public class BusinessException extends FM_Exception {
	private static final long serialVersionUID = 1L;
	private final ErrorMsg errorMsg;

	public BusinessException(ErrorMsg errorMsg) {
		super(errorMsg.getId() + " " + errorMsg.getDesc());
		this.errorMsg = errorMsg;
	}

	public BusinessException(String id, String desc) {
		this(new ErrorMsg(id, desc));
	}

	public ErrorMsg getErrorMsg() {
		return errorMsg;
	}
}
