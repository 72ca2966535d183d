package com.brimemex.android.library.crashsdk.javacrash.test.proxy;

/**
 * The proxied target. Called through Method.invoke, its exception arrives wrapped in the checked
 * InvocationTargetException.
 */
public class TargetCrasher implements CrashTarget {
	@Override
	public void crash() {
		throw new IllegalStateException("TargetCrasher");
	}
}
