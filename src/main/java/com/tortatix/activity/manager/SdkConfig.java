package com.tortatix.activity.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.models.GameUserInfoHolder;

/**
 * 全局管理配置中心
 *
 */
public class SdkConfig {

    private String appId;
    private String appKey;
    private Context appContext;

    private int mode = 0;
    private int region = 0;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SdkConfig() {
    }

    private static class InstanceHolder {
        private static final SdkConfig INSTANCE = new SdkConfig();
    }

    public static SdkConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context appContext, String appId, String appKey, int mode, int region) {
        this.appId = appId;
        this.appKey = appKey;
        this.appContext = appContext.getApplicationContext();
        this.mode = mode;
        this.region = region;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getMode() {
        return mode;
    }

    public int getRegion() {
        return region;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public String getUid() {
        GameUserInfo info = GameUserInfoHolder.getInstance().getGameUserInfoBean(appContext);
        return info == null ? null : info.getUid();
    }

}
