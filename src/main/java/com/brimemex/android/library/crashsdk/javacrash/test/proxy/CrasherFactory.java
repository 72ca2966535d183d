/*
 * Makes crash targets by calling a class's no-argument constructor through reflection.
 */
package com.brimemex.android.library.crashsdk.javacrash.test.proxy;

/**
 * Creates crash targets by reflection.
 */
public final class CrasherFactory {

	private CrasherFactory() {
	}

	public static <T extends CrashTarget> T create(Class<T> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			// Any reflection failure, including an exception thrown by the constructor, leaves as
			// an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
