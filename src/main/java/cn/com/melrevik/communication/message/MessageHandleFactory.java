/*
 * Hands every caller one shared MessageHandler, so loaded definitions apply to all callers.
 */
package cn.com.melrevik.communication.message;

import cn.com.melrevik.communication.message.impl.MessageHandler;

public class MessageHandleFactory {
	private static final IMessageHandler handler = new MessageHandler();

	public static IMessageHandler getMessageHandler() {
		return handler;
	}
}
