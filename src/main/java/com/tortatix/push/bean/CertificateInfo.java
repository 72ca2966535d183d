package com.tortatix.push.bean;

/**
 * One entry of the push server's certificate list: entry 0 holds the requested push system's
 * appId/appKey, entry 1 the Xiaomi ones (xmAppId/xmAppKey) for the fallback.
 */
public class CertificateInfo {
    private String appId;
    private String appKey;
    private String xmAppId;
    private String xmAppKey;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getXmAppId() {
        return xmAppId;
    }

    public String getXmAppKey() {
        return xmAppKey;
    }
}
