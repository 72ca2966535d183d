package com.brimemex.android.library.crashsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash file names: yyyyMMddHHmmss, whose first 8 characters are the day.
 */
public final class DateUtils {

	private DateUtils() {
	}

	public static String getCurrentTime() {
		return formatDate(new Date());
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
	}
}
