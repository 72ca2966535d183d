/*
 * Looks up resources in the app's own package by name and type; every lookup goes through one
 * helper that yields id 0 for a null context, a null name or a missing resource.
 */
package com.tortatix.activity.utils;

import android.content.Context;

/**
 * 按名字查找应用资源
 */
public class ResUtils {

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        // Type is the resource folder kind, e.g. name logo with type drawable finds
        // R.drawable.logo.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getRawId(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * @return 颜色值; 没有这个资源时为 0
     */
    public static int getColor(Context context, String name) {
        int id = getIdentifier(context, name, "color");
        // 0 also means missing, so a missing color cannot be told from one whose value is 0, fully
        // transparent black.
        return id == 0 ? 0 : context.getResources().getColor(id);
    }

    /**
     * @return 字符串; 没有这个资源时为 ""
     */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? "" : context.getResources().getString(id);
    }
}
