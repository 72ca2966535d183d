package com.tortatix.activity.audio;

/**
 * 下载回调接口
 */
public interface IAudioDownloadCallback {
    /** The id given to the download and the local file. */
    void onSuccess(String id, String localPath);

    void onFail(int code, String msg);
}
