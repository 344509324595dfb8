/*
 * Holds one tag id, a value built up by appends, and a maximum length that isValid checks against;
 * strings are turned into bytes by a StringValueHandler4utf.
 */
package cn.com.melrevik.communication.message.impl;

import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.communication.message.tagvalue.StringValueHandler;
import cn.com.melrevik.communication.message.tagvalue.StringValueHandler4utf;
import cn.com.melrevik.util.FM_Bytes;

class Tag implements ITag {
	private static final int MAX_LENGTH = 0xFFFF;
	private final byte id;
	private final int maxLength;
	private final StringValueHandler stringHandler = new StringValueHandler4utf();
	private byte[] value;

	Tag(byte id, int maxLength) {
		this.id = id;
		// A maximum of 0 or less means no defined limit and becomes 0xFFFF.
		this.maxLength = (maxLength > 0) ? maxLength : MAX_LENGTH;
	}

	@Override
	public void addValue(byte[] bytes) throws FMCommunicationMessageException {
		if (bytes == null) {
			throw new FMCommunicationMessageException("tag value is null");
		}
		// The first value is cloned, so later changes to the caller's array do not reach the tag;
		// each later call appends.
		value = (value == null) ? bytes.clone() : FM_Bytes.join(value, bytes);
	}

	@Override
	public void addValue(String text) throws FMCommunicationMessageException {
		byte[] bytes = stringHandler.setTagValue(text);
		if (bytes == null) {
			throw new FMCommunicationMessageException("string value not convertible");
		}
		addValue(bytes);
	}

	@Override
	public boolean isValid() {
		// A tag that never received a value is invalid, but an added empty array counts as a
		// value.
		return value != null && value.length <= maxLength;
	}

	@Override
	public byte getId() {
		return id;
	}

	@Override
	public byte[] getBytesVal() {
		return value;
	}
}
