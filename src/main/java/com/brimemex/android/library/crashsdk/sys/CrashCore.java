package com.brimemex.android.library.crashsdk.sys;

import android.content.Context;

import com.brimemex.android.library.crashsdk.javacrash.JavaCrashHandler;
import com.brimemex.android.library.crashsdk.log.Logger;
import com.brimemex.android.library.crashsdk.nativecrash.NativeCrashHandler;
import com.brimemex.android.library.crashsdk.net.InitCallback;
import com.brimemex.android.library.crashsdk.net.NetCoreAPI;
import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;
import com.brimemex.android.library.crashsdk.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The crash SDK's start: it holds the app's strategy, installs the Java and native crash handlers,
 * and once the crash log server has given the upload settings, reports every recorded crash.
 */
public final class CrashCore {

	private static final Logger LOG = Logger.getLogger("CrashSDK.CrashCore");

	/**
	 * The app's settings; set first, for NetCoreAPI reads it when it loads.
	 */
	public static UserStrategy sUserStrategy;

	private static NativeCrashHandler sNativeCrashHandler;

	private CrashCore() {
	}

	/**
	 * Starts the crash SDK against the crash log server of {@code net}.
	 */
	public static synchronized void init(Context context, UserStrategy strategy, NetCoreAPI.Net net) {
		sUserStrategy = strategy;
		CrashHandler.sContext = context.getApplicationContext();
		JavaCrashHandler.getInstance().init();
		try {
			// Its constructor is private: it is made the one way the class allows. A new one for
			// each start, for it keeps its folders from its first init.
			Constructor<NativeCrashHandler> constructor = NativeCrashHandler.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			sNativeCrashHandler = constructor.newInstance();
			sNativeCrashHandler.init();
		} catch (ReflectiveOperationException | LinkageError e) {
			LOG.error("/CrashCore.init.native：" + e);
		}
		NetCoreAPI.INSTANCE.initNet(net);
		NetCoreAPI.INSTANCE.initApp(context, new InitCallback() {
			@Override
			public void onSuccess(ResponseJSON response) {
				report(JavaCrashHandler.getInstance());
				if (sNativeCrashHandler != null) {
					report(sNativeCrashHandler);
				}
			}

			@Override
			public void onFailure(String message) {
				LOG.error("/CrashCore.initApp.onFailure：" + message);
			}
		});
	}

	/**
	 * Uploads each crash file of the handler that has its env file; the env file goes as the
	 * extra file. Once the crash log server has attached it, the crash file and the files recorded
	 * with it (its guid and env files) are deleted; a failed upload leaves them for the next start.
	 */
	private static void report(CrashHandler handler) {
		File[] files = new File(handler.getCrashPath()).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			File envFile = handler.getEnvironmentFile(file);
			if (!file.getName().endsWith(handler.getCrashType().getCrashSuffix()) || !envFile.exists()) {
				continue;
			}
			Map<String, Object> map = new HashMap<>();
			map.put("envFile", envFile);
			File guidFile = new File(handler.baseCrashPath + File.separator + "guid" + File.separator + FileUtils.getFileHash(file) + ".guid");
			try {
				map.put("guid", FileUtils.readString(guidFile).trim());
			} catch (Exception e) {
				LOG.info("/CrashCore.report：no guid for " + file.getName());
			}
			NetCoreAPI.INSTANCE.reportCrash(CrashHandler.sContext, handler.getCrashType().getEventType(), file, envFile, map, new InitCallback() {
				@Override
				public void onSuccess(ResponseJSON response) {
					FileUtils.deleteFile(file);
					FileUtils.deleteFile(guidFile);
					FileUtils.deleteFile(envFile);
				}

				@Override
				public void onFailure(String message) {
					LOG.error("/CrashCore.report.onFailure：" + file.getName() + " " + message);
				}
			});
		}
	}
}
