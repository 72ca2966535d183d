package com.brimemex.android.library.crashsdk.javacrash.test.proxy;

/**
 * The interface the crash proxy stands for.
 */
public interface CrashTarget {
	/**
	 * Triggers the crash
	 */
	void crash();
}
