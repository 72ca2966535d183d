package com.tortatix.activity.cos.callback;

/**
 * Result of picking and uploading several images: the urls and jsonInfos in pick order.
 */
public interface ICosSelectImgUploadParamCallback {

    void onSuccess(String[] urls, String[] jsonInfos);

    void onFail(int code, String msg);
}
