/*
 * Dp-to-pixel conversion and screen height, read from the display metrics.
 */
package com.tortatix.activity.utils;

import android.content.Context;

/**
 * 尺寸工具
 */
public class DimenUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /** In px. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
