package com.brimemex.android.library.crashsdk.javacrash.test.outofmemory;

import com.brimemex.android.library.crashsdk.javacrash.test.Crasher;

import java.util.ArrayList;
import java.util.List;

/**
 * An crash example with out of memory exception.
 */

public class OutOfMemoryCrasher implements Crasher {

	/**
	 * Allocation
	 */
	static class Allocation {}

	/**
	 * crash
	 */
	@Override
	public void crash() {
		List<Allocation> leak = new ArrayList<>();
		// This loop has no exit. The list keeps every Allocation reachable, so the heap fills
		// until OutOfMemoryError is thrown.
		while (true) {
			leak.add(new Allocation());
		}
	}
}
