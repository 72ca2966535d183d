package com.tortatix.activity.cos.callback;

/**
 * Result of an upload directory request: the path rule of the business type with its
 * placeholders filled in.
 */
public interface ICosGetUploadUrlCallback {

    void onSuccess(String path);

    void onFail(int code, String msg);
}
