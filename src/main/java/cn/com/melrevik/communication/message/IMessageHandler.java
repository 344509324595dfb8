package cn.com.melrevik.communication.message;

import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;

import java.io.InputStream;

/**
 * Creates, encodes and decodes messages, checked against the loaded message definitions.
 */
public interface IMessageHandler {

	IMessage createMessage(int code);

	/**
	 * Decodes an encoded message.
	 */
	IMessage createMessage(byte[] bytes) throws FMCommunicationMessageException;

	ITag createTag(byte id);

	/**
	 * Loads message definitions (see {@link cn.com.melrevik.communication.message.impl.MessageHandler}).
	 */
	void loadDefine(InputStream inputStream) throws FMCommunicationMessageException;
}
