package cn.com.cylalix.bleswiping.utils;

import android.util.Log;

/**
 * Logging that takes a null message (e.g. an exception's getMessage()).
 */
public final class LogUtil {

	private LogUtil() {
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
