/*
 * Three-level logging contract taking a tag and a message; LogFactory supplies one implementation.
 */
package cn.com.melrevik.util.log;

/**
 * The SDK's log.
 */
public interface FMLog {

	void debug(String tag, String msg);

	void info(String tag, String msg);

	void error(String tag, String msg);
}
