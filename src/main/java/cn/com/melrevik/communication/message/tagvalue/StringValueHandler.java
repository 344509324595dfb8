package cn.com.melrevik.communication.message.tagvalue;

/**
 * Converts between a string and the bytes of a tag value, in one character set.
 */
public interface StringValueHandler {

	String getTagvalue(byte[] bytes);

	byte[] setTagValue(String value);
}
