package com.tortatix.activity.audio;

/**
 * 上传回调接口
 */
public interface IAudioUploadCallback {
    /** The id given to the upload and the voice service's file id. */
    void onSuccess(String id, String fileId);

    void onFail(int code, String msg);
}
