package com.tortatix.activity.cos.callback;

/**
 * Result of an image upload: the id, the access url and the storage's jsonInfo.
 */
public interface ICosUploadParamCallback {

    void onSuccess(String id, String url, String jsonInfo);

    void onFail(String id, int code, String msg);
}
