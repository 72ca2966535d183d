/*
 * Resolves resource ids by name for this package at run time and assigns ids to views created in
 * code.
 */
package com.tortatix.player.widget;

import android.content.Context;
import android.os.Build;
import android.view.View;

public class ViewId {

    public static int getResDrawableId(Context context, String resName) {
        return getResId(context, resName, "drawable");
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists.
     */
    public static int getResId(Context context, String resName, String defType) {
        return context.getResources().getIdentifier(resName, defType, context.getPackageName());
    }

    public static int getResLayoutId(Context context, String resName) {
        return getResId(context, resName, "layout");
    }

    public static int getResViewId(Context context, String resName) {
        return getResId(context, resName, "id");
    }

    /**
     * On API 17 and above the id argument is ignored and a unique generated id is set instead.
     */
    static void setViewId(View view, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //noinspection NewApi
            view.setId(View.generateViewId());
        } else {
            view.setId(id);
        }
    }

    /**
     * Fixed id values; setViewId uses the value passed to it only below API 17.
     */
    static final class VodPlayerId {
        static final int ID_START_PLAY = 20001;
        static final int ID_PAUSE_PLAY = 20002;
        static final int ID_REPLAY = 20003;
        static final int ID_LOCKER = 20004;
        static final int ID_PLAYER = 20000;
    }
}
