package com.brimemex.android.library.crashsdk.javacrash.test.nullpointer;

import com.brimemex.android.library.crashsdk.javacrash.test.Crasher;

/**
 * An crash example with null pointer exception.
 */

public class NullPointerCrasher implements Crasher {
	@Override
	public void crash() {
		String s = null;
		// Calling a method on the null reference throws NullPointerException here on purpose.
		s.isEmpty();
	}
}
