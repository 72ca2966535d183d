package com.tortatix.activity.cache;

import android.content.Context;

import com.tortatix.activity.callback.AssetCallback;
import com.tortatix.activity.callback.AssetCallbackExtended;
import com.tortatix.activity.manager.SdkConfig;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Disk cache of downloaded assets, one file a key under the app's cache dir, named by the MD5 of
 * the key. Callbacks come on the calling thread.
 */
public class CacheManager {

    private static final String CACHE_DIR = "cosCache";

    private CacheManager() {
    }

    private static class Holder {
        private static final CacheManager INSTANCE = new CacheManager();
    }

    public static CacheManager getInstance() {
        return Holder.INSTANCE;
    }

    private File getCacheFile(String key) {
        Context context = SdkConfig.getInstance().getAppContext();
        return new File(new File(context.getCacheDir(), CACHE_DIR), Md5Util.md5(key == null ? "" : key));
    }

    /**
     * A hit gives onSuccess(key, file path, bytes); a miss or an unreadable file gives
     * onFailure(key).
     */
    public synchronized void getCache(String key, AssetCallback callback) {
        File file = getCacheFile(key);
        byte[] data = null;
        if (file.isFile()) {
            try {
                data = Files.readAllBytes(file.toPath());
            } catch (Exception e) {
                Logger.e("CacheManager getCache error = " + e);
            }
        }
        if (callback == null) {
            return;
        }
        if (data != null && data.length > 0) {
            callback.onSuccess(key, file.getAbsolutePath(), data);
        } else {
            callback.onFailure(key);
        }
    }

    public void saveCache(String key, byte[] data) {
        saveCache(key, data, null);
    }

    /**
     * Writes the bytes under the key, then onSuccess(key, file path, bytes) or onFailure(key,
     * message).
     */
    public synchronized void saveCache(String key, byte[] data, AssetCallbackExtended callback) {
        File file = getCacheFile(key);
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        } catch (Exception e) {
            Logger.e("CacheManager saveCache error = " + e);
            file.delete();
            if (callback != null) {
                callback.onFailure(key, String.valueOf(e.getMessage()));
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(key, file.getAbsolutePath(), data);
        }
    }

    /**
     * Deletes every cached file.
     */
    public synchronized void clear() {
        File[] files = new File(SdkConfig.getInstance().getAppContext().getCacheDir(), CACHE_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
