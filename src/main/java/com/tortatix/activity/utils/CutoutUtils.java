/*
 * Tells whether an activity's window draws into the short-edge display cutout.
 */
package com.tortatix.activity.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class CutoutUtils {

    public static boolean isCutoutEnabled(Activity activity) {
        // Cutout modes exist only from Android 9 (API 28), so older devices and a null activity
        // give false.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        boolean isCutoutModeEdges = activity.getWindow().getAttributes().layoutInDisplayCutoutMode
                == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        Logger.d("isCutoutModeEdges = " + isCutoutModeEdges);
        return isCutoutModeEdges;
    }
}
