package com.tortatix.dfga.sdk.bean;

/**
 * One checked address: the URL, the addresses its host resolved to ("" for an IP URL) and the
 * MD5 of what it served ("" when it could not be reached).
 */
public class UrlCheckResult {
    private final String url;
    private final String ip;
    private final String md5;

    public UrlCheckResult(String url, String ip, String md5) {
        this.url = url;
        this.ip = ip;
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public String getIp() {
        return ip;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        return url + " " + ip + " " + md5;
    }
}
