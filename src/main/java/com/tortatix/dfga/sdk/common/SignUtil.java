package com.tortatix.dfga.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app id the SDK's server knows the game by: the manifest's meta-data "dfga_app_id" when the
 * app sets one, else the game's own id.
 */
public class SignUtil {

    public static int getAppId(Context context, int rawId) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey("dfga_app_id")) {
                return info.metaData.getInt("dfga_app_id");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        return rawId;
    }
}
