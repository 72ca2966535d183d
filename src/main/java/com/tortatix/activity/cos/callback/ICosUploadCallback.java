package com.tortatix.activity.cos.callback;

/**
 * Result of a file upload or a signed upload: the id and the access url of the object.
 */
public interface ICosUploadCallback {

    void onSuccess(String id, String url);

    void onFail(String id, int code, String msg);
}
