/*
 * Static logging helpers that all write under the tag CLog.
 */
package com.bralavan.usefulthings.utils;

import android.util.Log;

/**
 * Short log calls under one tag.
 */
public class CLog {

    private static final String TAG = "CLog";

    /**
     * Formats only when arguments are given, so a message holding % is logged as it is.
     */
    public static void d(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(Throwable throwable) {
        // String.valueOf gives the throwable's toString as the message, or "null" for a null
        // throwable, and the stack trace is logged alongside it.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
