/*
 * Writes debug and error lines to logcat under the one tag PushSDK, so all of the SDK's lines can
 * be filtered together.
 */
package com.tortatix.push.util;

import android.util.Log;

/** Log of the push SDK. */
public class PushLog {
    private static final String TAG = "PushSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
