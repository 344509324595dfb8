package cn.com.melrevik.communication.message.exception;

import cn.com.melrevik.FM_Exception;

/**
 * A message or tag that cannot be built, encoded or decoded.
 */
public class FMCommunicationMessageException extends FM_Exception {
	private static final long serialVersionUID = 1L;

	public FMCommunicationMessageException(String message) {
		super(message);
	}
}
