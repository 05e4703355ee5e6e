/*
 * Wraps the default SharedPreferences for the given context and reads single values by key. A key
 * that was never stored returns the default passed in.
 */
package com.alsanex.phone.reverse.lookup.caller.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's preferences, such as the sources' switches (src_*).
 */
public class ActivityHelper {
    private final SharedPreferences prefs;

    public ActivityHelper(Context context) {
        // Fetched once and kept, so later reads still see values written after this helper was
        // built.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
