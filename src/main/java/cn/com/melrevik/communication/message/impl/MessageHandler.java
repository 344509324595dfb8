/*
 * Creates messages and tags and checks them against definitions that loadDefine reads into two
 * maps: the maximum value length per tag id and the mandatory tag ids per message code. Tags from
 * createTag carry their defined maximum, and Message.isValid asks getMandatoryTags for its code,
 * so definitions must be loaded before messages are built for them to be checked. Decoding does
 * not validate; callers check isValid afterwards.
 */
package cn.com.melrevik.communication.message.impl;

import cn.com.melrevik.communication.message.IMessage;
import cn.com.melrevik.communication.message.IMessageHandler;
import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Message handler. Encoding: code as 2 bytes BCD (1021 -> 10 21), then per tag id(1) | length |
 * value, the length being one byte below 0x80, else 81 xx or 82 xx xx.
 * <p>
 * Definition file, one entry per line ('#' starts a comment):
 * <pre>
 * tag &lt;id, hex&gt; &lt;max value length, 0 = any&gt; &lt;name&gt;
 * msg &lt;code&gt; &lt;name&gt; [&lt;mandatory tag id, hex&gt; ...]
 * </pre>
 * Codes and tags that are not defined are allowed; only defined ones are checked.
 */
public class MessageHandler implements IMessageHandler {
	private final Map<Byte, Integer> tagMaxLength = new ConcurrentHashMap<Byte, Integer>();
	private final Map<Integer, byte[]> mandatoryTags = new ConcurrentHashMap<Integer, byte[]>();

	@Override
	public IMessage createMessage(int code) {
		return new Message(code, this);
	}

	@Override
	public IMessage createMessage(byte[] bytes) throws FMCommunicationMessageException {
		if (bytes == null || bytes.length < 2) {
			throw new FMCommunicationMessageException("message shorter than its code");
		}
		int code = 0;
		// Reads the four nibbles of the first two bytes, high nibble first; 10 21 gives the digits
		// 1, 0, 2, 1 and so the code 1021.
		for (int i = 0; i < 4; i++) {
			int digit = (bytes[i / 2] >> ((i % 2 == 0) ? 4 : 0)) & 0x0F;
			if (digit > 9) {
				throw new FMCommunicationMessageException("message code is not BCD");
			}
			code = code * 10 + digit;
		}
		Message message = new Message(code, this);
		int pos = 2;
		while (pos < bytes.length) {
			if (pos + 2 > bytes.length) {
				throw new FMCommunicationMessageException("tag truncated at " + pos);
			}
			ITag tag = createTag(bytes[pos]);
			int len = bytes[pos + 1] & 0xFF;
			pos += 2;
			// 81 is followed by one length byte and 82 by two, so 5A 81 C8 opens a 200-byte value;
			// 80 and 83..FF are rejected.
			if (len == 0x81 || len == 0x82) {
				int n = len - 0x80;
				if (pos + n > bytes.length) {
					throw new FMCommunicationMessageException("tag length truncated at " + pos);
				}
				len = 0;
				for (int i = 0; i < n; i++) {
					len = (len << 8) | (bytes[pos++] & 0xFF);
				}
			} else if (len > 0x7F) {
				throw new FMCommunicationMessageException("bad tag length at " + pos);
			}
			if (pos + len > bytes.length) {
				throw new FMCommunicationMessageException("tag value truncated at " + pos);
			}
			byte[] value = new byte[len];
			System.arraycopy(bytes, pos, value, 0, len);
			// Each tag is added even when its id repeats or its value exceeds the defined maximum;
			// isValid reports that later.
			tag.addValue(value);
			message.addTag(tag);
			pos += len;
		}
		return message;
	}

	@Override
	public ITag createTag(byte id) {
		Integer max = tagMaxLength.get(id);
		// An id without a definition gets 0, which Tag turns into its 0xFFFF ceiling.
		return new Tag(id, (max == null) ? 0 : max);
	}

	@Override
	public void loadDefine(InputStream inputStream) throws FMCommunicationMessageException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int hash = line.indexOf('#');
				// Text after '#' is dropped, and a blank line splits into one empty word and is
				// skipped.
				String[] words = ((hash < 0) ? line : line.substring(0, hash)).trim().split("\\s+");
				if (words.length == 1 && words[0].isEmpty()) {
					continue;
				}
				try {
					if (words[0].equals("tag") && words.length >= 3) {
						// The id is hex and cast to a byte, while the maximum is decimal: "tag 5A
						// 10 x" allows id 0x5A ten bytes. A later line for the same id replaces
						// the earlier entry.
						tagMaxLength.put((byte) Integer.parseInt(words[1], 16), Integer.parseInt(words[2]));
					} else if (words[0].equals("msg") && words.length >= 3) {
						// The words after the name are the mandatory ids: "msg 1021 login 01 02"
						// requires tags 0x01 and 0x02 in code 1021.
						byte[] ids = new byte[words.length - 3];
						for (int i = 0; i < ids.length; i++) {
							ids[i] = (byte) Integer.parseInt(words[i + 3], 16);
						}
						mandatoryTags.put(Integer.parseInt(words[1]), ids);
					} else {
						// The first bad line ends the load, and the entries from the lines before
						// it stay in the maps.
						throw new FMCommunicationMessageException("bad definition: " + line);
					}
				} catch (NumberFormatException e) {
					throw new FMCommunicationMessageException("bad definition: " + line);
				}
			}
		} catch (IOException e) {
			throw new FMCommunicationMessageException("definition not readable: " + e.getMessage());
		}
	}

	byte[] getMandatoryTags(int code) {
		return mandatoryTags.get(code);
	}
}
