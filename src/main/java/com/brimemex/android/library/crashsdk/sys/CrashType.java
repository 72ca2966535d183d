package com.brimemex.android.library.crashsdk.sys;

/**
 * Kinds of crash, each with its event type (the crashType sent to the server), its folder under
 * the crash root and the suffix of its crash files.
 */
public enum CrashType {
	JAVACRASH(1, "java", ".log"),
	NATIVECRASH(2, "native", ".dmp");

	private final int eventType;
	private final String dirName;
	private final String crashSuffix;

	CrashType(int eventType, String dirName, String crashSuffix) {
		this.eventType = eventType;
		this.dirName = dirName;
		this.crashSuffix = crashSuffix;
	}

	public int getEventType() {
		return eventType;
	}

	public String getDirName() {
		return dirName;
	}

	public String getCrashSuffix() {
		return crashSuffix;
	}
}
