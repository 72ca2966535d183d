/*
 * Asks the user for runtime permissions through the PermissionUtil library from one shared
 * instance, with one method per feature. The outcome of each request goes to the caller's
 * callback, not back to this class.
 */
package com.tortatix.activity.manager;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.wpsdk.permission.newapi.PermissionUtil;

/**
 * 运行时权限申请: the permissions each feature needs, asked through the permission library.
 */
public class PermissionManager {

    private PermissionManager() {
    }

    private static class Holder {
        private static final PermissionManager INSTANCE = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Microphone access, for recording.
     */
    public void requestRecordPermission(Activity activity, PermissionUtil.PermissionCallback callback) {
        PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, callback);
    }

    /** Reading the pictures and videos of the media store. */
    public void requestPermission(Activity activity, PermissionUtil.PermissionCallback callback) {
        // From API level 33, storage reads are split into per-media permissions, so images and
        // videos are asked for together. Older versions need the single external-storage read
        // permission.
        PermissionUtil.requestPermissions(activity, Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, callback);
    }
}
