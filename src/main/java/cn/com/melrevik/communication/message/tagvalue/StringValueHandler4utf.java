/*
 * Converts a message tag value between raw bytes and a Java String. Decoding takes its charset
 * name from CRCUtil.endsWith and encoding takes it from FM_Exception.getChars. Null or empty input
 * decodes to null, null input encodes to null, and an unsupported charset is printed and also
 * yields null. A main method encodes a string and prints the result as hex.
 */
package cn.com.melrevik.communication.message.tagvalue;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;

import java.io.UnsupportedEncodingException;

/**
 * 字符串与通信报文tag value字段值得转换类
 * 
 */
public class StringValueHandler4utf implements StringValueHandler{

	@Override
	public String getTagvalue(byte[] bytes) {
		// A zero-length array returns null before any decoding is attempted.
		if(bytes==null||bytes.length<1){
			return null;
		}
		// 字段的值 为 String类型
		String val = null;
		try {
			val = new String(bytes,CRCUtil.endsWith(198, ""));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return val;
	}

	@Override
	public byte[] setTagValue(String value) {
		
		byte[] bytes = null;
		
		// A null value skips encoding and returns null rather than throwing.
		if(value!=null){
			try {
				bytes = value.getBytes(FM_Exception.getChars(246, 121, ""));
			} catch (UnsupportedEncodingException e) {
				// Encoding failures are only printed, so a null return can mean either null input
				// or an unsupported charset.
				e.printStackTrace();
			}
		}
		
		return bytes;
	}
	
	/**
	 * Manual check that encodes a string with the charset name from FM_Exception.getChars(192, 68,
	 * "") and prints the bytes as hex.
	 */
	public static void main(String[] args){
		byte[] bytes = null;
		try {
			bytes = "".getBytes(FM_Exception.getChars(192, 68, ""));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.out.println(FM_Bytes.bytesToHexString(bytes));
	}

}
