/*
 * Sends info and warning text to the Android log, always under the fixed tag Q1SDK.
 */
package com.q1.sdk.internal;

import android.util.Log;

public class Logger
{
    private static final String TAG = "Q1SDK";

    public static void info(String msg)
    {
        Log.i(TAG, msg);
    }

    public static void warn(String msg)
    {
        Log.w(TAG, msg);
    }
}
