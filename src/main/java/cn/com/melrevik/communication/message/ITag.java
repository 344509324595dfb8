package cn.com.melrevik.communication.message;

import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;

/**
 * One tag of a message: id(1) | length | value.
 */
public interface ITag {

	/**
	 * Appends bytes to the value.
	 */
	void addValue(byte[] value) throws FMCommunicationMessageException;

	/**
	 * Appends a string to the value, converted by the tag's string value handler.
	 */
	void addValue(String value) throws FMCommunicationMessageException;

	/**
	 * True when the tag has a value no longer than its definition allows.
	 */
	boolean isValid();

	byte getId();

	byte[] getBytesVal();
}
