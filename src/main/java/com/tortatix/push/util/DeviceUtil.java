/*
 * Gathers the device id, name, system version and screen size that are sent to the push server.
 */
package com.tortatix.push.util;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tortatix.push.OpenPushAssist;
import com.tortatix.push.manager.PreferencesManager;

import java.util.UUID;

/** Device identity and description for the push server. */
public class DeviceUtil {

    /** ANDROID_ID; where there is none, the id saved before, else a new random one. */
    public static void fetchDeviceId(Activity activity, OpenPushAssist.DeviceIdCallback callback) {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back in order: ANDROID_ID, then the id saved in the stored device info, then a
        // random UUID.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PreferencesManager.getInstance().getDeviceInfo(activity).getDeviceId();
        }
        if (TextUtils.isEmpty(deviceId)) {
            // This method does not store the random id. While ANDROID_ID is empty and nothing is
            // saved, each call produces a different id.
            deviceId = UUID.randomUUID().toString();
        }
        // The callback runs synchronously on the calling thread, before this method returns.
        callback.onDeviceId(deviceId);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getResolution(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The metrics follow the current orientation, so the same screen reads 1080x2400 in
        // portrait and 2400x1080 in landscape.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
