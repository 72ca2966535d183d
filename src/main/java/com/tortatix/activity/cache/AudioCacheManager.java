package com.tortatix.activity.cache;

import android.text.TextUtils;

import com.tortatix.activity.manager.SdkConfig;
import com.tortatix.activity.utils.Md5Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 语音文件缓存: recordings under &lt;cacheDir&gt;/voice/record, downloads under
 * &lt;cacheDir&gt;/voice/download named by the MD5 of their url (or into a folder the game gives),
 * and an index from a voice file's id or url to its local copy.
 */
public class AudioCacheManager {

    private static final String PTT_SUFFIX = ".ptt";
    private final Map<String, String> mCache = new HashMap<>();

    private AudioCacheManager() {
    }

    private static class Holder {
        private static final AudioCacheManager INSTANCE = new AudioCacheManager();
    }

    public static AudioCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    public String getRecordPath(String fileName) {
        return new File(dir("record"), fileName).getAbsolutePath();
    }

    public String getDownloadPath(String url) {
        return new File(dir("download"), Md5Util.md5(url) + PTT_SUFFIX).getAbsolutePath();
    }

    public String getCachePath(String target) {
        return new File(target, UUID.randomUUID() + PTT_SUFFIX).getAbsolutePath();
    }

    /** The local copy of a voice file, or "" when there is none (any more). */
    public synchronized String getCachedPath(String url) {
        String path = mCache.get(url);
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return "";
        }
        return path;
    }

    public synchronized void saveCache(String fileId, String localPath) {
        if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(localPath)) {
            mCache.put(fileId, localPath);
        }
    }

    private File dir(String name) {
        File dir = new File(SdkConfig.getInstance().getAppContext().getCacheDir(), "voice/" + name);
        dir.mkdirs();
        return dir;
    }
}
