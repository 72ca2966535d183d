package com.tortatix.activity.cos.callback;

/**
 * Result of a download: the id with either the saved file path or the bytes.
 */
public interface ICosDownloadCallback {

    void onSuccess(String id, String filePath, byte[] data);

    void onFail(String id, int code, String msg);
}
