/*
 * Stand-in for com.androidcat.utilities.log.LogTool (androidcat utilities library, not on any
 * registry): where Logger writes its lines.
 */
package com.androidcat.utilities.log;

public interface LogTool {
    void d(String tag, String message);

    void e(String tag, String message);

    void w(String tag, String message);

    void v(String tag, String message);
}
