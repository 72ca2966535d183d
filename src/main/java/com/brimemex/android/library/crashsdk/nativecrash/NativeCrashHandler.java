/*
 * Captures native crashes. It loads two native libraries, prepares a guid directory and a native
 * crash directory, and passes both to the native init along with the app's native library file
 * names. record moves each finished dump out of crashpad/completed under a time-based name,
 * carries its guid file along, and writes a merged environment file for each kept dump. It then
 * hands the last dump path to the base record and flushes JavaCrashHandler. init must run before
 * record, because record reads both directory fields that init sets.
 */
package com.brimemex.android.library.crashsdk.nativecrash;

import com.brimemex.android.library.crashsdk.javacrash.JavaCrashHandler;
import com.brimemex.android.library.crashsdk.sys.CrashHandler;
import com.brimemex.android.library.crashsdk.sys.CrashType;
import com.brimemex.android.library.crashsdk.utils.DateUtils;
import com.brimemex.android.library.crashsdk.utils.EnvironmentUtils;
import com.brimemex.android.library.crashsdk.utils.FileUtils;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeCrashHandler extends CrashHandler {

	/**
	 * mGuidDir
	 */
	private File mGuidDir;

	/**
	 * mNativeCrashDir
	 */
	private File mNativeCrashDir;

	static {
		// Both libraries load once, when the class initialises, before any native method below can
		// be bound.
		System.loadLibrary("crashpad-lib");
		System.loadLibrary("Crash-lib");
	}

	@Override
	public CrashType getCrashType() {
		return CrashType.NATIVECRASH;
	}

	@Override
	public void init() {
		// Directory setup comes before initCrashPad, which passes both absolute paths and would
		// throw on a null field.
		super.init();
		initGuidDir();
		initNativeCrashDir();
		initCrashPad();
	}

	@Override
	public void record(String crashFilePath, Thread thread, Throwable throwable) {
		LOG.error("======== CrashSDK: Native Error ========");
		// The crash environment is refreshed once per call, so every dump in this batch reads the
		// same crashTimestamp.
		crashEnvironment.refresh();
		LOG.info("Native Record path: " + mNativeCrashDir.getAbsolutePath());
		File completedDir = new File(mNativeCrashDir.getAbsolutePath() + File.separator + "crashpad" + File.separator + "completed");
		File[] fileArray = completedDir.listFiles();
		// An unreadable or empty completed directory returns here without calling the base record
		// or the flush.
		if (null == fileArray || fileArray.length == 0) {
			LOG.error("Native Record Error: " + completedDir.getAbsolutePath() + " list files error");
			return;
		}
		String lastCrashFilePath = crashFilePath;
		for (File file : fileArray) {
			if (file == null || !file.exists()) {
				continue;
			}
			// Files whose names are exactly 18 characters long, or that lack this type's crash
			// suffix, are left where they are.
			if (file.getName().length() == 18 || !file.getName().endsWith(getCrashType().getCrashSuffix())) {
				continue;
			}
			boolean hasTimestamp = false;
			String currentTime = DateUtils.getCurrentTime();
			String nativeCrashFileName = FileUtils.getFileHash(file);
			String formatCrashTimestamp = null;
			try {
				// The stored value is multiplied by 1000 to give milliseconds for Date. A missing
				// key leaves hasTimestamp false, so the current time is used instead.
				long crashTimestamp = crashEnvironment.getData().getLong("crashTimestamp") * 1000;
				formatCrashTimestamp = DateUtils.formatDate(new Date(crashTimestamp));
				hasTimestamp = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			File minidumpFile = null;
			File guidFile  = null;
			if (hasTimestamp) {
				minidumpFile = new File(mNativeCrashDir.getAbsolutePath() + File.separator + formatCrashTimestamp + getCrashType().getCrashSuffix());
				guidFile = new File(this.mGuidDir.getAbsolutePath() + File.separator + formatCrashTimestamp + ".guid");
			} else {
				// 未取到崩溃时间戳时使用当前时间命名
				minidumpFile = new File(mNativeCrashDir.getAbsolutePath() + File.separator + currentTime + getCrashType().getCrashSuffix());
				guidFile = new File(this.mGuidDir.getAbsolutePath() + File.separator + currentTime + ".guid");
			}
			// A dump already kept under this name (another dump of the same second) is not
			// overwritten: this one takes the name with the first free "_n" appended.
			for (int n = 1; minidumpFile.exists(); n++) {
				// Example: two dumps in one batch both get formatted time T. If the first is kept
				// as T plus suffix, the second becomes T_1 plus suffix.
				String name = (hasTimestamp ? formatCrashTimestamp : currentTime) + "_" + n;
				minidumpFile = new File(mNativeCrashDir.getAbsolutePath() + File.separator + name + getCrashType().getCrashSuffix());
				guidFile = new File(this.mGuidDir.getAbsolutePath() + File.separator + name + ".guid");
			}

			File oldGuidFile = null;

			if (null != mGuidDir && mGuidDir.exists()) {
				// The guid file to carry along is looked up by the hash FileUtils gives for the
				// dump under its original name, taken before the move.
				oldGuidFile = new File(mGuidDir.getAbsolutePath() + File.separator + nativeCrashFileName + ".guid");
			}

			boolean rename = file.renameTo(minidumpFile);
			if (null != oldGuidFile && oldGuidFile.exists()) {
				// A guid file that cannot be moved is deleted rather than left under its old name.
				if (!oldGuidFile.renameTo(guidFile)) {
					FileUtils.deleteFile(oldGuidFile);
				}
			}
			LOG.info("/Record.rename.minidumpFile：" + minidumpFile.getAbsolutePath());
			LOG.info("/Record.rename.guidFile：" + guidFile.getAbsolutePath());
			LOG.info("/Record.rename.minidumpFile：" + rename);
			// This is set for every processed file, so the base record gets the path of the last
			// one, even if that dump is deleted below.
			lastCrashFilePath = minidumpFile.getAbsolutePath();
			// The dump and its guid file, under their new names once moved, are dropped unless the
			// move succeeded and both environments are valid.
			if (!(rename && crashEnvironment.isValid() && runningEnvironment.isValid())) {
				// Deletes the dump wherever it now is: at the new name if the move succeeded,
				// otherwise at its old place.
				File dump = rename ? minidumpFile : file;
				boolean result = FileUtils.deleteFile(dump);
				if (result) {
					LOG.info("/Record.rename：delete success：" + dump.getAbsolutePath());
				} else {
					LOG.info("/Record.rename：delete failure：" + dump.getAbsolutePath());
				}
				if (null != oldGuidFile && FileUtils.deleteFile(guidFile)) {
					LOG.info("/Record.rename：delete success：" + guidFile.getAbsolutePath());
				} else if (null != oldGuidFile){
					LOG.info("/Record.rename：delete failure：" + guidFile.getAbsolutePath());
				}
				LOG.info("/Record.rename：rename fail");
			} else {
				// 写入环境数据到磁盘
				String envFilePath = getEnvironmentDirPath() + File.separator + FileUtils.getFileHash(minidumpFile) + ".env";
				JSONObject resultEnvironment = EnvironmentUtils.mergeEnvironment(crashEnvironment.getData(), runningEnvironment.getData());
				String envStr = resultEnvironment.toString();
				if (FileUtils.writeString(envFilePath, envStr)) {
					LOG.info("/NativeCrashHandler.record.environment.result：succeed.");
					LOG.info("/NativeCrashHandler.record.environment.data：" + envStr);
				} else {
					FileUtils.deleteFile(minidumpFile);
					LOG.info("/NativeCrashHandler.record.environment.result：failure.");
				}
			}

			// The .meta file shares the original dump's hash name and is removed whether the dump
			// was kept or dropped.
			File metaFile = new File(completedDir.getAbsolutePath() + File.separator + nativeCrashFileName + ".meta");
			if (FileUtils.deleteFile(metaFile)) {
				LOG.info("/Record.deleteMet：delete success：" + metaFile.getAbsolutePath());
			}
		}

		super.record(lastCrashFilePath, thread, throwable);
		JavaCrashHandler.getInstance().flush();
	}

	public void release() {

	}

	@SuppressWarnings("JniMissingFunction")
	private native boolean init(String crashPadDirPath, String nativeLibraryDir, String libNames, String guidDir);

	public static native void crash();

	private void initCrashPad(){
		File apkLibDir = new File(sContext.getApplicationInfo().nativeLibraryDir);
		// Builds every file name followed by a comma, e.g. liba.so,libb.so, and a null listing
		// passes an empty string.
		File[] list = apkLibDir.listFiles();
		StringBuilder libNames = new StringBuilder();
		if (list != null) {
			for (File f : list){
				libNames.append(f.getName());
				libNames.append(",");
			}
		}
		boolean result = init(mNativeCrashDir.getAbsolutePath(),
				sContext.getApplicationInfo().nativeLibraryDir,
				libNames.toString(), mGuidDir.getAbsolutePath());
		LOG.info("/initCrashPad.result：" + result);
	}

	private void initGuidDir() {
		if (null == mGuidDir) {
			mGuidDir = new File(baseCrashPath + File.separator + "guid");
		}

		if (!mGuidDir.exists()) {
			boolean result = mGuidDir.mkdirs();
			LOG.info("/initGuidDir.result：" + result);
		}
	}

	private void initNativeCrashDir() {
		if (mNativeCrashDir == null) {
			mNativeCrashDir = new File(getCrashPath());
		}

		if (!mNativeCrashDir.exists()) {
			boolean result = mNativeCrashDir.mkdirs();
			LOG.info("/initNativeCrashDir.result：" + result);
		}
	}

	/**
	 * 静止外部实例化
	 */
	private NativeCrashHandler() {
		// do nothing ...
	}
}
