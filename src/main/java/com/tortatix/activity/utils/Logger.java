/*
 * Logging gate for the SDK: each method writes to Android's Log only after init(true), under the
 * fixed tag unless the caller passes one.
 */
package com.tortatix.activity.utils;

import android.util.Log;

/**
 * SDK 日志, 只在 debug 模式 (Logger.init(true)) 输出
 */
public class Logger {

    private static final String TAG = "ActivitySDK";

    /**
     * Off until init is called with true.
     */
    private static boolean enabled = false;

    public static void init(boolean enable) {
        enabled = enable;
    }

    public static void d(String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text null, since Log refuses a null
            // message.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String format, Object... args) {
        if (enabled) {
            // The format runs only when logging is on, so silent calls skip its cost.
            Log.d(TAG, String.format(format, args));
        }
    }

    public static void e(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        if (enabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }
}
