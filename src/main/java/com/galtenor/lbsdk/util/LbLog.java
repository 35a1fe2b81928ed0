/*
 * Static logging helpers over android.util.Log at debug, warn and error levels. The message goes
 * through String.format only when arguments are given, and a throwable is attached when one is
 * passed. The short overloads pass a null throwable to the full ones. Any exception raised while
 * formatting or logging is printed instead of reaching the caller.
 */
package com.galtenor.lbsdk.util;

import android.util.Log;

/**
 * 日志打印工具类
 */
public class LbLog {


    public static void debug(String tag, String msg, Throwable tr, Object... args) {
        try {
            if (!isLoggable(Log.DEBUG)) {
                return;
            }
            if (tr == null) {
                // Skipping String.format when there are no arguments lets a message with a literal
                // percent sign, such as "50% done", log unchanged.
                Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
            } else {
                Log.d(tag, args.length == 0 ? msg : String.format(msg, args), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void debug(String tag, String msg, Object... args) {
        debug(tag, msg, null, args);
    }


    /**
     * Returns true for every level, so no message is ever filtered out.
     */
    private static boolean isLoggable(int level) {
        return true;
    }


    public static void warn(String tag, String msg, Throwable tr, Object... args) {
        try {
            if (!isLoggable(Log.WARN)) {
                return;
            }
            if (tr == null) {
                Log.w(tag, args.length == 0 ? msg : String.format(msg, args));
            } else {
                Log.w(tag, args.length == 0 ? msg : String.format(msg, args), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void warn(String tag, String msg, Object... args) {
        warn(tag, msg, null, args);
    }


    public static void error(String tag, String msg, Throwable tr, Object... args) {
        try {
            if (!isLoggable(Log.ERROR)) {
                return;
            }
            if (tr == null) {
                Log.e(tag, args.length == 0 ? msg : String.format(msg, args));
            } else {
                Log.e(tag, args.length == 0 ? msg : String.format(msg, args), tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void error(String tag, String msg, Object... args) {
        error(tag, msg, null, args);
    }
}
