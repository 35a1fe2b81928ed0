package com.bytedance.common.utility;

import android.util.Log;

/**
 * Stand-in for ByteDance's Logger utility: debug() tells whether debug lines are wanted, d() logs one.
 */
public class Logger {

    private static int level = Log.DEBUG;

    public static boolean debug() {
        return level <= Log.DEBUG;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
