package com.tortatix.activity.bean.open;

/**
 * Result of an asset lookup: the download url of the asset.
 */
public class DownloadResult {

    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadResult{url='" + url + "'}";
    }
}
