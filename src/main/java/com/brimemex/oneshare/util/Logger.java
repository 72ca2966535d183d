package com.brimemex.oneshare.util;

import android.util.Log;

/**
 * The share SDK's log; it writes to android.util.Log once init() has run.
 */
public class Logger {
    private static boolean enabled;

    public static void init() {
        enabled = true;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d("OneShare." + tag, msg);
        }
    }
}
