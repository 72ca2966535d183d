/*
 * Builds a fresh JSON object on each refresh and swaps it in whole, so getData gives either the
 * old snapshot or the complete new one, never a half-filled object. CrashHandler keeps one
 * instance of each kind and merges the two into a crash's env file. Any exception while collecting
 * leaves an empty object, which isValid reports as false.
 */
package com.brimemex.android.library.crashsdk.sys;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.brimemex.android.library.crashsdk.config.keys.CrashKeys;
import com.brimemex.android.library.crashsdk.utils.DeviceUtils;
import com.brimemex.android.library.crashsdk.utils.IpUtils;
import com.brimemex.android.library.crashsdk.utils.SystemInfoUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * A snapshot of the environment of a crash. The crash-time one holds the moment and the state that
 * changes (memory, disk, battery, network); the running one holds the app and the device.
 */
public final class CrashEnvironment {

	/**
	 * The name under which a crash's env file is stored as its extra file.
	 */
	static final String EXTRA_FILE_NAME = "env.json";

	/**
	 * Fixed at construction; it picks which branch refresh fills.
	 */
	private final boolean crashTime;

	/**
	 * Volatile and replaced rather than changed in place, so a thread reading after refresh sees
	 * the finished object; it starts empty, so isValid is false until the first successful
	 * refresh.
	 */
	private volatile JSONObject data = new JSONObject();

	public CrashEnvironment(boolean crashTime) {
		this.crashTime = crashTime;
	}

	public void refresh() {
		Context context = CrashHandler.sContext;
		JSONObject env = new JSONObject();
		try {
			if (crashTime) {
				// Seconds: JavaCrashHandler multiplies by 1000 to name the crash file, so
				// 1,234,567 ms is stored as 1234 and names the file from 1,234,000 ms.
				env.put("crashTimestamp", System.currentTimeMillis() / 1000);
				env.put("processUpTime", SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
				env.put("diskFree", SystemInfoUtils.getDiskFree());
				env.put("ramFree", SystemInfoUtils.getRamFree(context));
				env.put("ramUsage", SystemInfoUtils.getRamUsage(context));
				env.put("batteryFree", SystemInfoUtils.getBatteryFree(context));
				// Portrait gives 1; landscape or an undefined orientation gives 2.
				env.put("orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2);
				env.put("netType", DeviceUtils.getNetType(context));
			} else {
				// A missing package throws here; the catch turns that into an empty snapshot.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				env.put(CrashKeys.SDK_VERSION, "1.7.2-beta");
				// versionName with versionCode in parentheses, so 1.4 and 14 give 1.4(14).
				env.put(CrashKeys.APP_VERSION, packageInfo.versionName + "(" + packageInfo.versionCode + ")");
				env.put(CrashKeys.DEVICE_SYS, Build.VERSION.RELEASE);
				env.put("diskTotal", SystemInfoUtils.getDiskTotal());
				env.put("ramTotal", SystemInfoUtils.getRamTotal(context));
				env.put("language", Locale.getDefault().getLanguage());
				env.put("country", Locale.getDefault().getCountry());
				env.put("deviceIp", IpUtils.getIp());
				env.put("extraFileName", EXTRA_FILE_NAME);
			}
		} catch (Exception e) {
			CrashHandler.LOG.error("/CrashEnvironment.refresh：" + e);
			// Resetting drops the keys put before the failure, so a partial snapshot is never
			// stored.
			env = new JSONObject();
		}
		data = env;
	}

	public JSONObject getData() {
		return data;
	}

	public boolean isValid() {
		// An empty object, from no refresh yet or a failed one, is invalid, and
		// CrashHandler.record then writes no env file.
		return data.length() > 0;
	}
}
