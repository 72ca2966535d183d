package com.tortatix.activity.cos.callback;

/**
 * Result of a signed video upload: the id, the cover url and the video url.
 */
public interface ICosUploadVideoCallback {

    void onSuccess(String id, String videoCover, String videoUrl);

    void onFail(String id, int code, String msg);
}
