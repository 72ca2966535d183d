package com.tortatix.activity.cos.callback;

/**
 * Result of a video upload: the id, the cover url, the video url and the storage's jsonInfo.
 */
public interface ICosUploadVideoParamCallback {

    void onSuccess(String id, String coverUrl, String videoUrl, String jsonInfo);

    void onFail(String id, int code, String msg);
}
