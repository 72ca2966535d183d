package com.brimemex.android.library.crashsdk.log;

import android.util.Log;

/**
 * A named logger of the crash SDK over android.util.Log; the name is the tag.
 */
public final class Logger {

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	public void log(String message) {
		Log.d(tag, message);
	}

	public void info(String message) {
		Log.i(tag, message);
	}

	public void error(String message) {
		Log.e(tag, message);
	}
}
