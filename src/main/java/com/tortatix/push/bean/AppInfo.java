/*
 * Holds the app's push-server credentials; only the client id can be read back, while the secret
 * and package name can only be set here.
 */
package com.tortatix.push.bean;

/** The app's credentials on the push server. */
public class AppInfo {
    private String appClientId;
    private String appClientSecret;
    private String packageName;

    public String getAppClientId() {
        return appClientId;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public void setAppClientSecret(String appClientSecret) {
        this.appClientSecret = appClientSecret;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
