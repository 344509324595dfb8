/*
 * Holds the TSM protocol's message codes and one-byte tag ids, and builds and reads messages
 * through one shared message handler. Every builder and reader goes through handler(), which loads
 * tsm.def on first use and caches the result. The tag overloads turn ints into 4-byte values and
 * strings into UTF-8 before wrapping them. message() gathers tags under a code, and nested() puts
 * a serialized code-0 message inside a tag. bytes, intVal, text and all read values back out by
 * tag id.
 */
package cn.com.melrevik.nfcos.client.libs.general;

import cn.com.melrevik.communication.message.IMessage;
import cn.com.melrevik.communication.message.IMessageHandler;
import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.MessageHandleFactory;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.util.FM_Bytes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Codes and tags of the TSM messages (defined in tsm.def beside the message classes) and helpers to
 * build and read them. A reply has the code of its request + REPLY.
 */
public final class TsmProtocol {
	public static final String HOST_PROPERTY = "bleswiping.tsm.host";
	public static final String PORT_PROPERTY = "bleswiping.tsm.port";
	public static final int DEFAULT_PORT = 18081;

	public static final int REGISTER = 1001, LOGIN = 1002, LOGOUT = 1003, MODIFY_PASSWORD = 1004,
			APPLY_PAY = 1005, RECHARGE = 1006, SCRIPT_RESULT = 1007, DO_UNSOLVED_ORDER = 1008,
			QUERY_MAIN_ORDERS = 1009, QUERY_MAIN_ORDER = 1010, QUERY_BUSINESS_ORDERS = 1011,
			QUERY_BUSINESS_ORDER = 1012, GET_INVOICE_TOKEN = 1013, DELETE_APP = 1014, DO_REFUND = 1015,
			ORDER_CANCEL = 1016, TERMINAL_FEEDBACK = 1017, QUERY_ACTIVITIES = 1018, QUERY_PRE_DEPOSIT = 1019;
	/**
	 * A reply's code is its request code plus this, so LOGIN 1002 is answered with 2002.
	 */
	public static final int REPLY = 1000;

	/**
	 * RESULT_CODE and RESULT_DESC need the cast because 0xB0 and 0xB1 exceed 127; as bytes they
	 * are -80 and -79.
	 */
	public static final byte USER = 0x01, PASSWORD = 0x02, SESSION = 0x03, AMOUNT = 0x04,
			ACTIVITY_OR_CHANNEL = 0x05, CARD_APP_TYPE = 0x06, SDK_INFO = 0x07, ORDER_ID = 0x08, START = 0x09,
			COUNT = 0x0A, ORDER_STATUS = 0x0B, BUSINESS_ORDER_TYPE = 0x0C, NEW_PASSWORD = 0x0D, SEID = 0x0E,
			URL = 0x0F, AID = 0x10, ORDER_TYPE = 0x11, MAIN_ORDER_ID = 0x12, TRADE_DATE = 0x13,
			TRADE_TIME = 0x14, SERIAL_NO = 0x15, INVOICE_STATUS = 0x16, INVOICE_TOKEN = 0x17,
			THIRD_PAY_INFO = 0x18, NAME = 0x19, MAIN_ORDER = 0x20, BUSINESS_ORDER = 0x21, PAY_ORDER = 0x22,
			ACTIVITY = 0x23, C_APDU = 0x30, R_APDU = 0x31, RESULT_CODE = (byte) 0xB0, RESULT_DESC = (byte) 0xB1;

	public static final String RESULT_OK = "0000";

	/**
	 * Written only inside the synchronized handler(), and only after tsm.def has loaded.
	 */
	private static IMessageHandler handler;

	private TsmProtocol() {
	}

	/**
	 * The message handler with tsm.def loaded.
	 */
	public static synchronized IMessageHandler handler() throws FMCommunicationMessageException {
		if (handler == null) {
			IMessageHandler h = MessageHandleFactory.getMessageHandler();
			// The resource is looked up relative to IMessageHandler's package, so tsm.def must sit
			// beside those classes; try-with-resources closes the stream on every path.
			try (InputStream in = IMessageHandler.class.getResourceAsStream("tsm.def")) {
				if (in == null) {
					throw new FMCommunicationMessageException("tsm.def not found");
				}
				h.loadDefine(in);
			} catch (IOException e) {
				throw new FMCommunicationMessageException("tsm.def not readable");
			}
			// Assigned only after loadDefine succeeds, so after a failed load the field stays null
			// and the next call tries again.
			handler = h;
		}
		return handler;
	}

	public static ITag tag(byte id, byte[] value) throws FMCommunicationMessageException {
		ITag tag = handler().createTag(id);
		tag.addValue(value);
		return tag;
	}

	public static ITag tag(byte id, int value) throws FMCommunicationMessageException {
		// Always four bytes, which is the exact length intVal requires when it reads the value
		// back.
		return tag(id, FM_Bytes.intToBytes(value, 4));
	}

	public static ITag tag(byte id, String value) throws FMCommunicationMessageException {
		// The value must not be null, since getBytes on null throws NullPointerException.
		return tag(id, value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A message of this code with the given tags; null tags are left out.
	 */
	public static IMessage message(int code, ITag... tags) throws FMCommunicationMessageException {
		IMessage message = handler().createMessage(code);
		for (ITag tag : tags) {
			// Skipping nulls lets callers pass an optional tag as a null argument instead of
			// branching.
			if (tag != null) {
				message.addTag(tag);
			}
		}
		return message;
	}

	/**
	 * A nested message (code 0000) as the value of a tag.
	 */
	public static ITag nested(byte id, ITag... tags) throws FMCommunicationMessageException {
		// The code-0 message is serialized with toBytes, and those bytes become this tag's value.
		return tag(id, message(0, tags).toBytes());
	}

	public static byte[] bytes(IMessage message, byte id) throws FMCommunicationMessageException {
		ITag tag = message.getTag4Id(id);
		// Returns null when the message has no tag with this id.
		return (tag == null) ? null : tag.getBytesVal();
	}

	public static int intVal(IMessage message, byte id) throws FMCommunicationMessageException {
		byte[] value = bytes(message, id);
		// An absent tag or any length other than 4 throws; the message prints the id as a signed
		// byte, so RESULT_CODE shows as -80.
		if (value == null || value.length != 4) {
			throw new FMCommunicationMessageException("tag " + id + " is not an integer");
		}
		return FM_Bytes.bytesToInt(value, 0, 4);
	}

	public static String text(IMessage message, byte id) throws FMCommunicationMessageException {
		byte[] value = bytes(message, id);
		// Unlike intVal, an absent tag gives null instead of an exception.
		return (value == null) ? null : new String(value, StandardCharsets.UTF_8);
	}

	/**
	 * The values of every tag with this id, in order.
	 */
	public static List<byte[]> all(IMessage message, byte id) throws FMCommunicationMessageException {
		List<byte[]> values = new ArrayList<byte[]>();
		// Walks every tag by index instead of using getTag4Id, so repeated ids keep their order;
		// the list is empty when none match.
		for (int i = 0; i < message.getTagCount(); i++) {
			ITag tag = message.getTag4Index(i);
			if (tag.getId() == id) {
				values.add(tag.getBytesVal());
			}
		}
		return values;
	}
}
