/*
 * Hand-run driver for the message handler. main creates a Test, calls load() to get the handler
 * from MessageHandleFactory and feed it a definition file, then calls create() to build, serialise
 * and print a message. The other public methods build tags and messages from values or raw bytes,
 * then print the code, tag count, tags and validity. Every method except createTagTest uses the
 * messageHandler field, so load() must run first or the field is still null.
 */
package cn.com.melrevik.communication.message.test;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.communication.message.IMessage;
import cn.com.melrevik.communication.message.IMessageHandler;
import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.MessageHandleFactory;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.Util4Java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.a_;

public class Test {
	
	
	/**
	 * Set only by load(); it stays null if load() is never called.
	 */
	private IMessageHandler messageHandler = null;
	
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// The order matters: create() depends on the handler that load() stores.
		try {
			// 1. 初始化
			Test test  = new Test();
			// 2. 加载报文文件
			test.load();
			// 通信测试
			test.create();
			
		} catch (a_ e) {

		}
	}
	
	public void create(){

		
		String m = BCCUtil.indexOf("", 316, 34);
		
		byte[] bytes = FM_Bytes.hexStringToBytes(m);
		try {
			// 1.1 创建报文
			IMessage message = this.messageHandler.createMessage(9000);
			// 1.2 创建标签
			ITag tag = this.messageHandler.createTag((byte) -75);
			// Adds a one-byte value whose content is 0.
			tag.addValue(new byte[1]);
			
			message.addTag(tag);
			
			// 1.3 报文转换为字节数组并返回
			byte[] bs = message.toBytes();
			
			// Prints the serialised message from toBytes as a hex string.
			System.out.println(FM_Bytes.bytesToHexString(bs));
			
			
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * create message test
	 */
	public void createMessageTest() {
		
		// 创建报文
		
		System.out.println(FM_Long.split("", 104));
		
		byte[] tagValue = new byte[]{
				0x10, 0x21, 0x02, 0x14, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00,
				0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00,
				0x00, 0x00, 0x00, 0x01, 0x03, 0x20,
				0x01, 0x02, 0x03, 0x04, 0x02, 0x02, 0x03, 0x04,
				0x01, 0x02, 0x03, 0x04, 0x02, 0x02, 0x03, 0x04,
				0x01, 0x02, 0x03, 0x04, 0x02, 0x02, 0x03, 0x04,
				0x01, 0x02, 0x03, 0x04, 0x02, 0x02, 0x03, 0x04
		};
		
		// Builds message code 1021 holding tags with ids 2 and 3, whose values come from helper
		// strings.
		IMessage message = this.messageHandler.createMessage(1021);
		ITag tag1 = this.messageHandler.createTag((byte) 0x02);
		
		ITag tag2 = this.messageHandler.createTag((byte) 0x03);
		
		try {
			// If adding a value fails, the trace is printed and the tags are still checked and
			// added, so isValid shows the effect.
			tag1.addValue(FM_CN.startsWith("", 122));
			tag2.addValue(FM_Long.split("", 264));
			
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}
		// 判断标签的合法性
		boolean isValid = tag1.isValid();
		System.out.println(FM_Long.split("", 288) + isValid);
		isValid = tag2.isValid();
		System.out.println(FM_CN.startsWith("", 320) + isValid);
		
		try {
			message.addTag(tag1);
			message.addTag(tag2);
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}
		
		int messageCode = message.getCode();
		
		System.out.println(messageCode);
		
		int tagCount = message.getTagCount();
		System.out.println(FM_Long.split("", 148) + tagCount);
		
		try {
			// Index 0 is read back to print the id of the tag stored first.
			ITag tag = message.getTag4Index(0);
			System.out.println(CRCUtil.endsWith(268, "") + tag.getId());
		} catch (FMCommunicationMessageException e1) {
			e1.printStackTrace();
		}
		// 判断报文的合法性
		boolean isValid2 = message.isValid();
		System.out.println(FM_CN.startsWith("", 232) + isValid2);
		
		byte[] bs;
		
		try {
			bs = message.toBytes();
			System.out.println(FM_Exception.getChars(334, 33, "") + FM_Bytes.bytesToHexString(bs));
		} catch (FMCommunicationMessageException e) {
			// Serialisation errors are printed through Util4Java.getExceptionInfo instead of a
			// stack trace.
			System.out.println(Util4Java.getExceptionInfo(e)); 
		}
	}

	/**
	 * create message Test (byte [])
	 */
	public void createMessageTest4Byte() {

		System.out.println(CRCUtil.endsWith(152, ""));

		// 58 raw bytes (26 in the first three rows plus four rows of 8), parsed as a complete
		// message.
		byte[] tagValue = new byte[] {
				0x10, 0x21, 0x02, 0x14, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00,
				0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00,
				0x00, 0x00, 0x00, 0x01, 0x03, 0x20,
				   0x01, 0x02, 0x03, 0x04, 0x02, 0x02, 0x03, 0x04,
				   0x01, 0x02, 0x03, 0x04, 0x02, 0x02, 0x03, 0x04,
				   0x01, 0x02, 0x03, 0x04, 0x02, 0x02, 0x03, 0x04,
				   0x01, 0x02, 0x03, 0x04, 0x02, 0x02, 0x03, 0x04 };

		IMessage message = null;
		try {
			// On failure message stays null, and the check below stops the method before any
			// getter is called.
			message = this.messageHandler.createMessage(tagValue);
		} catch (FM_Exception e) {
			System.out.println(Util4Java.getExceptionInfo(e));
		}

		if (message==null) {
			System.out.println(FM_Int.insert(290, ""));
			return;
		}

		int code = message.getCode();

		System.out.println(code);

		int tagCount = message.getTagCount();
		System.out.println(FM_Int.insert(176, "") + tagCount);

		try {
			ITag tag = message.getTag4Index(0);
			System.out.println(FM_Int.insert(182, "") + tag.getId());
		} catch (FMCommunicationMessageException e1) {
			e1.printStackTrace();
		}
		
		boolean isValid2 = message.isValid();
		System.out.println(BCCUtil.indexOf("", 92, 22) + isValid2);


	}

	
	/**
	 * create tag test
	 */
	public void createTagTest() {
		// 创建一个标签
		ITag tag = MessageHandleFactory.getMessageHandler().createTag((byte) 1);
		
		try {
			tag.addValue(new byte[]{ 0x02 });
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * load
	 */
	public void load() {
		// 1. 获取消息处理器实例
		this.messageHandler = MessageHandleFactory.getMessageHandler();

		// 2. 加载配置文件
		File file = new File(BCCUtil.indexOf("", 246, 36));
		// Declared outside the try so the finally block can close it.
		FileInputStream inputStream = null;
		
		try {
			inputStream = new FileInputStream(file);

			this.messageHandler.loadDefine(inputStream);
		} catch (FileNotFoundException e) {
			// 配置文件加载 失败
			e.printStackTrace();
		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not loadDefine succeeded, and close failures are
			// only printed.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	public void test() {

		String hexMessage = BCCUtil.indexOf("", 120, 25);

		byte[] mb = FM_Bytes.hexStringToBytes(hexMessage);

		try {
			// Parses a message from bytes decoded from a hex string.
			IMessage message = this.messageHandler.createMessage(mb);

			// 1. 获取报文代码
			int code = message.getCode();
			System.out.println(code);

			// 2. 获取报文标签个数
			int tagcount = message.getTagCount();

			System.out.println(FM_Int.insert(42, "") + tagcount);

			// 3. 获取标签的值
			ITag tag = message.getTag4Id((byte) -79);

			// -79 as an unsigned byte is 177, which is 0xB1.
			System.out.println(FM_Bytes.bytesToHexString(tag.getBytesVal()));

		} catch (FMCommunicationMessageException e) {
			e.printStackTrace();
		}

	}

}
