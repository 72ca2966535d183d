/*
 * Lets callers set off a chosen kind of Java crash on demand, for testing crash capture. The
 * single enum instance's crash method maps a JavaCrashType to a private helper. Each helper builds
 * a fresh Crasher and calls its crash method, so the thrown error propagates out of crash on the
 * caller's thread. No state is kept between calls.
 */
package com.brimemex.android.library.crashsdk.javacrash.test;

import com.brimemex.android.library.crashsdk.javacrash.test.nullpointer.NullPointerCrasher;
import com.brimemex.android.library.crashsdk.javacrash.test.outofmemory.OutOfMemoryCrasher;
import com.brimemex.android.library.crashsdk.javacrash.test.proxy.UndeclaredThrowableCrasher;

public enum JavaCrashExample {
	/**
	 * INSTANCE
	 */
	INSTANCE;

	/**
	 * JavaCrash type
	 */
	public enum JavaCrashType {
		/**
		 * INVOCATION_TARGET_EXCEPTION
		 */
		INVOCATION_TARGET_EXCEPTION("INVOCATION_TARGET_EXCEPTION"),
		/**
		 * UNDECLARED_THROWABLE_EXCEPTION
		 */
		UNDECLARED_THROWABLE_EXCEPTION("UNDECLARED_THROWABLE_EXCEPTION"),
		/**
		 * NULL_POINTER_EXCEPTION
		 */
		NULL_POINTER_EXCEPTION("NULL_POINTER_EXCEPTION"),
		/**
		 * OUT_OF_MEMORY_EXCEPTION
		 */
		OUT_OF_MEMORY_EXCEPTION("OUT_OF_MEMORY_EXCEPTION");

		/**
		 * JavaCrash name
		 */
		private final String name;

		/**
		 * Constructor
		 * @param name JavaCrash name
		 */
		JavaCrashType(String name) {
			// Each constant passes a name equal to its own identifier, so getName returns the same
			// text as name().
			this.name = name;
		}

		/**
		 * 获取 name
		 * @return String
		 */
		public String getName() {
			return name;
		}
	}

	/**
	 * crashOutOfMemory
	 */
	private void crashOutOfMemory () {
		Crasher crasher = new OutOfMemoryCrasher();
		crasher.crash();
	}

	/**
	 * crashNullPointer
	 */
	private void crashNullPointer () {
		Crasher crasher = new NullPointerCrasher();
		crasher.crash();
	}

	/**
	 * crashUndeclaredThrowable
	 */
	private void crashUndeclaredThrowable () {
		Crasher crasher = new UndeclaredThrowableCrasher();
		crasher.crash();
	}

	/**
	 * noop
	 */
	private void noop () {}

	/**
	 * crash
	 */
	public void crash (JavaCrashExample.JavaCrashType crashType) {
		// A null crashType throws NullPointerException here, because switching on an enum reads
		// its ordinal.
		switch (crashType) {
			case OUT_OF_MEMORY_EXCEPTION:
				crashOutOfMemory();
				break;
			case NULL_POINTER_EXCEPTION:
				crashNullPointer();
				break;
			case INVOCATION_TARGET_EXCEPTION:
				// INVOCATION_TARGET_EXCEPTION has no crasher, so this case returns normally
				// without throwing anything.
				noop();
				break;
			case UNDECLARED_THROWABLE_EXCEPTION:
				crashUndeclaredThrowable();
				break;
		}
	}
}
