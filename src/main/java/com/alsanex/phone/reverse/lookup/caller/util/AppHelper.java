/*
 * Adds nothing to ActivityHelper and reads the same default preferences.
 */
package com.alsanex.phone.reverse.lookup.caller.util;

import android.content.Context;

/**
 * The screens' name for the preference helper.
 */
public class AppHelper extends ActivityHelper {

    public AppHelper(Context context) {
        super(context);
    }
}
