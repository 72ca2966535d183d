package com.brimemex.android.library.crashsdk.sys;

import android.content.Context;

import com.brimemex.android.library.crashsdk.log.Logger;
import com.brimemex.android.library.crashsdk.utils.EnvironmentUtils;
import com.brimemex.android.library.crashsdk.utils.FileUtils;

import java.io.File;

/**
 * The base of every crash handler: the crash folders (root, one per crash type, the env folder),
 * the crash-time and running environments, and the step every record ends with.
 */
public abstract class CrashHandler {

	protected static final Logger LOG = Logger.getLogger("CrashSDK.CrashHandler");

	/**
	 * The app context; set by CrashCore before any init.
	 */
	public static Context sContext;

	protected String baseCrashPath;

	protected final CrashEnvironment crashEnvironment = new CrashEnvironment(true);

	protected final CrashEnvironment runningEnvironment = new CrashEnvironment(false);

	public abstract CrashType getCrashType();

	public void init() {
		baseCrashPath = sContext.getFilesDir().getAbsolutePath() + File.separator + "crashsdk";
		runningEnvironment.refresh();
		new File(getEnvironmentDirPath()).mkdirs();
	}

	public String getCrashPath() {
		return baseCrashPath + File.separator + getCrashType().getDirName();
	}

	public String getEnvironmentDirPath() {
		return baseCrashPath + File.separator + "env";
	}

	/**
	 * The env file of a crash file: named by the crash file's hash, in the env folder.
	 */
	public File getEnvironmentFile(File crashFile) {
		return new File(getEnvironmentDirPath() + File.separator + FileUtils.getFileHash(crashFile) + ".env");
	}

	/**
	 * Ends every record: a crash file that exists and has no env file yet gets one, the crash
	 * environment merged with the running one.
	 */
	public void record(String crashFilePath, Thread thread, Throwable throwable) {
		File crashFile = new File(crashFilePath);
		File envFile = getEnvironmentFile(crashFile);
		if (crashFile.exists() && !envFile.exists() && crashEnvironment.isValid() && runningEnvironment.isValid()) {
			String envStr = EnvironmentUtils.mergeEnvironment(crashEnvironment.getData(), runningEnvironment.getData()).toString();
			LOG.info("/CrashHandler.record.environment.result：" + FileUtils.writeString(envFile.getAbsolutePath(), envStr));
		}
		LOG.info("/CrashHandler.record：" + crashFile.getAbsolutePath() + " on " + (thread == null ? null : thread.getName()));
	}
}
