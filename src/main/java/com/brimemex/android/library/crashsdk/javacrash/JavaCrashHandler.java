package com.brimemex.android.library.crashsdk.javacrash;

import com.brimemex.android.library.crashsdk.sys.CrashHandler;
import com.brimemex.android.library.crashsdk.sys.CrashType;
import com.brimemex.android.library.crashsdk.utils.DateUtils;
import com.brimemex.android.library.crashsdk.utils.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The uncaught-exception handler of the process: each Java crash becomes a crash file (the thread
 * and its stack trace) and its env file, then the handler that was there before takes over.
 */
public final class JavaCrashHandler extends CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final JavaCrashHandler INSTANCE = new JavaCrashHandler();

	/**
	 * Crash texts recorded and not yet written, by crash file path.
	 */
	private final Map<String, String> mPending = new LinkedHashMap<>();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private JavaCrashHandler() {
	}

	public static JavaCrashHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public CrashType getCrashType() {
		return CrashType.JAVACRASH;
	}

	@Override
	public void init() {
		super.init();
		new File(getCrashPath()).mkdirs();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		LOG.error("======== CrashSDK: Java Error ========");
		crashEnvironment.refresh();
		// Named by the crash time, in seconds as the environment holds it.
		String name = DateUtils.formatDate(new Date(crashEnvironment.getData().optLong("crashTimestamp") * 1000));
		record(getCrashPath() + File.separator + name + getCrashType().getCrashSuffix(), thread, throwable);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, throwable);
		}
	}

	@Override
	public void record(String crashFilePath, Thread thread, Throwable throwable) {
		StringWriter text = new StringWriter();
		text.append("Thread: ").append(thread.getName()).append('\n');
		throwable.printStackTrace(new PrintWriter(text));
		synchronized (mPending) {
			mPending.put(crashFilePath, text.toString());
		}
		flush();
		super.record(crashFilePath, thread, throwable);
	}

	/**
	 * Writes out every crash text still held, at once, for the process is about to end.
	 */
	public void flush() {
		synchronized (mPending) {
			for (Map.Entry<String, String> entry : mPending.entrySet()) {
				if (!FileUtils.writeString(entry.getKey(), entry.getValue())) {
					LOG.error("/JavaCrashHandler.flush：failure " + entry.getKey());
				}
			}
			mPending.clear();
		}
	}
}
