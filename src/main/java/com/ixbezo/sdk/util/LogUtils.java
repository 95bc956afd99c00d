/*
 * Sends SDK messages to Logcat under the single tag IxbeZoSdk. A static switch, off by default,
 * gates only the debug output.
 */
package com.ixbezo.sdk.util;

import android.util.Log;

/**
 * Debug lines are written only while debug logging is on; warnings and errors always.
 */
public class LogUtils {

    private static final String TAG = "IxbeZoSdk";
    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void debug(String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text null.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
