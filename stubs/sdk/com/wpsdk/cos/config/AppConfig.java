// Stand-in for the maker's COS SDK (com.wpsdk.cos), not its code: the app's id, key and type.
package com.wpsdk.cos.config;

public class AppConfig {

    private final String appId;
    private final String appKey;
    private final int appType;

    public AppConfig(String appId, String appKey, int appType) {
        this.appId = appId;
        this.appKey = appKey;
        this.appType = appType;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
