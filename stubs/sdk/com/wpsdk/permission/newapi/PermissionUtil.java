package com.wpsdk.permission.newapi;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's permission library: asks Android for run-time permissions. The answer
 * lists: passed = the asked permissions held after the request, granted = those the request
 * itself granted, denied = those still not held. Held permissions are answered at once; otherwise
 * the system asks the user and the answer comes when the activity resumes from that question.
 */
public class PermissionUtil {

    private static final int REQUEST_CODE = 0x5e1;

    public interface PermissionCallback {
        void onPermissionResult(List<String> passed, List<String> granted, List<String> denied);
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final PermissionCallback callback) {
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

    private static void answer(Activity activity, String[] permissions, List<String> asked, PermissionCallback callback) {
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
