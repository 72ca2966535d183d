package com.tortatix.activity.manager;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;
import android.widget.Toast;

import com.brimemex.tool.console.ConsoleManager;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.utils.AppInfoUtils;
import com.tortatix.activity.utils.Logger;
import com.tortatix.activity.utils.ResUtils;

import java.util.List;

/**
 * Debug 管理
 *
 */
public class DebugManager {

    private static boolean debugEnabled;

    private DebugManager() {
    }

    private static class InstanceHolder {
        private static final DebugManager INSTANCE = new DebugManager();
    }

    public static DebugManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean checkDebugFromView(WebView target) {
        Context context = target.getContext().getApplicationContext();
        return isDebugMode(context);
    }

    private void enableDebug(WebView target, ActivityConfig config) {
        if (target == null || config == null) {
            return;
        }

        debugEnabled = true;
        config.mDebug = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Logger.init(true);

        Toast.makeText(target.getContext(), ResUtils.getString(target.getContext(), "wp_log_start_success"),
                Toast.LENGTH_LONG).show();
    }


    public void init(Context context) {
        if (isDebugMode(context)) {
            Logger.init(true);
        }
    }

    public void handleDebugRequest(WebView target, ActivityConfig config) {
        if (target == null || config == null) {
            return;
        }

        if (debugEnabled) {
            ConsoleManager.getInstance().release();
            config.mDebug = true;
            return;
        }

        if (checkDebugFromView(target)) {
            enableDebug(target, config);
        }
    }

    /**
     * 判断当前启动是否为debug模式
     */
    public boolean isDebugMode(Context context) {
        boolean isDebug = false;
        List<String> appTags = AppInfoUtils.getAppTags(context.getApplicationContext());
        if (appTags != null && !appTags.isEmpty()) {
            for (String appTag : appTags) {
                if ("wpactivitysdkdebugtrue".equals(appTag)) {
                    isDebug = true;
                    break;
                }
            }
        }
        return isDebug;
    }
}
