package cn.com.melrevik.communication.message;

import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;

/**
 * A message: code (2 bytes BCD) followed by its tags.
 */
public interface IMessage {

	void addTag(ITag tag) throws FMCommunicationMessageException;

	byte[] toBytes() throws FMCommunicationMessageException;

	int getCode();

	int getTagCount();

	ITag getTag4Index(int index) throws FMCommunicationMessageException;

	/**
	 * The first tag with this id, or null.
	 */
	ITag getTag4Id(byte id) throws FMCommunicationMessageException;

	/**
	 * True when every tag is valid and, for a defined message, every mandatory tag is present.
	 */
	boolean isValid();
}
