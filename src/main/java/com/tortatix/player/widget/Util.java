package com.tortatix.player.widget;

import android.content.Context;

public class Util {

    /**
     * dp to px at the screen's density, rounded: 28 dp at density 3 gives 84.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
