/*
 * An eager singleton holds a single FMLog. That log prefixes each message with its tag and sends
 * it to one java.util.logging logger at FINE, INFO or SEVERE.
 */
package cn.com.melrevik.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the SDK's log, written through java.util.logging (logcat on Android).
 */
public class LogFactory {
	private static final LogFactory instance = new LogFactory();
	private final FMLog log = new FMLog() {
		private final Logger logger = Logger.getLogger("cn.com.melrevik");

		@Override
		public void debug(String tag, String msg) {
			// With java.util.logging's default INFO threshold, these FINE lines are dropped unless
			// the logger's level is lowered.
			logger.log(Level.FINE, tag + ": " + msg);
		}

		@Override
		public void info(String tag, String msg) {
			logger.log(Level.INFO, tag + ": " + msg);
		}

		@Override
		public void error(String tag, String msg) {
			logger.log(Level.SEVERE, tag + ": " + msg);
		}
	};

	public static LogFactory getInstance() {
		return instance;
	}

	public FMLog getLog() {
		return log;
	}
}
