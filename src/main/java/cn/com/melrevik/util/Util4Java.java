package cn.com.melrevik.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Util4Java {

	/**
	 * The stack trace of t as text.
	 */
	public static String getExceptionInfo(Throwable t) {
		StringWriter text = new StringWriter();
		t.printStackTrace(new PrintWriter(text, true));
		return text.toString();
	}
}
