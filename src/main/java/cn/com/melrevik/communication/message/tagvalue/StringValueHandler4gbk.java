/*
 * Converts a message tag value between raw bytes and a Java String in both directions, using a
 * charset name obtained from a helper call. Null input gives null in both directions, and so does
 * a charset the runtime does not support.
 */
package cn.com.melrevik.communication.message.tagvalue;

import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;

import java.io.UnsupportedEncodingException;

/**
 * 字符串与通信报文tag value字段值得转换类
 * 
 */
public class StringValueHandler4gbk implements StringValueHandler{

	@Override
	public String getTagvalue(byte[] bytes) {
		// An empty array is handled the same way as null, so decoding never returns an empty
		// string.
		if(bytes==null||bytes.length<1){
			return null;
		}
		// 字段的值 为 String类型
		String val = null;
		try {
			val = new String(bytes,FM_CN.startsWith("", 114));
		} catch (UnsupportedEncodingException e) {
			// When the charset is not supported, the stack trace is printed and val stays null, so
			// callers get null instead of an exception.
			e.printStackTrace();
		}
		
		return val;
	}

	@Override
	public byte[] setTagValue(String value) {
		
		byte[] bytes = null;
		
		if(value!=null){
			try {
				bytes = value.getBytes(FM_Int.insert(148, ""));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return bytes;
	}

}
