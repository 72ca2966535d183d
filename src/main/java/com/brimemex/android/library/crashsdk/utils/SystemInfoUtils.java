/*
 * Turns disk, memory and battery figures from Android services into decimal strings. The memory
 * getters and the usage percent each take a fresh ActivityManager.MemoryInfo snapshot through
 * memoryInfo. The battery level comes from the last battery-changed broadcast, and "" stands for
 * an unknown value.
 */
package com.brimemex.android.library.crashsdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

/**
 * Disk, memory and battery, as the strings the server takes (bytes, percent).
 */
public final class SystemInfoUtils {

	private SystemInfoUtils() {
	}

	public static String getDiskTotal() {
		// Both disk figures measure the data partition, so total and free describe the same
		// volume.
		return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
	}

	public static String getDiskFree() {
		return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
	}

	public static String getRamTotal(Context context) {
		return String.valueOf(memoryInfo(context).totalMem);
	}

	public static String getRamFree(Context context) {
		return String.valueOf(memoryInfo(context).availMem);
	}

	/**
	 * Percent of the memory in use, or "" when the total is unknown.
	 */
	public static String getRamUsage(Context context) {
		ActivityManager.MemoryInfo info = memoryInfo(context);
		// Integer percent rounded down: totalMem 8000 and availMem 3000 give 5000 * 100 / 8000 =
		// 62.
		return info.totalMem <= 0 ? "" : String.valueOf((info.totalMem - info.availMem) * 100 / info.totalMem);
	}

	/**
	 * Battery level in percent, or "" when no battery state is known.
	 */
	public static String getBatteryFree(Context context) {
		// Registering a null receiver only returns the last sticky battery broadcast, so nothing
		// stays registered.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return "";
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// The -1 defaults mark a missing extra; level 45 on scale 50 gives 45 * 100 / 50 = 90.
		return level < 0 || scale <= 0 ? "" : String.valueOf(level * 100 / scale);
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}
}
