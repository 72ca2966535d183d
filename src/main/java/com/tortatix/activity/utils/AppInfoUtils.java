/*
 * Reads facts about the host app and device from the Android framework: version name, package
 * name, OS release and the labels of every installed app it can see. Lookups that may throw are
 * caught, logged through Logger and turned into an empty result.
 */
package com.tortatix.activity.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class AppInfoUtils {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.e("getAppVersion e = " + e.getMessage());
            // An unknown version comes back as an empty string, not null.
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备上已安装应用的名字 (label), 例如安装一个名为 wpactivitysdkdebugtrue 的应用即打开 debug 模式
     */
    public static List<String> getAppTags(Context context) {
        List<String> tags = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                CharSequence label = pm.getApplicationLabel(info);
                if (label != null) {
                    tags.add(label.toString());
                }
            }
        } catch (Exception e) {
            // A failure part way through keeps the labels gathered so far.
            Logger.e("getAppTags e = " + e.getMessage());
        }
        return tags;
    }
}
