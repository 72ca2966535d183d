/*
 * Static helpers read device facts from the secure settings, the connectivity service, the file
 * system and the build properties. Only getDeviceId keeps state: a UUID saved in the SDK's private
 * preferences.
 */
package com.brimemex.android.library.crashsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

/**
 * Device facts sent with every request.
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * ANDROID_ID, else a UUID kept in the SDK's preferences; never null.
	 */
	public static synchronized String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID falls through to the stored UUID.
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("crashsdk_device", Context.MODE_PRIVATE);
		id = sp.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes before returning, so the id survives restarts, and synchronized makes
			// concurrent first calls share one UUID.
			sp.edit().putString("deviceId", id).commit();
		}
		return id;
	}

	@SuppressWarnings("deprecation")
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No service, no active network or one not connected gives NONE; otherwise the type name,
		// such as WIFI or MOBILE.
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}

	public static boolean isRoot() {
		// Only looks for an su file in three fixed folders and returns true on the first found.
		for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	public static String getRom() {
		return Build.DISPLAY;
	}
}
