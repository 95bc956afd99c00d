/*
 * Gives access to the SDK's private SharedPreferences file sep_prefs, opened again by name on each
 * call. getEditor returns a new editor, and its changes are saved only once the caller applies or
 * commits it.
 */
package com.ixbezo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    private static final String PREFS_NAME = "sep_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return prefs(context).edit();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
