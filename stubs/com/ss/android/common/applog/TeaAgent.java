package com.ss.android.common.applog;

import android.util.Log;

/**
 * Stand-in for ByteDance's analytics client (Tea): keeps the config it was given and the debug
 * flag, and logs them under the tag "TeaAgent". It sends nothing.
 */
public class TeaAgent {

    private static TeaConfig config;
    private static boolean debug;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        Log.i("TeaAgent", "init " + config);
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
        Log.i("TeaAgent", "debug=" + debug + (config == null ? " (not initialised)" : ""));
    }
}
