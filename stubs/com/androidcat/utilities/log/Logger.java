/*
 * Stand-in for com.androidcat.utilities.log.Logger (androidcat utilities library, not on any
 * registry): a static logger with a global tag and settings. Each message is format-style
 * (String.format when arguments are given), headed by the thread name and the calling methods,
 * and written through the LogTool in chunks that fit a log line. It never throws.
 */
package com.androidcat.utilities.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public final class Logger {

    private static final int CHUNK = 4000;
    private static String sTag = "Logger";
    private static final Settings sSettings = new Settings();

    private Logger() {
    }

    /** Sets the tag and returns the global settings to configure further. */
    public static Settings init(String tag) {
        if (tag != null && tag.trim().length() > 0) {
            sTag = tag;
        }
        return sSettings;
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    /** Pretty-prints a JSON object or array; anything else is logged as invalid. */
    public static void json(String json) {
        if (json == null || json.trim().length() == 0) {
            d("Empty/Null json content");
            return;
        }
        String s = json.trim();
        try {
            if (s.startsWith("{")) {
                d(new JSONObject(s).toString(4));
                return;
            }
            if (s.startsWith("[")) {
                d(new JSONArray(s).toString(4));
                return;
            }
        } catch (Exception e) {
            // falls through to the invalid case
        }
        e("Invalid Json: " + s);
    }

    private static synchronized void log(int priority, Throwable t, String message, Object... args) {
        if (sSettings.level == LogLevel.NONE) {
            return;
        }
        try {
            String msg = message == null ? "Empty/NULL log message" : message;
            if (args != null && args.length > 0) {
                try {
                    msg = String.format(msg, args);
                } catch (RuntimeException e) {
                    msg = msg + " " + Arrays.toString(args);
                }
            }
            if (t != null) {
                msg = msg + " : " + Log.getStackTraceString(t);
            }
            StringBuilder sb = new StringBuilder("Thread: ").append(Thread.currentThread().getName());
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            int first = callerIndex(trace) + sSettings.methodOffset;
            for (int i = first; i < first + sSettings.methodCount && i < trace.length; i++) {
                StackTraceElement el = trace[i];
                sb.append("\n  ").append(el.getClassName()).append('.').append(el.getMethodName())
                        .append(" (").append(el.getFileName()).append(':').append(el.getLineNumber()).append(')');
            }
            sb.append('\n').append(msg);
            String all = sb.toString();
            for (int i = 0; i < all.length(); i += CHUNK) {
                write(priority, all.substring(i, Math.min(all.length(), i + CHUNK)));
            }
        } catch (RuntimeException e) {
            // logging must never break the caller
        }
    }

    /** Index of the first frame outside this class. */
    private static int callerIndex(StackTraceElement[] trace) {
        boolean seen = false;
        for (int i = 0; i < trace.length; i++) {
            boolean mine = trace[i].getClassName().equals(Logger.class.getName());
            if (seen && !mine) {
                return i;
            }
            seen |= mine;
        }
        return trace.length;
    }

    private static void write(int priority, String chunk) {
        LogTool tool = sSettings.tool;
        switch (priority) {
            case Log.ERROR:
                tool.e(sTag, chunk);
                break;
            case Log.WARN:
                tool.w(sTag, chunk);
                break;
            case Log.VERBOSE:
                tool.v(sTag, chunk);
                break;
            default:
                tool.d(sTag, chunk);
                break;
        }
    }

    /** The logger's global settings; each setter returns the settings for chaining. */
    public static final class Settings {
        private int methodCount = 2;
        private int methodOffset = 0;
        private LogLevel level = LogLevel.FULL;
        private LogTool tool = new AndroidLogTool();

        public Settings methodCount(int count) {
            methodCount = Math.max(count, 0);
            return this;
        }

        public Settings methodOffset(int offset) {
            methodOffset = Math.max(offset, 0);
            return this;
        }

        public Settings logLevel(LogLevel logLevel) {
            level = logLevel;
            return this;
        }

        public Settings logTool(LogTool logTool) {
            if (logTool != null) {
                tool = logTool;
            }
            return this;
        }
    }
}
