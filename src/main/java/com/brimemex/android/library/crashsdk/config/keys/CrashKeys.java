package com.brimemex.android.library.crashsdk.config.keys;

/**
 * Key names of the env JSON that more than one class reads or writes.
 */
public final class CrashKeys {
	public static final String SDK_VERSION = "sdkVersion";
	public static final String APP_VERSION = "appVersion";
	public static final String DEVICE_SYS = "deviceSys";

	private CrashKeys() {
	}
}
