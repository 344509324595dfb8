/*
 * Holds a message code and its tags in the order they were added, and encodes them as two BCD
 * bytes for the code followed by id, length and value for each tag. Validity combines each tag's
 * own check with the mandatory tag ids that the owning MessageHandler loaded for the code.
 */
package cn.com.melrevik.communication.message.impl;

import cn.com.melrevik.communication.message.IMessage;
import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

class Message implements IMessage {
	private final int code;
	private final MessageHandler handler;
	private final List<ITag> tags = new ArrayList<ITag>();

	Message(int code, MessageHandler handler) {
		this.code = code;
		this.handler = handler;
	}

	@Override
	public void addTag(ITag tag) throws FMCommunicationMessageException {
		if (tag == null) {
			throw new FMCommunicationMessageException("tag is null");
		}
		tags.add(tag);
	}

	@Override
	public byte[] toBytes() throws FMCommunicationMessageException {
		// Four BCD digits hold at most 9999; for example 1021 is written as the bytes 10 21.
		if (code < 0 || code > 9999) {
			throw new FMCommunicationMessageException("message code out of range: " + code);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(((code / 1000) << 4) | (code / 100 % 10));
		out.write(((code / 10 % 10) << 4) | (code % 10));
		for (ITag tag : tags) {
			byte[] value = tag.getBytesVal();
			// A tag with no value yet, or with a value longer than its maximum, stops the
			// encoding.
			if (!tag.isValid()) {
				throw new FMCommunicationMessageException("tag " + (tag.getId() & 0xFF) + " is not valid");
			}
			out.write(tag.getId());
			// Lengths up to 0x7F take one byte, up to 0xFF take 81 xx, and larger ones take 82
			// plus two bytes. write keeps only the low 8 bits, so a length of 300 goes out as 82
			// 01 2C.
			if (value.length > 0xFF) {
				out.write(0x82);
				out.write(value.length >> 8);
			} else if (value.length > 0x7F) {
				out.write(0x81);
			}
			out.write(value.length);
			out.write(value, 0, value.length);
		}
		return out.toByteArray();
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public int getTagCount() {
		return tags.size();
	}

	@Override
	public ITag getTag4Index(int index) throws FMCommunicationMessageException {
		if (index < 0 || index >= tags.size()) {
			throw new FMCommunicationMessageException("no tag at index " + index);
		}
		return tags.get(index);
	}

	@Override
	public ITag getTag4Id(byte id) {
		for (ITag tag : tags) {
			if (tag.getId() == id) {
				return tag;
			}
		}
		return null;
	}

	@Override
	public boolean isValid() {
		for (ITag tag : tags) {
			if (!tag.isValid()) {
				return false;
			}
		}
		// A code without a msg definition gets null here and then needs no particular tags.
		byte[] mandatory = handler.getMandatoryTags(code);
		if (mandatory != null) {
			for (byte id : mandatory) {
				if (getTag4Id(id) == null) {
					return false;
				}
			}
		}
		return true;
	}
}
