/*
 * Records the real screen size in pixels in one shared instance and converts configured dp lengths
 * to pixels. init must run with an Activity before the screen getters return anything but 0. The
 * conversions read the density from whatever Context is passed, so they work without init.
 */
package com.tortatix.activity.manager;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸 (px) 与配置长度 (dp) 的换算
 */
public class DisplayManager {

    /**
     * Both stay 0 until init runs with a non-null Activity.
     */
    private int screenWidth;
    private int screenHeight;

    private DisplayManager() {
    }

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final DisplayManager INSTANCE = new DisplayManager();
    }

    public static DisplayManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Activity activity) {
        if (activity == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the whole display, system bars included, so these values can
        // exceed the app window.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 对话框的配置长度 (dp) 换成 px
     */
    public int adjustSize(Context context, int size) {
        return toPx(context, size);
    }

    public int toPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
