/*
 * Stand-in for com.androidcat.utilities.log.AndroidLogTool (androidcat utilities library, not on
 * any registry): writes Logger's lines to android.util.Log.
 */
package com.androidcat.utilities.log;

import android.util.Log;

public class AndroidLogTool implements LogTool {
    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void w(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void v(String tag, String message) {
        Log.v(tag, message);
    }
}
