package com.brimemex.android.library.crashsdk.utils;

import java.util.Locale;

/**
 * Text formatting that does not change with the device's language.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static String format(String format, Object... args) {
		return String.format(Locale.US, format, args);
	}
}
