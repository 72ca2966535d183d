/*
 * Both levels write to logcat under the single tag DfgaNetCheck, so the check's output can be
 * filtered.
 */
package com.tortatix.dfga.sdk.util;

import android.util.Log;

/**
 * The net-check log.
 */
public class Logger {
    private static final String TAG = "DfgaNetCheck";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
