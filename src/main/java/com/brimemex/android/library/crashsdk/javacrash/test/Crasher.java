package com.brimemex.android.library.crashsdk.javacrash.test;

/**
 * Crasher interface
 */
public interface Crasher {
	/**
	 * Triggers the crash
	 */
	void crash();
}
