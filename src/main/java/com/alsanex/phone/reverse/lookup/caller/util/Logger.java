/*
 * Sends debug, info and error messages to Android's log under one fixed tag, so all of the app's
 * lines can be filtered together.
 */
package com.alsanex.phone.reverse.lookup.caller.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "CallerLookup";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
