package com.tortatix.activity.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.wpsdk.permission.newapi.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请. The answer lists: passed = the asked permissions held after the request,
 * granted = those the request itself granted, denied = those still not held. Held permissions are
 * answered at once; otherwise the system asks the user and the answer comes when the activity
 * resumes from that question.
 */
public class PermissionManager {

    private static final int REQUEST_CODE = 0x5e1;

    private PermissionManager() {
    }

    private static class Holder {
        private static final PermissionManager INSTANCE = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return Holder.INSTANCE;
    }

    public void requestRecordPermission(Activity activity, PermissionUtil.PermissionCallback callback) {
        request(activity, new String[]{Manifest.permission.RECORD_AUDIO}, callback);
    }

    /** Reading the pictures and videos of the media store. */
    public void requestPermission(Activity activity, PermissionUtil.PermissionCallback callback) {
        request(activity, Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, callback);
    }

    private void request(final Activity activity, final String[] permissions, final PermissionUtil.PermissionCallback callback) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!held(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            answer(activity, permissions, missing, callback);
            return;
        }
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed == activity) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    answer(activity, permissions, missing, callback);
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private void answer(Activity activity, String[] permissions, List<String> asked, PermissionUtil.PermissionCallback callback) {
        List<String> passed = new ArrayList<>();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (held(activity, permission)) {
                passed.add(permission);
                if (asked.contains(permission)) {
                    granted.add(permission);
                }
            } else {
                denied.add(permission);
            }
        }
        if (callback != null) {
            callback.onPermissionResult(passed, granted, denied);
        }
    }

    private static boolean held(Activity activity, String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
